/*
 * Runs Example.run with an array of texts and a captured auto-flushing PrintStream, then checks
 * the exit code and the output: 0 with one "received: " line per text in the given order, or 2
 * with a usage line when no text is given.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class ExampleTest
{
    @Test
    public void printsEachTextTheEndpointReceives() throws Exception
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        assertEquals(0, Example.run(new String[] {"one", "two", "three"}, new PrintStream(buf, true)));
        // The output is split on \R so that any line ending separates the lines, and each line
        // must match its own text in the same order.
        assertEquals(Arrays.asList("received: one", "received: two", "received: three"),
            Arrays.asList(buf.toString().split("\\R")));
    }

    @Test
    public void withoutTextsPrintsUsage() throws Exception
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        assertEquals(2, Example.run(new String[0], new PrintStream(buf, true)));
        assertTrue(buf.toString().startsWith("usage: "));
    }
}
