package com.fensalor.aas.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A Formatter which prints a brief summary of the LogRecord in a
 * human readable format.  The summary will typically be 1 or 2 lines.
 * <p>
 * 日時、レベル、ロガー名、スレッド ID、メッセージ、例外のスタックトレースを出力します。
 * 内部の StringBuffer を再利用して出力を組み立てます。
 */
public class SimpleFormatter extends Formatter {
    // [BEGIN FENSALOR EXTENSION]
    private DateFormat formatter;
    private FieldPosition fp;
    private Date dat;
    private StringBuffer sb;
    private StringWriter stackTraceWriter;
    private PrintWriter stackTracePrintWriter;
    private static final String LINE_SEP = System.getProperty("line.separator");

    public SimpleFormatter(){
        // SimpleDateFormat is not thread-safe; it is used only inside the synchronized format.
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fp = new FieldPosition(0);
        // One Date is reused for every record and reset to the record's time before formatting.
        dat = new Date();
        sb = new StringBuffer(256);
        stackTraceWriter = new StringWriter();
        stackTracePrintWriter = new PrintWriter(this.stackTraceWriter);
    }
    //[END FENSALOR EXTENSION]

    // Format the given LogRecord.
    public synchronized String format(LogRecord record) {
        // Reset the shared buffer so text from the previous record does not carry over.
        sb.setLength(0);

        //[BEGIN FENSALOR EXTENSION]
        dat.setTime(record.getMillis());
        // Builds a line shaped like "yyyy-MM-dd HH:mm:ss INFO [app-Thread 12] message".
        formatter.format(dat, sb, fp);
        sb.append(" ");
        sb.append(record.getLevel().getLocalizedName());
        sb.append(" [");
        // Records without a logger name show as "default".
        sb.append(record.getLoggerName() == null ? "default" : record.getLoggerName());
        sb.append("-Thread ");
        sb.append(record.getThreadID());
        sb.append("] ");
        //[END FENSALOR EXTENSION]

        sb.append(formatMessage(record));
        sb.append(LINE_SEP);// 加上换行符
        if (record.getThrown() != null) {
               try {
                   record.getThrown().printStackTrace(this.stackTracePrintWriter);
                   sb.append(stackTraceWriter.toString());
                   // Clear the trace writer so the next record's trace starts empty.
                   this.stackTraceWriter.getBuffer().setLength(0);
               } catch (Exception ex) {
               }
           }
        return sb.toString();
    }
}
