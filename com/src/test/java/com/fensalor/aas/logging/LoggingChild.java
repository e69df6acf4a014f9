package com.fensalor.aas.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs through the JVM's configured log manager and returns at once: what the asynchronous
 * handlers still hold must come out at exit. The first argument is a number of records
 * to log after the fixed ones.
 */
public class LoggingChild {
    public static void main(String[] args) throws Exception {
        Logger logger = Logger.getLogger("demo.app");
        logger.info("hello world");
        logger.log(Level.WARNING, "it failed", new IllegalStateException("boom"));
        logger.fine("not shown");
        Logger.getLogger("demo.bundle", LoggingChild.class.getName()).info("greeting");
        for (int i = 0, n = Integer.parseInt(args[0]); i < n; i++) {
            logger.info("record " + i);
        }
    }
}
