/*
 * Runs two repeating jobs for the web application's lifetime on a scheduled thread pool. One
 * copies the audit and operation logs into timed backups every days days, and the other empties
 * the timed backup directory every deleteBackupDays days. On each run both jobs reread their
 * interval from the password strategy properties in domain.xml. When the value has changed, the
 * job reschedules itself at the new interval instead of working on that run. The first backup is
 * delayed so that it comes days after the newest existing backup.
 */
package com.fensalor.aas.admingui.common.security.audit;

import com.fensalor.aas.admingui.common.security.operate.Operator;
import com.fensalor.aas.api.admin.ServerEnvironment;
import com.sun.enterprise.security.SecurityServicesUtil;
import com.sun.enterprise.universal.xml.MiniXmlParser;
import com.sun.enterprise.universal.xml.MiniXmlParserException;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.glassfish.hk2.api.ServiceLocator;

/**
 * Schedules periodic backups of the audit and operation logs
 * and periodic deletion of the audit backups.
 */
public class TimingAudit implements ServletContextListener {
    /**
     * The futures are kept so that an interval change can cancel the running schedule before
     * starting a new one.
     */
    private ScheduledExecutorService scheduledExecutorService;
	private ScheduledFuture<?> backupFutureTask;
	private ScheduledFuture<?> deleteBackupFutureTask;
	private Runnable timingBackupTask;
	private Runnable timingDeleteBackupTask;
	/**
	 * Stays at 30 when domain.xml can't be read or timingBackupCycle is missing or not numeric.
	 */
	private int days = 30;
	/**
	 * Starts at 1, so the delete job first runs after one day and then takes the configured value.
	 */
	private int deleteBackupDays;

    public TimingAudit() {
		try {
			MiniXmlParser miniXmlParser = new MiniXmlParser(new File(System.getProperty("com.fensalor.aas.instanceRoot") + File.separator + "config" + File.separator + "domain.xml"));
			// A missing key makes parseInt(null) throw NumberFormatException, which is caught.
			days = Integer.parseInt(miniXmlParser.getPasswordStrategyProperties().get("timingBackupCycle"));
		} catch (MiniXmlParserException | NumberFormatException e) {
			// an absent or non-numeric cycle keeps the default
			e.printStackTrace();
		}
		deleteBackupDays = 1;
    }

    @Override
    public void contextInitialized(ServletContextEvent evt) {
        // 创建定时任务线程池
		scheduledExecutorService = Executors.newScheduledThreadPool(10);
		//定时备份任务
		timingBackupTask = new Runnable() {
			@Override
			public void run() {
				try {
					MiniXmlParser miniXmlParser = new MiniXmlParser(new File(System.getProperty("com.fensalor.aas.instanceRoot") + File.separator + "config" + File.separator + "domain.xml"));
					int cycleDays = Integer.parseInt(miniXmlParser.getPasswordStrategyProperties().get("timingBackupCycle"));
					// After a change the job is rescheduled with zero delay, so the new schedule
					// runs at once, finds the values equal and backs up. A zero or negative cycle
					// is stored but ignored by the reschedule, so later runs back up at the old
					// rate.
					if (cycleDays != days) {
						days = cycleDays;
						TimingAudit.this.changeTimingBackupTaskInterval(days);
					} else {
						ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
						Auditor auditor = habitat.getService(Auditor.class);
						Operator operator = habitat.getService(Operator.class);
						auditor.timingBackup();
						operator.timingBackup();
					}
				} catch (MiniXmlParserException e) {
					e.printStackTrace();
				} catch (IOException | RuntimeException e) {
				// a task that throws would never run again
				e.printStackTrace();
			}
			}
		};
		//定时删除备份任务
		timingDeleteBackupTask = new Runnable() {
			@Override
			public void run() {
				try {
				MiniXmlParser miniXmlParser = new MiniXmlParser(new File(System.getProperty("com.fensalor.aas.instanceRoot") + File.separator + "config" + File.separator + "domain.xml"));
					int saveDays = Integer.parseInt(miniXmlParser.getPasswordStrategyProperties().get("timingBackupSaveDay"));
					// A zero or other non-positive value besides -1 is stored but ignored by the
					// reschedule, so later runs still delete on the old schedule.
					if (saveDays != deleteBackupDays) {
						deleteBackupDays = saveDays;
						TimingAudit.this.changeTimingDeleteBackupTaskInterval(deleteBackupDays);
					} else {
						// A value of -1 keeps the current delete schedule but skips deletion,
						// because changeTimingDeleteBackupTaskInterval ignores non-positive
						// values.
						if (deleteBackupDays != -1) {
						ServiceLocator habitat = SecurityServicesUtil.getInstance().getHabitat();
						Auditor auditor = habitat.getService(Auditor.class);
						auditor.deleteBackup();
					}
					}
				} catch (MiniXmlParserException | RuntimeException e) {
					// a task that throws would never run again
					e.printStackTrace();
				}
			}
		};
		// Built from the instance root in the same way as AuditorImpl's default timing path.
		File dir =new File(SecurityServicesUtil.getInstance().getHabitat().getService(ServerEnvironment.class).getInstanceRoot().getAbsolutePath() + "/audit/timing");
		File[] files;
		int initialDelay = 0;
		if (dir.exists() && null != (files = dir.listFiles()) && files.length > 0) {
			Arrays.sort(files);
			// Sorts the names and takes characters 14 through 23 of the last one as an ISO date.
			// Example: with days 30 and a newest backup 10 days old, the first run waits 20 days.
			// A backup at least days old runs at once.
			long interval = LocalDateTime.now().toLocalDate().toEpochDay() - LocalDate.parse(files[files.length - 1].getName().substring(14, 24)).toEpochDay();
			if (interval < days) {
				initialDelay = (int) (days - interval);
			}
		}
		//启动定时器按设定的间隔调用定时任务来执行定时备份
		backupFutureTask = scheduledExecutorService.scheduleAtFixedRate(timingBackupTask, initialDelay, days, TimeUnit.DAYS);
		// The delete job's first run waits one full interval.
		deleteBackupFutureTask = scheduledExecutorService.scheduleAtFixedRate(timingDeleteBackupTask, deleteBackupDays, deleteBackupDays, TimeUnit.DAYS);
    }

	/** Ends the scheduler's threads; contextInitialized makes a new one. */
	@Override
	public void contextDestroyed(ServletContextEvent evt) {
		// shutdownNow also interrupts a job that is running at that moment.
		scheduledExecutorService.shutdownNow();
	}

	/**
	 * 改变定时备份任务的执行时间间隔
	 */
	public void changeTimingBackupTaskInterval(long time){
		// Non-positive intervals are ignored. cancel(true) may interrupt the calling job itself,
		// and the new schedule starts with no delay.
		if (time > 0) {
			if (backupFutureTask != null) {
				backupFutureTask.cancel(true);
			}
			backupFutureTask = scheduledExecutorService.scheduleAtFixedRate(timingBackupTask, 0, time, TimeUnit.DAYS);
		}
	}

	/**
	 * 改变定时删除任务的时间间隔
	 */
	public void changeTimingDeleteBackupTaskInterval(long time){
		if (time > 0) {
			if (deleteBackupFutureTask != null) {
				deleteBackupFutureTask.cancel(true);
			}
			// The initial delay uses the field, which the caller has just set equal to time, so
			// the first deletion waits one new interval.
			deleteBackupFutureTask = scheduledExecutorService.scheduleAtFixedRate(timingDeleteBackupTask, deleteBackupDays, time, TimeUnit.DAYS);
		}
	}
}
