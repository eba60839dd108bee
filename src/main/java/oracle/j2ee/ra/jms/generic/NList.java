/*
 * Circular doubly linked list built around a sentinel node, list, whose next and prev point to
 * itself when the list is empty. add links a node just before the sentinel, at the tail.
 * Node.remove unlinks a node in constant time and points it back at itself, so a second remove has
 * no effect. iterator walks forward from the sentinel's next node until it comes back to the
 * sentinel, and does not support removal.
 */
package oracle.j2ee.ra.jms.generic;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class NList
{
    static class Node
    {
        /**
         * New nodes start linked to themselves, which is the same state as an empty list's
         * sentinel.
         */
        private Node next = this;
        private Node prev = this;
        private final Object object;
        Node(Object o) { object = o; }
        void remove()
        {
            prev.next = next;
            next.prev = prev;
            prev = this;
            next = this;
        }
    }
    
    /**
     * The node must not already be in a list; adding a linked node without removing it first would
     * leave its old neighbours pointing at it.
     */
    void add(Node node)
    {
        final Node prev = list.prev;
        node.prev = prev;
        node.next = list;
        prev.next = node;
        list.prev = node;
    }
    
    Iterator iterator()
    {
        return new Iter(list);
    }
    
    private static class Iter implements Iterator
    {
        private Node ptr;
        private final Node list;
        /**
         * Starts at the first real node. For an empty list ptr is already the sentinel, so hasNext
         * is false at once.
         */
        Iter(Node l) { list = l; ptr = list.next; }
        public boolean hasNext()
        {
            return ptr != list;
        }
        public Object next()
        {
            if (ptr == list)
                throw new NoSuchElementException();
            final Object result = ptr.object;
            ptr = ptr.next;
            return result;
        }
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * The sentinel carries the NList itself as its object; iteration stops on reaching it, so that
     * object is never returned.
     */
    private final Node list = new Node(this);
}
