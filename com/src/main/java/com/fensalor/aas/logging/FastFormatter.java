/*
 * Formats a record as its localized message, a line separator and, if one was thrown, the
 * exception's stack trace; no date, level or logger name is added.
 */
package com.fensalor.aas.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * メッセージと例外のスタックトレースのみを出力する Formatter です。
 * 内部の StringBuffer を再利用して出力を組み立てます。
 */
public class FastFormatter extends Formatter {
       private StringBuffer sb;
       private StringWriter stackTraceWriter;
       private PrintWriter stackTracePrintWriter;
       private static final String LINE_SEP = System.getProperty("line.separator");


       public FastFormatter() {
           sb = new StringBuffer(256);
           stackTraceWriter = new StringWriter();
           stackTracePrintWriter = new PrintWriter(this.stackTraceWriter);
       }

       //Add synchronized for multiple the same thread to use this instance thread safely.
       public synchronized String format(LogRecord record) {
           // Setting the length to zero reuses the buffer's capacity; without it, each call would
           // append to the previous record's text.
           sb.setLength(0);

           sb.append(formatMessage(record));
           sb.append(LINE_SEP);// 加上换行符
           if (record.getThrown() != null) {
               try {

                   record.getThrown().printStackTrace(this.stackTracePrintWriter);
                   sb.append(stackTraceWriter.toString());
                   // Clearing the shared writer after copying keeps one record's stack trace out
                   // of the next; format is synchronized because these buffers are shared.
                   this.stackTraceWriter.getBuffer().setLength(0);
               } catch (Exception ex) {
               }
           }
           return sb.toString();
       }
}
