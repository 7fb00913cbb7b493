/*
 * Checks that StderrLogger prints errors and warnings to System.err with their prefixes, and that
 * after setSuppressWarnings(true) warnings, with or without a throwable, are dropped while errors
 * still print.
 */
package jxl.common.log;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class StderrLoggerTest {

    /**
     * Captured when the test object is built and put back after each test, since the test swaps
     * System.err for a buffer.
     */
    private final PrintStream stderr = System.err;

    @After
    public void restore() {
        System.setErr(stderr);
    }

    private static StderrLogger logger() {
        // The other levels are stubbed, so only error(Object) and the warn methods come from
        // StderrLogger.
        return new StderrLogger() {
            public void debug(Object m) {}
            public void debug(Object m, Throwable t) {}
            public void error(Object m, Throwable t) {}
            public void fatal(Object m) {}
            public void fatal(Object m, Throwable t) {}
            public void info(Object m) {}
            public void info(Object m, Throwable t) {}
        };
    }

    @Test
    public void printsErrorsAndWarningsAndQuietDropsWarnings() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        StderrLogger logger = logger();
        logger.error("e1");
        logger.warn("w1");
        logger.setSuppressWarnings(true);
        logger.warn("w2");
        logger.warn("w3", new RuntimeException());
        logger.error("e2");
        // %n gives the platform's line separator; the expected text has two spaces after
        // "Warning:".
        assertEquals(String.format("Error: e1%nWarning:  w1%nError: e2%n"), out.toString());
    }
}
