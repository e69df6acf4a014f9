/*
 * Runs LoggingChild in a separate JVM with FensalorLogManager installed and a properties file
 * written for each test, then checks the child's standard output line by line. This covers the
 * console handler, both formatters and the printing of records still queued when the child's main
 * returns. The last test stays in this JVM: it feeds bytes to a LogOutputStream and collects the
 * records its logger publishes.
 */
package com.fensalor.aas.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.common.util.logging.LogOutputStream;

class LoggingTest {

    @TempDir
    Path dir;

    /**
     * Each call overwrites logging.properties in the test's own directory, so a child sees only
     * the config given here. The child's exit code is asserted with its stderr as the failure
     * message.
     */
    private String[] runChild(String config, int records) throws Exception {
        Path file = Files.writeString(dir.resolve("logging.properties"), config);
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "--add-opens", "java.logging/java.util.logging=ALL-UNNAMED",
                "-Djava.util.logging.manager=" + FensalorLogManager.class.getName(),
                "-Djava.util.logging.config.file=" + file,
                // the console pump batches, so records are still queued when main returns
                "-DFENSALOR_LOG_FLUSH_INTERVAL=50",
                "-cp", System.getProperty("java.class.path"), LoggingChild.class.getName(), String.valueOf(records)).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), err);
        // The pattern \R matches any line break, so each stack trace line comes back as an entry
        // of its own.
        return out.split("\\R");
    }

    @Test
    void consoleHandlerPrintsThroughSimpleFormatter() throws Exception {
        String[] lines = runChild("handlers=" + FensalorConsoleHandler.class.getName() + "\n.level=INFO\n", 0);
        assertTrue(lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d INFO \\[demo\\.app-Thread \\d+\\] hello world"), lines[0]);
        assertTrue(lines[1].matches("\\S+ \\S+ WARNING \\[demo\\.app-Thread \\d+\\] it failed"), lines[1]);
        assertEquals("java.lang.IllegalStateException: boom", lines[2]);
        assertTrue(lines[3].trim().startsWith("at " + LoggingChild.class.getName() + ".main"), lines[3]);
        // the logger's resource bundle gives the text of its key
        assertTrue(lines[4].matches("\\S+ \\S+ INFO \\[demo\\.bundle-Thread \\d+\\] hello from the bundle"), lines[4]);
        // The fine record is not among the lines because the config sets the root level to INFO.
        assertEquals(5, lines.length);
    }

    @Test
    void everyRecordLoggedBeforeMainReturnsIsPrinted() throws Exception {
        // These are twenty thousand records on top of the five fixed lines. With a 50 ms flush
        // interval many are still queued when main returns, so a count short of 5 + 20000, or a
        // last line other than record 19999, means records were lost at exit.
        String[] lines = runChild("handlers=" + FensalorConsoleHandler.class.getName()
                + "\njava.util.logging.ConsoleHandler.formatter=" + FastFormatter.class.getName() + "\n", 20000);
        assertEquals(5 + 20000, lines.length);
        assertEquals("record 19999", lines[lines.length - 1]);
    }

    @Test
    void fastFormatterPrintsMessageAndTraceOnly() throws Exception {
        // The handler is set only on the demo logger, so records from demo.app and demo.bundle
        // reach it through their parent.
        String[] lines = runChild("demo.handlers=" + FensalorConsoleHandler.class.getName()
                + "\njava.util.logging.ConsoleHandler.formatter=" + FastFormatter.class.getName() + "\n", 0);
        assertEquals("hello world", lines[0]);
        assertEquals("it failed", lines[1]);
        assertEquals("java.lang.IllegalStateException: boom", lines[2]);
    }

    @Test
    void logOutputStreamLogsFlushedTextAtItsLevel() throws Exception {
        Logger logger = Logger.getLogger("test.sysout");
        logger.setUseParentHandlers(false);
        // The list is safe for threads and is polled below, so the test does not depend on the
        // record being published on the calling thread.
        List<LogRecord> records = new CopyOnWriteArrayList<>();
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) { records.add(r); }
            public void flush() { }
            public void close() { }
        });
        // Text written before a flush, line break included, comes out as one record at INFO from
        // this logger.
        LogOutputStream out = new LogOutputStream(logger, Level.INFO);
        out.write("line one\nline two".getBytes(StandardCharsets.UTF_8));
        out.flush();
        // This waits up to about one second, 50 polls of 20 ms, for the record to arrive.
        for (int i = 0; i < 50 && records.isEmpty(); i++) Thread.sleep(20);
        assertEquals(1, records.size());
        assertEquals(Level.INFO, records.get(0).getLevel());
        assertEquals("line one\nline two", records.get(0).getMessage());
        assertEquals("test.sysout", records.get(0).getLoggerName());

        // With the logger at WARNING the INFO text is dropped. The 200 ms pause leaves time for
        // any late delivery before the count is checked again.
        logger.setLevel(Level.WARNING);
        out.write("hidden".getBytes(StandardCharsets.UTF_8));
        out.flush();
        Thread.sleep(200);
        assertEquals(1, records.size());
    }
}
