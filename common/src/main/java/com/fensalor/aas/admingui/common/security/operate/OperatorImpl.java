/*
 * Appends operation events to a semicolon-separated log under the instance root and reads them
 * back as a stream of Event objects. The constructor resolves both paths and creates the missing
 * directory and file. operate writes one line per event, with field() keeping each line to six
 * fields, and getStream splits those lines back into events. Appends and backup copies hold one
 * static lock, so a copy never runs during an append; getStream reads without it.
 */
package com.fensalor.aas.admingui.common.security.operate;

import com.fensalor.aas.admingui.common.util.GuiUtil;
import com.fensalor.aas.api.admin.ServerEnvironment;
import com.sun.enterprise.security.SecurityServicesUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.jvnet.hk2.annotations.Service;

/**
 * The operation log, kept like the audit log: &lt;instanceRoot&gt;/audit/event.operate, one line an
 * event (millis;name;role;ip;desc;TYPE), in time order. Timed backups go beside the audit ones in
 * audit/timing, where the audit's deleteBackup clears them too.
 */
@Service
public class OperatorImpl implements Operator {

    private static final String SEP = ";";
    private static final Logger logger = GuiUtil.getLogger();
    /**
     * Static, so every instance serializes appends and copies on the same monitor.
     */
    private static final Object lock = new Object();

    private final Path file;
    private final Path timingFile;

    public OperatorImpl() {
        File root = SecurityServicesUtil.getInstance().getHabitat().getService(ServerEnvironment.class).getInstanceRoot();
        file = new File(root, "audit/event.operate").toPath();
        timingFile = new File(root, "audit/timing/event.operate").toPath();
        try {
            Files.createDirectories(timingFile.getParent());
            // createFile throws if the file exists, hence the check first.
            if (!Files.exists(file)) Files.createFile(file);
        } catch (IOException e) {
            // Failures are only logged; operate still creates the log later through its CREATE
            // option.
            logger.log(Level.WARNING, "", e);
        }
    }

    @Override
    public void operate(Event event) {
        synchronized (lock) {
            try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
                // The type is written without field() so that EventType.valueOf can read it back;
                // a name "a;b" is stored as "a_b".
                writer.println(event.getDate().getTime() + SEP + field(event.getName()) + SEP + field(event.getRole())
                        + SEP + field(event.getIp()) + SEP + field(event.getDesc()) + SEP + event.getType());
            } catch (IOException e) {
                logger.log(Level.WARNING, "", e);
            }
        }
    }

    @Override
    public void backup() throws IOException {
        copy(file.toString());
    }

    @Override
    public void timingBackup() throws IOException {
        copy(timingFile.toString());
    }

    private void copy(String target) throws IOException {
        synchronized (lock) {
            // The suffix has one-second resolution, so two backups within the same second
            // overwrite each other.
            Files.copy(file, Path.of(target + "." + new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date())),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The events in time order; the caller closes the stream. */
    @Override
    public Stream<Event> getStream() throws IOException {
        return Files.lines(file, StandardCharsets.UTF_8).map((String s) -> {
            // A limit of -1 keeps trailing empty fields, so the count check sees all six.
            String[] ss = s.split(SEP, -1);
            if (ss.length != 6) {
                // Thrown lazily, while the caller consumes the stream.
                throw new IllegalStateException("Operate Event persist protocol error: " + s);
            }
            Event event = new Event();
            event.setDate(new Date(Long.parseLong(ss[0])));
            event.setName(ss[1]);
            event.setRole(ss[2]);
            event.setIp(ss[3]);
            event.setDesc(ss[4]);
            // An unknown type name makes valueOf throw IllegalArgumentException.
            event.setType(EventType.valueOf(ss[5]));
            return event;
        });
    }

    /** Null becomes ""; CR, LF and ';' become '_', so an event stays one line of six fields. */
    private static String field(String value) {
        return value == null ? "" : value.replace('\r', '_').replace('\n', '_').replace(SEP, "_");
    }
}
