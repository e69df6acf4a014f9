/*
 * Stores audit events in a UTF-8 text file, one event per line with six ';'-separated fields:
 * epoch milliseconds, name, role, ip, description and type name. It reads that file back as a lazy
 * stream of events and copies it to timestamped backup files. audit appends through persist and
 * then calls clean, which rewrites the file so that only events inside the configured age and
 * count limits remain. Both limits are read from SecurityService properties on each call. One
 * static ReentrantLock, shared by all instances, covers every append, every trim and every backup
 * copy.
 */
package com.fensalor.aas.admingui.common.security.audit;

import com.fensalor.aas.admingui.common.util.GuiUtil;
import com.fensalor.aas.api.admin.ServerEnvironment;
import com.sun.enterprise.config.serverbeans.SecurityService;
import com.sun.enterprise.security.SecurityServicesUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.glassfish.hk2.api.ServiceLocator;
import org.jvnet.hk2.annotations.Service;
import org.jvnet.hk2.config.types.Property;

@Service
public class AuditorImpl implements Auditor {

    /**
     * field() replaces this separator inside the text fields, so a written line splits back into
     * exactly six parts.
     */
    private static final String SEP = ";";

    private Logger logger = GuiUtil.getLogger(); // NOI18N

    /** 审计文件 */
    private File file;

    /*定时审计文件*/
    private File timingFile;

    /**
     * lock between multiple thread to prevent multiple write operation.
     */
    private static final Lock lock;

    /**
     * Captured at class load and used to look up ServerEnvironment and SecurityService.
     */
    private static final ServiceLocator habitat;

    private static String auditLogFile;

    /**
     * Used only as a name prefix: each timed backup is this path plus "." plus a timestamp, so the
     * backups land in its directory, which deleteBackup empties.
     */
    private static String timingAuditLogFile;

    /**
     * The count limit and the day limit below apply when the matching property is absent or not
     * positive.
     */
    private static final long MAX_AUDIT_LOG_NUM;

    private static final int MAX_AUDIT_LOG_DAY;

    /**
     * The format calls in backup and timingBackup run while the lock is held, so only one thread
     * uses this shared formatter at a time. The pattern contains no colons.
     */
    private static final SimpleDateFormat simpleDateFormat;

    static {
        lock = new ReentrantLock();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        habitat = SecurityServicesUtil.getInstance().getHabitat();
        MAX_AUDIT_LOG_DAY = 180;
        MAX_AUDIT_LOG_NUM = 10000;

        // The system property overrides the default path, and an empty value counts as unset.
        String logFile = System.getProperty("AUDIT_LOG_FILE");//实例根目录<instanceroot>/audit/event.audit
        if (logFile == null || logFile.isEmpty()) {
            ServerEnvironment env = habitat.getService(ServerEnvironment.class);
            logFile = env.getInstanceRoot().getAbsolutePath() + "/audit/event.audit";
        }
        auditLogFile = logFile;
        String timingLogFile = System.getProperty("TIMING_AUDIT_LOG_FILE");//实例根目录<instanceroot>/audit/timing/event.audit
        if (timingLogFile == null || timingLogFile.isEmpty()) {
            ServerEnvironment env = habitat.getService(ServerEnvironment.class);
            timingLogFile = env.getInstanceRoot().getAbsolutePath() + "/audit/timing/event.audit";
        }
        timingAuditLogFile = timingLogFile;

    }

    /**
     * Creates the log file, with its parent directories, so that the Files.lines calls in clean
     * and getStream find it. For the timing path only the directory is created, because backups
     * use that path as a prefix. An IOException here is logged and construction goes on.
     */
    public AuditorImpl() {
        file = new File(auditLogFile);
        timingFile = new File(timingAuditLogFile);
        try {
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            }
            if (!timingFile.exists()) {
                File parentFile = timingFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "", e);
        }
    }


    @Override
    public void audit(Event event) {
        // Appends the event, then trims the file to the configured count and age limits. I/O
        // failures are logged, not passed to the caller. The trim holds the lock from its read to
        // its rewrite, so no event appended meanwhile is lost.
        try {
            persist(new Event[]{event}, true);
            // clean calls persist, which takes the lock again. ReentrantLock allows that on the
            // same thread, so the read and the rewrite happen under one hold.
            lock.lock();
            try {
                clean();
            } finally {
                lock.unlock();
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "", e);
        }
    }

    @Override
    public void backup() throws IOException {
        lock.lock();
        try {
            // Holding the lock keeps appends and trims from changing the file during the copy. Two
            // backups made within the same second get the same name, and REPLACE_EXISTING keeps
            // only the later one.
            Path src = FileSystems.getDefault().getPath(auditLogFile);
            Path target = FileSystems.getDefault().getPath(auditLogFile + "." + simpleDateFormat.format(new Date()));
            Files.copy(src, target, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void timingBackup() throws IOException {
        lock.lock();
        try {
            // The source is the main log, and the target name is built from the timing path.
            Path src = FileSystems.getDefault().getPath(auditLogFile);
            Path target = FileSystems.getDefault().getPath(timingAuditLogFile + "." + simpleDateFormat.format(new Date()));
            Files.copy(src, target, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get the audit Stream sorted by time increasing order.
     * @return stream
     * @throws IOException if fail to open audit log file.
     */
    @Override
    public Stream<Event> getStream() throws IOException {
        // The stream reads lazily and keeps the file open until it is closed, which the caller
        // must do. A line with fewer than six fields is logged and then throws
        // ArrayIndexOutOfBoundsException while the stream is consumed. An unknown type name makes
        // EventType.valueOf throw IllegalArgumentException.
        Path path = FileSystems.getDefault().getPath(file.getAbsolutePath());
        Stream<Event> events = Files.lines(path, Charset.forName("utf-8"))
                .map((String s) -> {
                    String[] ss = s.split(SEP);
                    if (ss.length != 6) {
                        logger.log(Level.INFO, "Audit Event persist protocol error", ss);
                    }
                    Event event = new Event();
                    event.setDate(new Date(Long.valueOf(ss[0])));
                    event.setName(ss[1]);
                    event.setRole(ss[2]);
                    event.setIp(ss[3]);
                    event.setDesc(ss[4]);
                    event.setType(EventType.valueOf(ss[5]));
                    return event;
                });
        return events;
    }

    /**
     * Treats the first line as the oldest event. Comparing it with the deadline tells whether any
     * event is too old, and the line count tells whether the file is over the limit.
     */
    private void clean() throws IOException {
        long maxAuditNum = getMaxAuditNum();
        int maxAuditDay = getMaxAuditDay();
        Path path = FileSystems.getDefault().getPath(file.getAbsolutePath());
        long count;
        try (Stream<String> lines = Files.lines(path, Charset.forName("utf-8"))) {
            count = lines.count();
        }
        // An empty file returns here, because findFirst().get() below would throw on an empty
        // stream.
        if (count <= 0) {
            return;
        }
        Calendar now = Calendar.getInstance();
        // Example: with a 180-day limit, the deadline is this moment 180 days ago.
        now.add(Calendar.DAY_OF_YEAR, 0 - maxAuditDay);
        Date deadline = now.getTime();
        Stream<Event> eventStream = getStream();
        Event firstEvent = eventStream.findFirst().get();
        eventStream.close();

        // Do nothing if both 'deadline' and 'maxAuditNum' satisfied.
        if (count < maxAuditNum && firstEvent.getDate().after(deadline)) {
            return;

            // Clean events older than 'deadline'; 'maxAuditNum' is satisfied.
        } else if (count < maxAuditNum && firstEvent.getDate().before(deadline)) {
            eventStream = getStream().filter((Event event) -> event.getDate().after(deadline));

            // Cleaning 'count - maxAuditNum' events regardless of 'deadline'.
        } else if (count > maxAuditNum && firstEvent.getDate().after(deadline)) {
            // Example: 10005 lines with a limit of 10000 skips the 5 oldest and keeps the newest
            // 10000.
            eventStream = getStream().skip(count - maxAuditNum);

        } else {
            // Keep only events within 'deadline', at most 'maxAuditNum' of them
            Stream<Event> stream = getStream();
            // This branch also takes a count exactly equal to the limit. Example: 12000 lines, a
            // limit of 10000 and 11000 events newer than the deadline skips 1000 of those 11000,
            // keeping the newest 10000.
            long valid = stream.filter((Event event) -> event.getDate().after(deadline)).count();
            stream.close();
            // Events within 'deadline' fit into 'maxAuditNum', keep them all.
            if (valid <= maxAuditNum) {
                eventStream = getStream().filter((Event event) -> event.getDate().after(deadline));
            } else {
                eventStream = getStream().filter((Event event) -> event.getDate().after(deadline))
                        .skip(valid - maxAuditNum);
            }
        }
        List<Event> eventList = eventStream.collect(Collectors.toList());
        eventStream.close();
        // Overwrites the file (append false) with the kept events while audit still holds the
        // lock.
        persist(eventList.toArray(new Event[0]), false);
    }

    private int getMaxAuditDay() {
        // The property name is matched without regard to case, and the first match wins. A
        // non-numeric value throws NumberFormatException, which passes through audit because audit
        // catches only IOException.
        Optional<Property> maxAuditLogDay = habitat.getService(SecurityService.class).getProperty().stream()
                .filter((property) -> property.getName().equalsIgnoreCase("maxAuditLogPreservedDay")).findFirst();
        if (!maxAuditLogDay.isPresent()) {
            return MAX_AUDIT_LOG_DAY;
        }
        String value = maxAuditLogDay.get().getValue();
        int days = Integer.valueOf(value);
        if (days <= 0) {
            return MAX_AUDIT_LOG_DAY;
        }
        return days;
    }

    private long getMaxAuditNum() {
        Optional<Property> maxAuditLogNum = habitat.getService(SecurityService.class).getProperty().stream()
                .filter((property) -> property.getName().equalsIgnoreCase("maxAuditLogNum")).findFirst();
        if (!maxAuditLogNum.isPresent()) {
            return MAX_AUDIT_LOG_NUM;
        }
        String value = maxAuditLogNum.get().getValue();
        long num = Long.valueOf(value);
        if (num <= 0) {
            return MAX_AUDIT_LOG_NUM;
        }
        return num;
    }

    /**
     * The lock is taken before the file is opened, so lines from different threads never
     * interleave. The field order written here must match the indexes that getStream reads.
     */
    private void persist(Event[] events, boolean append) throws IOException {
        PrintWriter writer = null;
        lock.lock();
        try {
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file, append), StandardCharsets.UTF_8)));
            for (Event event : events) {
                writer.print(event.getDate().getTime());
                writer.write(SEP);
                writer.write(field(event.getName()));
                writer.write(SEP);
                writer.write(field(event.getRole()));
                writer.write(SEP);
                writer.write(field(event.getIp()));
                writer.write(SEP);
                writer.write(field(event.getDesc()));
                writer.write(SEP);
                writer.write(event.getType().toString());
                writer.println();
            }
            writer.flush();
        } finally {
            lock.unlock();
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Null becomes an empty field. CR and LF become '_' so one event stays on one line, and ';'
     * becomes '_' so it cannot shift later fields.
     */
    private static String field(String value) {
        if (value == null) {
            return "";
        }
        return value.replace('\r', '_').replace('\n', '_').replace(SEP, "_");
    }

    @Override
    public void deleteBackup() {
        // Deletes every file in the timing directory, not only files carrying the backup prefix,
        // and does so without taking the lock.
        if (timingFile.getParentFile().listFiles().length != 0) {
            for (File f : timingFile.getParentFile().listFiles()) {
                f.delete();
            }
        }
    }
}
