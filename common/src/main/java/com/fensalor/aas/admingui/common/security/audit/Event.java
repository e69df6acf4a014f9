/*
 * Represents one audit record: user name, role, client ip, timestamp, event type and description.
 * The display getters turn a null role or description into an empty string, format the date, and
 * localize the type through a resource bundle loaded once with GuiUtil's locale.
 * AuditorImpl.getStream fills an instance through the setters from a stored line, while the
 * five-argument constructor stamps the current time. i18nEventType also supplies the labels of
 * AuditBean's choice list.
 */
package com.fensalor.aas.admingui.common.security.audit;

import com.fensalor.aas.admingui.common.util.GuiUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

public class Event {

    private String name;
    /** 角色。 */
    private String role;
    /** 客户端ip。 */
    private String ip;
    /** 事件日期时间。 */
    private Date date;

    /** 操作事件类型。 */
    private EventType type;

    /** 描述。 */
    private String desc;

    /**
     * Shared by all instances, which is why getTime synchronizes on it.
     */
    private final static DateFormat df = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Loaded when the class loads, so the locale is fixed from then on. A missing bundle makes
     * class loading fail.
     */
    private final static ResourceBundle bundle = ResourceBundle.getBundle(
            "com.fensalor.aas.common.admingui.Strings", GuiUtil.getLocale());

    public Event() {
    }

    /**
     * The date is the moment of construction, not the moment the event is written.
     */
    public Event(String name, String role, String ip, EventType type, String desc) {
        this.name = name;
        this.role = role;
        this.ip = ip;
        this.type = type;
        this.desc = desc;
        this.date = new Date();
    }

    /**
     * Unlike getRole and getDesc, this returns null unchanged; getIp does the same.
     */
    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public Date getDate() {
        return date;
    }

    public String getTime() {
        // A null date shows as an empty string. The formatter is shared and not safe for threads
        // at once.
        synchronized (df) {
            return date == null ? "" : df.format(date);
        }
    }

    public EventType getType() {
        return type;
    }

    public String getEventType() {
         return i18nEventType(type);
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRole() {
        return role == null ? "" : role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * CHANGE_PASSWORD and ALL have no case and yield an empty string. A null type throws
     * NullPointerException at the switch, and a key missing from the bundle throws
     * MissingResourceException.
     */
    static String i18nEventType(EventType type) {
        String rt = "";
        switch (type) {
            case LOGIN_SUCCESS:
                rt = bundle.getString("audit.loginsuccess");
                break;
            case LOGIN_FAIL:
                rt = bundle.getString("audit.loginfailed");
                break;
            case LOGOUT:
                rt = bundle.getString("audit.logout");
                break;
            case ADD_USER_SUCCESS:
                rt = bundle.getString("audit.addusersuccess");
                break;
            case ADD_USER_FAIL:
                rt = bundle.getString("audit.adduserfail");
                break;
            case DELETE_USER_SUCCESS:
                rt = bundle.getString("audit.deleteusersuccess");
                break;
            case DELETE_USER_FAIL:
                rt = bundle.getString("audit.deleteuserfail");
                break;
            case ADD_ROLE_SUCCESS:
                rt = bundle.getString("audit.addrolesuccess");
                break;
            case ADD_ROLE_FAIL:
                rt = bundle.getString("audit.addrolefail");
                break;
            case DELETE_ROLE_SUCCESS:
                rt = bundle.getString("audit.deleterolesuccess");
                break;
            case DELETE_ROLE_FAIL:
                rt = bundle.getString("audit.deleterolefail");
                break;
            case ADD_RESOURCE_SUCCESS:
                rt = bundle.getString("audit.addresourcesuccess");
                break;
            case ADD_RESOURCE_FAIL:
                rt = bundle.getString("audit.addresourcefail");
                break;
            case DELETE_RESOURCE_SUCCESS:
                rt = bundle.getString("audit.deleteresourcesuccess");
                break;
            case DELETE_RESOURCE_FAIL:
                rt = bundle.getString("audit.deleteresourcefail");
                break;
        }
        return rt;
    }
}
