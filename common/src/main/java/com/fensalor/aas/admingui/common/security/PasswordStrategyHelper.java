package com.fensalor.aas.admingui.common.security;

import com.fensalor.aas.admingui.common.security.audit.EventType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The per-user password strategy file (config/admin-userConfig), one line a user:
 * name;failures;lockTime;passwordExpiry;startTime;endTime;ips;status;secretLevel;lastLoginTime.
 * Times are epoch milliseconds, except the login window, which is "yyyy-MM-dd HH:mm:ss" text.
 */
public class PasswordStrategyHelper {

    private static final String SEP = ";";
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private final File file;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private int maxLoginAttempts = 5;
    private int pwdRestoreMinute = 30;
    private int pwdValidateDay = 90;

    public PasswordStrategyHelper(File file) throws IOException {
        this.file = file;
        if (!file.exists()) {
            return;
        }
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) continue;
            String[] f = line.split(SEP, -1);
            if (f.length != 10) {
                throw new IOException("bad line in " + file + ": " + line);
            }
            User user = new User(f[0]);
            user.setLoginAttempted(Integer.parseInt(f[1]));
            user.setLockTime(Long.parseLong(f[2]));
            user.setChangePasswordTime(Long.parseLong(f[3]));
            user.setStartTime(f[4]);
            user.setEndTime(f[5]);
            user.setIps(f[6]);
            user.setUserStatus(UserStatus.valueOf(f[7]));
            // setUserStatus may reset the failures and lock time, so they are set again.
            user.setLoginAttempted(Integer.parseInt(f[1]));
            user.setLockTime(Long.parseLong(f[2]));
            user.setUserSecretLevel(UserSecretLevel.valueOf(f[8]));
            user.setLastLoginTime(Long.parseLong(f[9]));
            user.setNeedPersist(false);
            users.put(user.getName(), user);
        }
    }

    public int getMaxLoginAttempts() {
        return maxLoginAttempts;
    }

    public void setMaxLoginAttempts(int maxLoginAttempts) {
        this.maxLoginAttempts = maxLoginAttempts;
    }

    public void setPwdRestoreMinute(int pwdRestoreMinute) {
        this.pwdRestoreMinute = pwdRestoreMinute;
    }

    public void setPwdValidateDay(int pwdValidateDay) {
        this.pwdValidateDay = pwdValidateDay;
    }

    /** The user's entry, or null when the file has none. */
    public User getUser(String name) {
        return users.get(name);
    }

    /** A new entry: normal status, general secret level, no failures, no expiry. */
    public User addUser(String name) {
        User user = new User(name);
        user.setUserStatus(UserStatus.NORMAL);
        user.setUserSecretLevel(UserSecretLevel.GENERAL);
        users.put(name, user);
        return user;
    }

    public void removeUser(String name) {
        users.remove(name);
    }

    /**
     * After CHANGE_PASSWORD the password expires pwdValidateDay days from now (never when that is
     * not positive), and the file is written. Other events and unknown users change nothing.
     */
    public void updateUser(String name, EventType type) {
        User user = users.get(name);
        if (user == null || type != EventType.CHANGE_PASSWORD) {
            return;
        }
        user.setChangePasswordTime(pwdValidateDay > 0 ? System.currentTimeMillis() + pwdValidateDay * ONE_DAY : 0);
        try {
            persist();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void persist() throws IOException {
        List<String> lines = new ArrayList<String>();
        for (User u : users.values()) {
            lines.add(String.join(SEP, u.getName(), String.valueOf(u.getLoginAttempted()),
                    String.valueOf(u.getLockTime()), String.valueOf(u.getChangePasswordTime()),
                    u.getStartTime(), u.getEndTime(), u.getIps(), String.valueOf(u.getUserStatus()),
                    String.valueOf(u.getUserSecretLevel()), String.valueOf(u.getLastLoginTime())));
            u.setNeedPersist(false);
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }
}
