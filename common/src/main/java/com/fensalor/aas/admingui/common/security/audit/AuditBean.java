/*
 * Holds the selections of an audit search (role, event type, name and a start and end date)
 * together with the choice lists that every instance shares. The role choices and the event type
 * choices with their labels are built once, when the class loads, and the getters hand out those
 * shared objects themselves.
 */
package com.fensalor.aas.admingui.common.security.audit;

import com.fensalor.aas.security.entity.DBRole;
import com.fensalor.aas.security.service.impl.DBRoleServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditBean {
    /**
     * Default role choices, kept only when the database query returns null or no roles. The
     * leading empty string is a blank choice.
     */
    private static String[] systemRoles = {"", "sysadmin", "security", "auditor"};
    /**
     * Parallel to eventTypeLabels: the label at index i belongs to the type at index i, so entries
     * must be added to both lists in the same order.
     */
    private static List<EventType> eventTypes = new ArrayList<>();
    private static List<String> eventTypeLabels = new ArrayList<>();

    private String selectedRole;
    private EventType selectedEventType;

    private String name;
    private Date startDate;
    private Date endDate;

    static {
        // The query runs during class initialization, so an exception thrown here makes the class
        // fail to load with ExceptionInInitializerError, and roles added later appear only after a
        // reload.
        DBRoleServiceImpl dbRoleService = new DBRoleServiceImpl();
        List<DBRole> dbRoleList = dbRoleService.findAllRole();
        // For a non-empty result the array becomes a blank first entry followed by the role names,
        // in the order the service returned them.
        if (dbRoleList != null && dbRoleList.size() > 0) {
            List<String> roleList = new ArrayList<String>();
            roleList.add("");
            for (DBRole dbRole : dbRoleList) {
                roleList.add(dbRole.getRoleName());
            }
            systemRoles = roleList.toArray(new String[0]);
        }

        eventTypes.add(EventType.ALL);
        eventTypes.add(EventType.LOGIN_SUCCESS);
        eventTypes.add(EventType.LOGIN_FAIL);
        eventTypes.add(EventType.LOGOUT);

        eventTypes.add(EventType.ADD_USER_SUCCESS);
        eventTypes.add(EventType.ADD_USER_FAIL);
        eventTypes.add(EventType.DELETE_USER_SUCCESS);
        eventTypes.add(EventType.DELETE_USER_FAIL);

        /* blank label for EventType.ALL */
        eventTypeLabels.add("");

        // Labels are resolved through Event's bundle when this class loads, so their language is
        // fixed from then on.
        eventTypeLabels.add(Event.i18nEventType(EventType.LOGIN_SUCCESS));
        eventTypeLabels.add(Event.i18nEventType(EventType.LOGIN_FAIL));
        eventTypeLabels.add(Event.i18nEventType(EventType.LOGOUT));

        eventTypeLabels.add(Event.i18nEventType(EventType.ADD_USER_SUCCESS));
        eventTypeLabels.add(Event.i18nEventType(EventType.ADD_USER_FAIL));
        eventTypeLabels.add(Event.i18nEventType(EventType.DELETE_USER_SUCCESS));
        eventTypeLabels.add(Event.i18nEventType(EventType.DELETE_USER_FAIL));
    }

    /**
     * Returns the shared static array itself, so a change made by any caller is seen by all
     * instances.
     */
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

    public void setStartDate (Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate () {
        return endDate;
    }

    public void setEndDate (Date endDate) {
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
