/*
 * Writes log records to standard output through a background thread. publish filters each record
 * and puts it on a bounded queue. A daemon pump thread takes one record, may wait, drains the rest
 * of the queue, writes the batch and flushes once. close stops the pump, writes what is still
 * queued on the calling thread, then closes the stream.
 */
package com.fensalor.aas.logging;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * 標準出力へのログ出力ハンドラーです。ログレコードをキューに溜め、専用のデーモンスレッドが
 * まとめて出力して flush します。
 */
public class FensalorConsoleHandler extends StreamHandler {
  /**
   * Queue capacity, 8192 unless the system property FENSALOR_LOG_MAX_QUEUE_SIZE is set; when the
   * queue is full, publish either blocks or drops the record, depending on
   * discardLogWhenQueueFull.
   */
  private final static int MAX_QUEUE_SIZE = Integer.getInteger(
          "FENSALOR_LOG_MAX_QUEUE_SIZE", 8192);
  private static boolean FENSALOR_DISABLE_CONSOLE_LOG = Boolean.getBoolean("FENSALOR_DISABLE_CONSOLE_LOG");

    // One pending record queue to handle all refresh calls.
  private BlockingQueue<LogRecord> pendingRecords = new LinkedBlockingQueue<LogRecord>(MAX_QUEUE_SIZE);
  private int flushFrequency=128;
  private Thread pump= null;
  private boolean discardLogWhenQueueFull = false;
  private volatile boolean closed = false;

  private Vector<LogRecord> vector = new Vector<LogRecord>();

  /**
   * milliseconds to wait before draining the queued records in one batch
   */
  private static final Integer FENSALOR_LOG_FLUSH_INTERVAL =
          Integer.getInteger("FENSALOR_LOG_FLUSH_INTERVAL", -1);

  public FensalorConsoleHandler() {
    super();
    configure();
    setOutputStream(System.out);
  }

  private void configure() {
    LogManager manager = LogManager.getLogManager();

    String cname = "java.util.logging.ConsoleHandler";
    try {
      // These LogManager getters are private, so they are opened by reflection. If any lookup or
      // call fails, the stack trace is printed, settings not yet applied keep their current
      // values, and the pump is still started below.
      Method getLevelPropertyMethod = LogManager.class.getDeclaredMethod("getLevelProperty", String.class, Level.class);
      Method getFilterPropertyMethod = LogManager.class.getDeclaredMethod("getFilterProperty", String.class, Filter.class);
      Method getStringPropertyMethod = LogManager.class.getDeclaredMethod("getStringProperty", String.class, String.class);
      Method getIntPropertyMethod = LogManager.class.getDeclaredMethod("getIntProperty", String.class, Integer.TYPE);
      Method getFormatterPropertyMethod = LogManager.class.getDeclaredMethod("getFormatterProperty", String.class, Formatter.class);

      getLevelPropertyMethod.setAccessible(true);
      getFilterPropertyMethod.setAccessible(true);
      getStringPropertyMethod.setAccessible(true);
      getIntPropertyMethod.setAccessible(true);
      getFormatterPropertyMethod.setAccessible(true);

      setLevel((Level) getLevelPropertyMethod.invoke(manager, cname + ".level", Level.INFO));
      setFilter((Filter) getFilterPropertyMethod.invoke(manager, cname + ".filter", null));
      setFormatter((Formatter) getFormatterPropertyMethod.invoke(manager, cname + ".formatter", new SimpleFormatter()));
      try {
        // An unsupported encoding name makes setEncoding throw; the fallback of null selects the
        // platform default encoding.
        setEncoding((String) getStringPropertyMethod.invoke(manager, cname + ".encoding", null));
      } catch (Exception ex) {

        try {
          setEncoding(null);
        } catch (Exception ex2) {
        }
      }
      flushFrequency = (Integer) getIntPropertyMethod.invoke(manager, "com.fensalor.enterprise.server.logging.FensalorFileHandler.flushFrequency", 100);
      String propValue = manager.getProperty("com.fensalor.enterprise.server.logging.FensalorFileHandler.discardLogWhenQueueFull");
      if ("true".equalsIgnoreCase(propValue)) {
        discardLogWhenQueueFull = true;
      }
    } 
    catch (Exception e) {
      e.printStackTrace();
    }
    initializePump();
  }

  void initializePump() {
    pump= new Thread("FensalorConsoleHandler") {

      @Override
      public void run() {
        // close() stops the pump once the batch it is writing is done
        while (!closed) {
          try {
              log();
          } catch (Exception e) {
              //ignore
          }
        }
      }
    };
    pump.setDaemon(true);
    pump.start();
  }

  public void log() {
    LogRecord record;
    int size = 0;
    try {
      // Blocks until a record arrives; an interrupt, as sent by close, returns without writing or
      // flushing.
      record = pendingRecords.take();
      super.publish(record);
    } catch (InterruptedException e) {
      return;
    }
    vector.clear();
    //wait a short while to batch flush records
    if (FENSALOR_LOG_FLUSH_INTERVAL.intValue() > 0) {
      try {
        // With FENSALOR_LOG_FLUSH_INTERVAL at 50, the pump waits 50 ms after the first record so
        // later ones join the same batch; the default of -1 skips the wait, and an interrupt here
        // is ignored.
        Thread.sleep(FENSALOR_LOG_FLUSH_INTERVAL.intValue());
      } catch (InterruptedException ex) {
          // ignore 
      }
    }

    size=pendingRecords.drainTo(vector);
    for (int j = 0; j < size; j++) {
      super.publish(vector.get(j));
    }
    
    // There is one flush per batch rather than per record: a take of 1 and a drain of 9 mean ten
    // writes and one flush.
    flush();
  }

  @Override
  public void publish(LogRecord record) {
    if (FENSALOR_DISABLE_CONSOLE_LOG) {
      return;
    }
    if (!isLoggable(record)) {
      return;
    }


    try {
      if(discardLogWhenQueueFull){
          // offer returns false on a full queue and the record is silently lost; put below waits
          // for space instead.
          pendingRecords.offer(record);
      }else{
          pendingRecords.put(record);
      }
    } catch(InterruptedException ex) {
      Thread.currentThread().interrupt();
      return;
    }

  }

  @Override
  public void close() {
    closed = true;
    // The interrupt wakes a pump blocked in take, after which the loop sees closed and ends; join
    // waits until any batch in progress has been written.
    pump.interrupt();
    try {
      pump.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    // Records still on the queue are written on the closing thread, in queue order, before the
    // stream is closed.
    int size = pendingRecords.size();
    if (size > 0) {
      Collection<LogRecord> list = new ArrayList<LogRecord>(size);
      pendingRecords.drainTo(list, size);
      for (LogRecord record : list) {
        super.publish(record);
      }

    }

    super.close();
  }

}
