package com.fensalor.aas.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs through the JVM's configured log manager, then waits for the asynchronous handlers. */
public class LoggingChild {
    public static void main(String[] args) throws Exception {
        Logger logger = Logger.getLogger("demo.app");
        logger.info("hello world");
        logger.log(Level.WARNING, "it failed", new IllegalStateException("boom"));
        logger.fine("not shown");
        Thread.sleep(1000);
    }
}
