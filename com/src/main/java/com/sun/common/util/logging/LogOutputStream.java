package com.sun.common.util.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Pipes stdout/stderr to the log facility.
  * A pump thread pulls records off the log queue.
  *<p/>
  *By default all sysouts (System.out/System.err) are queued and logged by
  *the pump thread. To log them directly instead, set the following JVM option:
  * <code>-DFENSALOR_DISABLE_SYSOUT_LOG_CACHE=true</code>.
  */
public class LogOutputStream extends OutputStream
{
    // pause of the pump between draining the queue, in milliseconds
    // non positive implies no sleep
    private static final Integer FENSALOR_SYSOUT_LOG_FLUSH_INTERVAL = Integer.getInteger("FENSALOR_SYSOUT_LOG_FLUSH_INTERVAL", -1);
    private static final Boolean FENSALOR_DISABLE_SYSOUT_LOG_CACHE = Boolean
            .getBoolean("FENSALOR_DISABLE_SYSOUT_LOG_CACHE");
    private final static int MAX_QUEUE_SIZE = Integer
            .getInteger("FENSALOR_LOG_MAX_QUEUE_SIZE", 8192);

    private ByteArrayOutputStream bout;
    private Logger logger;
    private Level level;
    private String encoding;
    private Vector<LogRecord> vector;
    private BlockingQueue<LogRecord> pendingRecords;
    private Thread thread;

    public LogOutputStream(Logger logger, Level level) {
        this(logger, level, null);
    }

    public LogOutputStream(String name, Level level) {
        this(name, level, null);
    }

    public LogOutputStream(Logger logger, Level level, String encoding) {
        vector = new Vector<LogRecord>();
        pendingRecords = new LinkedBlockingQueue<LogRecord>(MAX_QUEUE_SIZE);
        this.logger = logger;
        this.level = level;
        this.bout = new ByteArrayOutputStream(8192);
        this.encoding = encoding;
        if (!FENSALOR_DISABLE_SYSOUT_LOG_CACHE) {
            initializePump();
        }
    }

    public LogOutputStream(String name, Level level, String encoding) {
        vector = new Vector<LogRecord>();
        pendingRecords = new LinkedBlockingQueue<LogRecord>(MAX_QUEUE_SIZE);
        logger = Logger.getLogger(name);
        this.level = level;
        this.bout = new ByteArrayOutputStream();
        this.encoding = encoding;
        if (!FENSALOR_DISABLE_SYSOUT_LOG_CACHE) {
            initializePump();
        }
    }

    private void initializePump() {
        thread = new Thread() {
            public void run() {
                for (;;) {
                    try {
                        LogOutputStream.this.log();
                    }
                    catch (Exception ex) {
                    }
                }
            }
        };
        thread.setName("LogOutputStream-" + level.getName());
        thread.setDaemon(true);
        thread.start();
    }

    public void log() {
        LogRecord rec;
        try {
            // wait until some records are present if necessary
            rec = pendingRecords.take();
            logger.log(rec);
        }
        catch (InterruptedException ie) {
            return; // we getting exit, so don't process any more records
        }
        
        // if a couple of records got queued at the same time, drain it and
        // wait for some more
        vector.clear();

        if (FENSALOR_SYSOUT_LOG_FLUSH_INTERVAL > 0) {
            try {
                Thread.sleep(FENSALOR_SYSOUT_LOG_FLUSH_INTERVAL);
            }
            catch (InterruptedException ie) { //empty block
            }
        }

        int msgs = this.pendingRecords.drainTo(vector);
        for (int j = 0; j < msgs; j++) {
            logger.log(vector.get(j));
        }
    }

    public void write(int b) throws IOException {
        if (logger.isLoggable(level)) {
            bout.write(b);
        }
    }

    public void write(byte[] b) throws IOException {
        if (logger.isLoggable(level)) {
            bout.write(b, 0, b.length);
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (logger.isLoggable(level)) {
            bout.write(b, off, len);
        }
    }

    public void flush() throws IOException {
        // todo: separate log records on newlines (when writing binary data)
        byte[] bytes = bout.toByteArray();
        bout.reset();
        String content = null;
        if (null != encoding) {
            content = new String(bytes, encoding);
        }
        else {
            content = new String(bytes);
        }
        if (bytes.length>0) {
            LogRecord record = new LogRecord(level, content);
            record.setLoggerName(logger.getName());
            if (FENSALOR_DISABLE_SYSOUT_LOG_CACHE) {
                logger.log(record);
            }
            else {
                try {
                    this.pendingRecords.put(record);
                }
                catch (InterruptedException e) {
                    // logged at once instead, and the caller keeps its interrupt
                    logger.log(record);
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void close() throws IOException {
        flush();
    }
}
