/*
 * Holds one admin user's login-control state (failed attempts, lock and password timestamps,
 * allowed time window, IP patterns, status and secret level) and answers login checks against it.
 * Most setters for that state also raise needPersist so a caller can tell the object changed; the
 * setters for name, role, privilege, maxLoginAttempted and selected do not. setUserStatus drives
 * lockTime and loginAttempted from the chosen status, and isLockTimeUp, isRightTime, isRightIPS
 * and isUserPasswordExpired read those fields back. The two getAll methods build GUI option lists
 * for every enum value through reflection.
 */
package com.fensalor.aas.admingui.common.security;

import com.fensalor.aas.admingui.common.util.GuiUtil;

import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User {
    private int loginAttempted; // 校验登录密码失败次数
    private int maxLoginAttempted; // 最大允许登录失败次数
    private long lockTime; // 锁定时间
    private long changePasswordTime; // 修改密码时间
    private String name;
    private String startTime; // 开始时间
    private String endTime; // 结束时间
    private String ips;
    private UserStatus userStatus; // 用户状态
    private UserSecretLevel userSecretLevel; // 用户保密等级
    private long lastLoginTime; // 最后登录时间
    private String privilege; // true、false
    /**
     * Raised by the tracked setters below; no method in this class lowers it except a direct
     * setNeedPersist(false).
     */
    private boolean needPersist = false; // 控制登录失败、锁定等更新事件标记

    private boolean selected = false;
    private String role;
    /**
     * Shared formatter for the password date display, in the GUI locale's long date style. Both
     * formatters are used by one thread at a time.
     */
    private final static DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, GuiUtil.getLocale());
    /**
     * Fixed pattern that startTime and endTime must follow for isRightTime; a string in any other
     * form makes that check return false.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Milliseconds per minute, used to scale the restore period in isLockTimeUp.
     */
    private final static long oneMinute = 1000 * 60;

    public User(){
    }

    public User(String name){
        this.name = name;
    }

    public int getLoginAttempted() {
        return loginAttempted;
    }

    public void setLoginAttempted(int loginAttempted) {
        this.loginAttempted = loginAttempted;
        // The same guard appears in every tracked setter: these setters only ever raise the flag
        // and never lower it.
        if (!isNeedPersist()) {
            setNeedPersist(true);
        }
    }

    public UserSecretLevel getUserSecretLevel() {
        return userSecretLevel;
    }

    public void setUserSecretLevel(UserSecretLevel userSecretLevel) {
        this.userSecretLevel = userSecretLevel;
        if (!isNeedPersist()) {
            setNeedPersist(true);
        }
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public long getLockTime() {
        return lockTime;
    }

    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
        if (!isNeedPersist()) {
            setNeedPersist(true);
        }
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
        if (!isNeedPersist()) {
            setNeedPersist(true);
        }
    }

    public long getChangePasswordTime() {
        return changePasswordTime;
    }

    public void setChangePasswordTime(long changePasswordTime) {
        this.changePasswordTime = changePasswordTime;
        if (!isNeedPersist()) {
            setNeedPersist(true);
        }
    }

    public String getPasswordExpire(){
        synchronized (df) {
            // A zero timestamp means no recorded change, so it is shown as an empty string instead
            // of the epoch date.
            return changePasswordTime > 0 ? df.format(new Date(changePasswordTime)) : "";
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getStartTime() {
        // Null comes back as an empty string so the GUI always gets text; isRightTime treats empty
        // and null alike.
        return startTime == null ? "" : startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
        if (!isNeedPersist()) {
            setNeedPersist(true);
        }
    }

    public String getEndTime() {
        return endTime == null ? "" : endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        if (!isNeedPersist()) {
            setNeedPersist(true);
        }
    }

    public String getIps() {
        return ips == null ? "" : ips;
    }

    public void setIps(String ips) {
        this.ips = ips;
        if (!isNeedPersist()) {
            setNeedPersist(true);
        }
    }

    public int getMaxLoginAttempted() {
        return maxLoginAttempted;
    }

    public void setMaxLoginAttempted(int maxLoginAttempted) {
        this.maxLoginAttempted = maxLoginAttempted;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    /**
     * LOCKED stamps lockTime with the current time, which starts the isLockTimeUp countdown.
     * NORMAL clears both the attempt counter and the lock, and DISABLED leaves them as they are. A
     * null status is stored first and then throws NullPointerException at the equals call.
     */
    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
        if (userStatus.equals(UserStatus.LOCKED)) {
            setLockTime(System.currentTimeMillis());
        } else if (userStatus.equals(UserStatus.NORMAL)) {
            setLoginAttempted(0);
            setLockTime(0);
        }
        if (!isNeedPersist()) {
            setNeedPersist(true);
        }
    }

    /**
     * Missing or empty bounds fall back to fixed wide defaults, so a user with no window passes
     * for any current time between them. An unparseable bound prints the stack trace and the
     * method returns false.
     */
    public boolean isRightTime(){
        Date startDate= null, endDate = null, nowDate = null;
        boolean rightTime = false;
        String start = startTime;
        String end = endTime;
        try {
            if(start==null || start.isEmpty()){
                start = "2000-01-01 00:00:00";
            }
            if(end==null || end.isEmpty()){
                end = "2099-01-01 00:00:00";
            }

            synchronized (simpleDateFormat) {
                startDate=simpleDateFormat.parse(start);
                endDate=simpleDateFormat.parse(end);
                // The current time is formatted and parsed back so it loses its milliseconds and
                // compares at the same whole-second precision as the bounds.
                nowDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            }

            // Both ends are exclusive, so a current time equal to either bound, to the second,
            // fails the check.
            if(nowDate.after(startDate) && nowDate.before(endDate)){
                rightTime = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return rightTime;
    }

    /**
     * 判断remoteAddr是否在ips列表中，如果在列表中则返回true，否则返回false
     */
    public boolean isRightIPS(String remoteAddr){
        if(ips==null || ips.isEmpty()){
            return true;
        }
        // Entries are comma-separated patterns, and the first entry that matches allows the
        // address.
        String[] ipArrays = ips.split(",");
        for (String ip : ipArrays) {
            if (isRightIP(ip, remoteAddr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断remoteAddr是否在ip范围中，如果在范围中则返回true，否则返回false
     */
    private boolean isRightIP(String ip,String remoteAddr){
        // A whole-string match is tried first, so an entry identical to the address passes even if
        // it is not numeric.
        if(ip.equals(remoteAddr)){
            return true;
        }
        String[] individuals = ip.split("\\.");
        String[] remoteIndividuals = remoteAddr.split("\\.");
        String item, itemRemote;
        int index;
        // Only the pattern's segments are walked. A pattern with two segments therefore checks
        // just the first two segments of the address and ignores the rest.
        for(int i=0; i<individuals.length; i++){
            // A pattern with more segments than the address cannot match.
            if (i >= remoteIndividuals.length) {
                return false;
            }
            item = individuals[i].trim();
            itemRemote = remoteIndividuals[i].trim();
            try{
                /**范围匹配**/
                if((index = item.indexOf("-")) != -1){
                    String lowS = item.substring(0, index);
                    String highS = item.substring(index+1);
                    int lowI = Integer.parseInt(lowS);
                    int highI = Integer.parseInt(highS);
                    int remoteI = Integer.parseInt(itemRemote);
                    if (lowI <= remoteI && remoteI <= highI){
                        continue;
                    } else {
                        return false;
                    }
                }
                /**通配符匹配*/
                else if(item.equalsIgnoreCase("*") || GuiUtil.isEmpty(item)){
                    continue;
                }
                /**精确匹配*/
                else{
                    // Compared as integers, so a segment written 010 matches 10.
                    if(Integer.parseInt(item) == Integer.parseInt(itemRemote)){
                        continue;
                    }
                    return false;
                }
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断当前密码是否超过期限，如果超过期限则返回true，否则返回false
     */
    public boolean isUserPasswordExpired(){
        // changePasswordTime is read here as the moment the password stops being valid, and 0
        // means no limit is set.
        if(changePasswordTime!=0 && System.currentTimeMillis() > changePasswordTime){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: pwdRestoreMinute 30 gives 1,800,000 ms, so the lock is up once more than that has
     * passed since lockTime. With lockTime 0 the difference is the whole epoch offset, so the
     * result is true for any usual restore period.
     */
    public boolean isLockTimeUp(long pwdRestoreMinute){
        long current = System.currentTimeMillis();
        return current - getLockTime() > pwdRestoreMinute*oneMinute;
    }

    public boolean isNeedPersist() {
        return needPersist;
    }

    public void setNeedPersist(boolean needPersist) {
        this.needPersist = needPersist;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Loads the JSF Option class by name, using the thread's context class loader when one is set.
     * It builds one Option per status, with the enum constant as the value and its name as the
     * label. Any failure is printed, and the list built so far, possibly empty, is returned.
     */
    public List getAllUserStatus(){
        List optionList = new ArrayList();
        Class option = null;
        try {
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            if (contextClassLoader != null) {
                option = Class.forName("com.sun.webui.jsf.model.Option", false, contextClassLoader);
            } else {
                option = Class.forName("com.sun.webui.jsf.model.Option");
            }
            Constructor optConst = option.getConstructor(new Class[]{Object.class, String.class});
            for(UserStatus status : UserStatus.values()){
                optionList.add(optConst.newInstance(new Object[]{status, status.toString()}));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return optionList;
    }

    /**
     * Works like getAllUserStatus, but each label comes from the level's getName().
     */
    public List getAllUserSecretLevel(){
        List optionList = new ArrayList();
        Class option = null;
        try {
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            if (contextClassLoader != null) {
                option = Class.forName("com.sun.webui.jsf.model.Option", false, contextClassLoader);
            } else {
                option = Class.forName("com.sun.webui.jsf.model.Option");
            }

            Constructor optConst = option.getConstructor(new Class[]{Object.class, String.class});
            for(UserSecretLevel secretLevel : UserSecretLevel.values()){
                optionList.add(optConst.newInstance(new Object[]{secretLevel, secretLevel.getName()}));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return optionList;
    }

}
