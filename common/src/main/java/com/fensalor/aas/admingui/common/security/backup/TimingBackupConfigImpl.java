/*
 * Runs the configuration backup on a timer as a servlet context listener. On startup it reads
 * domain.xml under the instance root and, when timingBackupEnabled is "true", schedules a task
 * that calls shareDirectoryBackup at once and then every `days` days. Each run rereads the cycle
 * setting. A changed cycle reschedules the task instead of copying, and an unchanged one copies
 * the instance config folder into a timestamped folder under backupDic. The scheduler, task,
 * future and days are shared between these calls, so contextInitialized must run before any
 * rescheduling.
 */
package com.fensalor.aas.admingui.common.security.backup;

import com.fensalor.aas.admingui.common.util.GuiUtil;
import com.fensalor.aas.internal.api.RelativePathResolver;
import com.sun.enterprise.universal.xml.MiniXmlParser;
import com.sun.enterprise.universal.xml.MiniXmlParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class TimingBackupConfigImpl implements TimingBackup, ServletContextListener {

    private ScheduledExecutorService scheduledExecutorService;
    private ScheduledFuture<?> backupFutureTask;
    private Runnable timingBackupTask;

    private static final Logger logger = GuiUtil.getLogger();

    /**
     * Period in days of the current schedule. It starts at 30, which matches a one-month cycle, so
     * a cycle of 1 copies on the first run.
     */
    private int days = 30;

    @Override
    public void shareDirectoryBackup() throws Exception {
        MiniXmlParser miniXmlParser = new MiniXmlParser(new File(System.getProperty("com.fensalor.aas.instanceRoot") + File.separator + "config"
                + File.separator + "domain.xml"));
        int cycleMonths = Integer
                .parseInt(miniXmlParser.getPasswordStrategyProperties().get("timingBackupBusinessCycle"));
        // Months count as 30 days each, so a cycle of 3 gives 90. A missing or non-numeric value
        // throws here, and the task logs it and skips the run.
        int cycleDays = cycleMonths * 30;
        // Example: with days at 30 and a cycle of 2, days becomes 60 and the task is rescheduled
        // with no delay, so the next run sees 60 equal to 60 and copies.
        if (cycleDays != days) {
            days = cycleDays;
            changeTimingBackupTaskInterval(days);
        } else {
            //执行操作
            String destString = miniXmlParser.getPasswordStrategyProperties().get("backupDic");
            if (destString.contains("$")) {
                destString = RelativePathResolver.resolvePath(destString);
            }
            File src = new File(System.getProperty("com.fensalor.aas.instanceRoot") + File.separator + "config");//源文件夹
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // Each copy gets its own folder named by a 14-digit timestamp down to the second, so
            // runs in different seconds don't overwrite each other.
            File dest = new File(destString + File.separator + sdf.format(date));
            copyFolder(src, dest);
        }
    }

    @Override
    public void protocolBackup() throws Exception {

    }

    @Override
    public void contextInitialized(ServletContextEvent evt) {
        MiniXmlParser miniXmlParser = null;
        try {
            miniXmlParser = new MiniXmlParser(new File(System.getProperty("com.fensalor.aas.instanceRoot") + File.separator + "config"
                    + File.separator + "domain.xml"));
            // Any value other than the exact string "true", including a missing one, leaves
            // backups off. If the parser throws, the trace is printed and scheduling still goes
            // ahead.
            if (!"true".equals(miniXmlParser.getPasswordStrategyProperties().get("timingBackupEnabled"))) {
                return;
            }
        } catch (MiniXmlParserException e) {
            e.printStackTrace();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(10);
        timingBackupTask = new Runnable() {
            @Override
            public void run() {
                try {
                    shareDirectoryBackup();
                } catch (Exception e) {
                    logger.warning(e.getMessage());
                }
            }
        };
        // An initial delay of 0 makes the first backup run right away.
        backupFutureTask = scheduledExecutorService.scheduleAtFixedRate(timingBackupTask, 0, days, TimeUnit.DAYS);
    }

    /** Ends the scheduler's threads, if backups were scheduled; contextInitialized makes a new one. */
    @Override
    public void contextDestroyed(ServletContextEvent evt) {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }

    /**
     * Copies recursively. If a target folder can't be created, its whole subtree is skipped, and a
     * file that fails is logged while the rest still copy.
     */
    private void copyFolder(File src, File dest) throws IOException {

        if (src.isDirectory()) {

            if (!dest.exists()) {
                if (!dest.mkdirs()) {
                    logger.warning(dest.getAbsolutePath() + "目录创建失败,请检查当前用户权限");
                    return;
                }
            }

            String files[] = src.list();

            for (String file : files) {
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                copyFolder(srcFile, destFile);
            }

        } else {
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[1024];

                int length;

                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (Exception e) {
                logger.warning(e.getMessage());
            }
        }
    }

    /**
     * Values of zero or less are ignored. Otherwise the old future is cancelled and the task is
     * rescheduled to start at once.
     */
    public void changeTimingBackupTaskInterval(long time) {
        if (time > 0) {
            if (backupFutureTask != null) {
                backupFutureTask.cancel(true);
            }
            backupFutureTask = scheduledExecutorService.scheduleAtFixedRate(timingBackupTask, 0, time, TimeUnit.DAYS);
        }
    }

}
