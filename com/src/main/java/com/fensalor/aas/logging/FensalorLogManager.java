package com.fensalor.aas.logging;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * JDK java.util.logging.LogManager を拡張し、登録されるロガーを LazyLogger に置き換えます。
 * LazyLogger のログレコードはキューに溜められ、専用のデーモンスレッドが各ハンドラーへ非同期に出力します。
 */
public class FensalorLogManager extends LogManager {
  /**
   * Capacity of the message queue; once it is full, enqueue blocks the logging thread.
   */
  private final static int MAX_QUEUE_SIZE = Integer.getInteger(
          "FENSALOR_LOG_MAX_QUEUE_SIZE", 8192);

  private PushThread pushThread;
  private Vector<LogMessage> vector = new Vector<LogMessage>();

  public FensalorLogManager() {
      // The push thread starts with the manager, so LazyLogger records are delivered from the
      // first call.
      pushThread = new PushThread();
      pushThread.setDaemon(true);
      pushThread.setName("FensalorLogManager");
      pushThread.startup();
  }
  
    @Override
    public synchronized boolean addLogger(Logger logger) {
        // Only the name and resource bundle are carried over; the passed logger's level, filter
        // and handlers are not copied.
        LazyLogger lazyLogger = new LazyLogger(logger);
        super.addLogger(lazyLogger);
       return false;
   }

    /**
     * Runs on the logging thread; the handler array captured at log time travels with the record.
     */
    void publish(LogRecord record, Handler[] targets) {
     pushThread.enqueue(new LogMessage(record,targets));  
    }

    /**
     * Runs on the push thread; handlers are called in array order.
     */
    void push(LogRecord record, Handler[] targets){
        int size = targets.length;

        for(int i=0; i < size; i++){
            targets[i].publish(record);
        }
    }

    public void flush() {
        this.pushThread.flush();
    }

    /** Also runs at JVM shutdown, before the handlers are closed: what is queued is delivered first. */
    @Override
    public void reset() {
        flush();
        super.reset();
    }

   private static class LogMessage{
            public LogRecord record;
            public Handler[] targets;

            public LogMessage(LogRecord record, Handler[] targets) {
                this.record = record;
                this.targets = targets;
            }

    }    

    private  class PushThread extends Thread{
        private BlockingQueue<LogMessage> queue = new LinkedBlockingQueue<LogMessage>(FensalorLogManager.MAX_QUEUE_SIZE);
        /**
         * Gates both enqueue and dequeue. It is volatile because other threads set it while the
         * push thread reads it.
         */
        private volatile boolean started = false;  // false until startup() is called 

        PushThread(){}

        // Mark the queue started and be sure the thread is started 
        void startup() {
            started = true;
            // Start the async logger thread if necessary
            if (!this.isAlive()) {
                this.start();
            }
        }

        // Mark the queue stopped and clear the queue 
        void shutdown() {
            started = false;
            // Queued messages are discarded, not delivered. The interrupt wakes take() so dequeue
            // sees started as false and returns null.
            queue.clear();
            this.interrupt();
        }


// Is this queue async and started? (Used to avoid extra work while not running) 
        boolean isStarted() {
            return started;
        }


// Add a message to the queue for the thread to print 
        void enqueue(LogMessage msg){
            // Before startup or after shutdown, messages are dropped without notice.
            if ( started ) {
                try {
                    queue.put(msg);
                } catch ( InterruptedException consumed ) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

// 
// Used by thread to get the next message to print. Waits for messages. Will be
// interrupted if shutdown() is called.
// 
        LogMessage dequeue() {
            // Interrupts are ignored while started, so only shutdown ends the wait.
            while (started) {
                try {
                    return queue.take();
                } catch ( InterruptedException consumed ) {
                    // ignore 
                }
            }
            return null;
        }

        /** Returns once the push thread has delivered every message queued before the call. */
        void flush() {
            if (!started || Thread.currentThread() == this) {
                return;
            }
            // a marker message whose one target is reached after everything queued ahead of it
            CountDownLatch delivered = new CountDownLatch(1);
            enqueue(new LogMessage(null, new Handler[] { new Handler() {
                public void publish(LogRecord record) { delivered.countDown(); }
                public void flush() { }
                public void close() { }
            } }));
            try {
                delivered.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        public void run() {

            LogMessage msg;
            for (;;) {
                try {
                        // A null message means shutdown and ends the thread.
                        if ((msg = dequeue()) != null) {
                            push(msg.record, msg.targets);
                            vector.clear();
                            // After the first message, everything already queued is delivered
                            // without blocking again.
                            int msgs = queue.drainTo(vector);
                            for(int j=0;j<msgs;j++){
                                // a handler that throws loses its own record, not the rest of the batch
                                try {
                                    push(vector.get(j).record,vector.get(j).targets);
                                } catch ( Throwable ex ) {
                                    // ignore and keep going
                                }
                            }
                        }else{
                            break;
                        }
                }
                catch ( Throwable ex ) {
                    // ignore and keep going 
                }
            }
        }
    }
    
    private class LazyLogger extends Logger{
        private LazyLogger(Logger logger) {
            // Created without a resource bundle name; the source logger's bundle is set afterwards
            // when present.
            super(logger.getName(),null);

            if(null != logger.getResourceBundle()){
                this.setResourceBundle(logger.getResourceBundle());
            }
        }

        @Override
        public void log(LogRecord record) {
            // Uses this logger's level, which is inherited from parents when unset.
            if (!isLoggable(record.getLevel())) {
                return;
            }
            Filter theFilter = getFilter();
            if (theFilter != null && !theFilter.isLoggable(record)) {
                return;
            }
            // Post the LogRecord to all appropriate Handlers.
            Logger logger = this;
            Handler targets[] ;
            // Walks up the parent chain like Logger.log, but queues each non-empty handler set for
            // the push thread instead of publishing directly.
            while (logger != null) {
                targets =logger.getHandlers();

                if (targets != null && targets.length > 0) {
                    publish(record, targets);
                }
                // Stops at the first logger that does not use parent handlers.
                if (!logger.getUseParentHandlers()) {
                    break;
                }
                logger = logger.getParent();
            }
        }

        
        @Override
        public void log(Level level, String msg) {
            if (!isLoggable(level)) {
                return;
            }

            // names the record and sets the logger's resource bundle, then queues it through log(LogRecord)
            super.log(level, msg);
        }

    }
}
