/*
 * Holds a user's filter choices for events by role, event type, name and date range, alongside
 * option lists shared by all instances. A static block fills the role names from the role service
 * and pairs each event type with a display label, once per class load.
 */
package com.fensalor.aas.admingui.common.security.operate;

import com.fensalor.aas.security.entity.DBRole;
import com.fensalor.aas.security.service.impl.DBRoleServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperateBean {


    /**
     * Default role options, used when the role service returns null or no roles. The leading empty
     * entry stands for no role chosen.
     */
    private static String[] systemRoles = new String[]{"", "sysadmin", "security", "auditor"};

    /**
     * eventTypes and eventTypeLabels are parallel: the label at index i belongs to the type at
     * index i.
     */
    private static List<EventType> eventTypes = new ArrayList<>();
    private static List<String> eventTypeLabels = new ArrayList<>();

    private String selectedRole;

    private EventType selectedEventType;

    private String name;

    private Date startDate;

    private Date endDate;

    static {
        // 获取系统角色
        DBRoleServiceImpl dbRoleService = new DBRoleServiceImpl();
        List<DBRole> dbRoleList = dbRoleService.findAllRole();
        if (dbRoleList != null && dbRoleList.size() > 0) {
            List<String> roleList = new ArrayList<>();
            // The empty first entry keeps the same no-selection slot as the defaults.
            roleList.add("");
            for (DBRole dbRole : dbRoleList) {
                roleList.add(dbRole.getRoleName());
            }
            systemRoles = roleList.toArray(new String[0]);
        }

        for (EventType eventType : EventType.values()) {
            eventTypes.add(eventType);
            if(eventType == EventType.ALL){
                // ALL gets an empty label instead of a translated one.
                eventTypeLabels.add("");
            } else {
                eventTypeLabels.add(Event.i18nEventType(eventType));
            }
        }
    }

    public String[] getSystemRoles() {
        return systemRoles;
    }

    public String getSelectedRole() {
        return selectedRole;
    }

    public void setSelectedRole(String selectedRole) {
        this.selectedRole = selectedRole;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<EventType> getEventTypes() {
        return eventTypes;
    }

    public List<String> getEventTypeLabels() {
        return eventTypeLabels;
    }

    public EventType getSelectedEventType() {
        return selectedEventType;
    }

    public void setSelectedEventType(EventType selectedEventType) {
        this.selectedEventType = selectedEventType;
    }

}
