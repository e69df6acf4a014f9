/*
 * Records one administrative operation: the acting name and role, an address string, a timestamp,
 * an EventType constant and free text, and turns them into display text. The five-argument
 * constructor stores the arguments and stamps the current time. Everything else reads or replaces
 * fields with no checks. getTime formats the stored Date through one static formatter, locking it
 * for each call. getEventType passes the type to i18nEventType, a switch that picks a fixed
 * message key for each listed constant and asks GuiUtil.getCommonMessage for its text. No text is
 * stored, so each call to getEventType repeats the lookup.
 */
package com.fensalor.aas.admingui.common.security.operate;

import com.fensalor.aas.admingui.common.util.GuiUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>事件</b><br>
 *
 */
public class Event {
    /**
     * None of these fields is validated, and any of them may be null. getDesc and getTime
     * substitute empty strings; every other getter returns the stored value, null included.
     */
    private String name;
    /**
     * role is stored and read back as a plain string. Nothing in this class compares it with name,
     * looks it up, or checks it against any list of roles, so any value, empty included, is kept
     * exactly as passed.
     */
    private String role;
    /**
     * No parsing or normalizing happens, so a dotted address, a colon form or text that is no
     * address at all is returned unchanged by getIp. No other method of this class reads the
     * field.
     */
    private String ip;
    /**
     * Set only by the five-argument constructor and setDate. getDate hands out this same object,
     * and getTime is the only method here that turns it into text, so both follow any change made
     * to it.
     */
    private Date date;
    /**
     * Read in two ways: getType returns it as is, while getEventType passes it to i18nEventType.
     * That path needs a non-null value, because the switch there reads the constant directly.
     */
    private EventType type;
    /**
     * desc takes any text, with no length limit or trimming applied anywhere in this class, and is
     * the free-text part of the event that sits next to the type's display text.
     */
    private String desc;

    /**
     * One formatter instance is shared by every Event, used by one thread at a time. The pattern
     * gives a four-digit year, then
     * month, day, hour on the 24-hour clock, minutes and seconds, each zero-padded. For four-digit
     * years the text is always 19 characters long and sorts in time order as plain text. It uses
     * the JVM default locale and time zone as they were when this class was initialized.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Leaves every field null. getDesc and getTime cope with that by returning empty strings, but
     * getEventType throws until setType has been called.
     */
    public Event() {
    }


    /**
     * Arguments are stored as given, with no null or format checks, and ip is kept as an opaque
     * string.
     */
    public Event(String name, String role, String ip,
            EventType type, String desc) {
        // Each argument goes to its field one to one; nothing is trimmed, defaulted or checked
        // against another argument. Passing null for type builds the object without complaint, and
        // the failure shows up only later, when getEventType is called.
        this.name = name;
        this.role = role;
        this.ip = ip;
        // Storing the constant is all that happens here; its display text is not looked up until
        // getEventType runs, so a message lookup never runs while an Event is being constructed.
        this.type = type;
        this.desc = desc;

        // The timestamp is taken when the object is built, not when the recorded operation ran or
        // finished. Apart from setDate, this is the only place date is set.
        this.date = new Date();
    }


    /**
     * @return the name
     */
    public String getName() {
        // Plain accessor with no null handling, unlike getDesc and getTime. A caller that shows
        // the name must cope with null itself, for example on an Event built with the no-argument
        // constructor.
        return name;
    }


    /**
     * @param name the name to set
     */
    public void setName(String name) {
        // Replaces the name and touches nothing else. In particular the date is not refreshed, so
        // an Event changed this way still carries the time it was built or last given through
        // setDate.
        this.name = name;
    }


    /**
     * @return the role
     */
    public String getRole() {
        // Returns whatever the constructor or setRole last stored, null included, and does no
        // lookup or conversion of its own.
        return role;
    }


    /**
     * @param role the role to set
     */
    public void setRole(String role) {
        // Overwrites role with no check. A later getRole sees the new value at once, and no other
        // field or method here depends on role.
        this.role = role;
    }


    /**
     * @return the ip
     */
    public String getIp() {
        // Returned exactly as stored, with no formatting or lookup, so the text a view shows is
        // whatever the creator of the Event passed in.
        return ip;
    }


    /**
     * @param ip the ip to set
     */
    public void setIp(String ip) {
        // Any string is accepted, including one that is not an address. Replacing it has no effect
        // on the other fields.
        this.ip = ip;
    }

    /**
     * @return the date
     */
    public Date getDate() {
        // Returns the stored Date object itself. Changing it through the returned reference also
        // changes what getTime prints for this event.
        return date;
    }


    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        // The Date is kept by reference, not copied, so later changes to the caller's object show
        // up here. A null value makes getTime return the empty string.
        this.date = date;
    }


    /**
     * @return the type
     */
    public EventType getType() {
        // Returns the raw constant, which may be null. Use getEventType for display text.
        return type;
    }

    /**
     * @return the localized name of the type
     */
    public String getEventType() {
        // Delegates on every call, so the text is looked up each time rather than stored with the
        // event. A null type makes this throw.
        return i18nEventType(type);
    }


    /**
     * @param type the type to set
     */
    public void setType(EventType type) {
        // On an Event from the no-argument constructor, calling this with a non-null constant is
        // what makes getEventType return text instead of throwing. Passing null restores the
        // throwing case.
        this.type = type;
    }


    /**
     * @return the desc
     */
    public String getDesc() {
        // A null desc reads back as the empty string, so views can show it without a null check.
        // The field itself still holds null, since setDesc stores whatever it is given.
        return desc == null ? "" : desc;
    }


    /**
     * @param desc the desc to set
     */
    public void setDesc(String desc) {
        // Null may be stored. getDesc reports it as the empty string, so a caller reading back
        // cannot tell a null desc from an empty one.
        this.desc = desc;
    }


    /**
     * @return the formatted date
     */
    public String getTime() {
        // A null date formats as the empty string instead of throwing. This covers events from the
        // no-argument constructor and after setDate(null). The formatter is shared and not safe for
        // threads at once.
        synchronized (df) {
            // The null check sits inside the lock, so the formatter is used only while df is held.
            // The pattern turns a time of three seconds past five minutes after nine in the
            // evening into 21:05:03 for the clock part, and midnight into 00:00:00, never 24. The
            // date part comes first, separated by a single space.
            return date == null ? "" : df.format(date);
        }
    }


    /**
     * Maps each EventType constant to display text through a fixed message key. The keys are
     * spelled out rather than built from constant names, so renaming a constant leaves its key
     * unchanged. Nothing is cached here: each call performs one lookup through GuiUtil.
     */
    static String i18nEventType(EventType type) {
        // Starting from the empty string means this method never returns null for a non-null type,
        // even for constants the switch does not list.
        String rt = "";

        // The switch reads type directly, so a null type throws NullPointerException here instead
        // of returning the empty string. Events built with the no-argument constructor stay that
        // way until setType is called.
        switch (type) {
        // Cases come in SUCCESS/FAIL pairs, one pair per operation. Each key starts with
        // "operate." and must be kept exactly as the message resources spell it.
        case DEPLOY_SUCCESS:
            // Each case makes exactly one call to getCommonMessage, with a string literal. rt
            // therefore holds the text for this key once the case ends, and the break below leaves
            // the switch before any other case can run.
            rt = GuiUtil.getCommonMessage("operate.deploysuccess");
            // Without this break, DEPLOY_SUCCESS would fall into the DEPLOY_FAIL case, rt would be
            // overwritten with the fail text, and a successful deploy would read as a failed one.
            // Every case below ends with a break for the same reason.
            break;
        case DEPLOY_FAIL:
            // Within a pair the two keys share everything up to the final word, success or fail. A
            // new pair therefore needs two entries in the message resources, one for each case.
            rt = GuiUtil.getCommonMessage("operate.deployfail");
            break;
        case UNDEPLOY_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.undeploysuccess");
            break;
        case UNDEPLOY_FAIL:
            rt = GuiUtil.getCommonMessage("operate.undeployfail");
            break;

        case ADD_JDBC_CONNECTION_POOL_SUCCESS:
            // The key joins the constant's words in lower case with no separators: the underscores
            // of ADD_JDBC_CONNECTION_POOL_SUCCESS are dropped. Most of the cases up to the virtual
            // server ones follow this form.
            rt = GuiUtil.getCommonMessage("operate.addjdbcconnectionpoolsuccess");
            break;
        case ADD_JDBC_CONNECTION_POOL_FAIL:
            rt = GuiUtil.getCommonMessage("operate.addjdbcconnectionpoolfail");
            break;
        case DELETE_JDBC_CONNECTION_POOL_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletejdbcconnectionpoolsuccess");
            break;
        case DELETE_JDBC_CONNECTION_POOL_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletejdbcconnectionpoolfail");
            break;


        case ADD_JDBC_SOURCE_SUCCESS:
            // JDBC sources have their own add and delete pairs, separate from the connection pool
            // pairs above, so the two kinds of resource never share display text.
            rt = GuiUtil.getCommonMessage("operate.addjdbcsourcesuccess");
            break;
        case ADD_JDBC_SOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.addjdbcsourcefail");
            break;
        case DELETE_JDBC_SOURCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletejdbcsourcesuccess");
            break;
        case DELETE_JDBC_SOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletejdbcsourcefail");
            break;


        case UPDATE_DOMAIN_PROP_SUCCESS:
            // Domain property and deploy property updates use separate keys, so the two kinds of
            // update stay apart in the display text even when both succeed.
            rt = GuiUtil.getCommonMessage("operate.updatedomainpropsuccess");
            break;
        case UPDATE_DOMAIN_PROP_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updatedomainpropfail");
            break;
        case UPDATE_DEPLOY_PROP_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.updatedeploypropsuccess");
            break;
        case UPDATE_DEPLOY_PROP_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updatedeploypropfail");
            break;
        case UPDATE_USER_SUCCESS:
            // This key contains text that the constant name lacks, so searching the resources for
            // the constant name will not find it. The literal here is what the lookup uses.
            rt = GuiUtil.getCommonMessage("operate.updatedbusersuccess");
            break;
        case UPDATE_USER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updatedbuserfail");
            break;
        case UPDATE_ROLE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.updaterolesuccess");
            break;
        case UPDATE_ROLE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updaterolefail");
            break;
        case UPDATE_RESOURCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.updateresourcesuccess");
            break;
        case UPDATE_RESOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updateresourcefail");
            break;
        case CREATE_PWD_ALIAS_SUCCESS:
            // Again the wording of the key differs from the constant name. The string literal, not
            // the constant, decides which resource entry is shown.
            rt = GuiUtil.getCommonMessage("operate.createpwdaliasnamesuccess");
            break;
        case CREATE_PWD_ALIAS_FAIL:
            rt = GuiUtil.getCommonMessage("operate.createpwdaliasnamefail");
            break;
        case DELETE_PWD_ALIAS_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletepwdaliasnamesuccess");
            break;
        case DELETE_PWD_ALIAS_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletepwdaliasnamefail");
            break;
        case CREATE_BACKUP_SUCCESS:
            // Backups have only create and delete pairs here, four cases in all, each with its own
            // all-lower-case key.
            rt = GuiUtil.getCommonMessage("operate.createbackupsuccess");
            break;
        case CREATE_BACKUP_FAIL:
            rt = GuiUtil.getCommonMessage("operate.createbackupfail");
            break;
        case DELETE_BACKUP_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletebackupsuccess");
            break;
        case DELETE_BACKUP_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletebackupfail");
            break;
        case STOP_DOMAIN_SUCCESS:
            // For the domain this switch lists only stop and restart; restart follows a few lines
            // below, after a blank line.
            rt = GuiUtil.getCommonMessage("operate.stopdomainsuccess");
            break;
        case STOP_DOMAIN_FAIL:
            rt = GuiUtil.getCommonMessage("operate.stopdomainfail");
            break;

        case RESTART_DOMAIN_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.restartdomainsuccess");
            break;
        case RESTART_DOMAIN_FAIL:
            rt = GuiUtil.getCommonMessage("operate.restartdomainfail");
            break;

        case ROTATE_LOG_SUCCESS:
            // Log rotation is a single pair, so one operation gives exactly two possible texts,
            // one for each outcome.
            rt = GuiUtil.getCommonMessage("operate.rotatelogsuccess");
            break;
        case ROTATE_LOG_FAIL:
            rt = GuiUtil.getCommonMessage("operate.rotatelogfail");
            break;

        case RECOVER_TRANS_SUCCESS:
            // Recover and rollback are separate pairs with separate keys, so the text for one
            // never appears for the other.
            rt = GuiUtil.getCommonMessage("operate.recovertransactionssuccess");
            break;
        case RECOVER_TRANS_FAIL:
            rt = GuiUtil.getCommonMessage("operate.recovertransactionsfail");
            break;
        case ROLLBACK_TRANS_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.rollbacktransactionssuccess");
            break;
        case ROLLBACK_TRANS_FAIL:
            rt = GuiUtil.getCommonMessage("operate.rollbacktransactionsfail");
            break;
        case ENABLE_SECURE_SUCCESS:
            // Enabling and disabling are separate constants rather than one constant with a flag,
            // which gives four cases for this one setting, and four more for sources just below.
            rt = GuiUtil.getCommonMessage("operate.enablesecuresuccess");
            break;
        case ENABLE_SECURE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.enablesecurefail");
            break;
        case DISABLE_SECURE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.disablesecuresuccess");
            break;
        case DISABLE_SECURE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.disablesecurefail");
            break;
        case ENABLE_SOURCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.enablesourcesuccess");
            break;
        case ENABLE_SOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.enablesourcefail");
            break;
        case DISABLE_SOURCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.disablesourcesuccess");
            break;
        case DISABLE_SOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.disablesourcefail");
            break;
        case SAVE_PROP_SUCCESS:
            // SAVE_PROP, SAVE_SYSPROP and, further down, SAVE_SYSTEMPROPERTIES each have their own
            // key, so text meant for one of them never shows for another.
            rt = GuiUtil.getCommonMessage("operate.savepropsuccess");
            break;
        case SAVE_PROP_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savepropfail");
            break;

        case SAVE_SYSPROP_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.savesyspropsuccess");
            break;
        case SAVE_SYSPROP_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savesyspropfail");
            break;

        case SAVE_BATCH_RUNTIME_CONFIGURATION_SUCCESS:
            // The longest all-lower-case key of this group; it is still one literal passed whole
            // to the lookup.
            rt = GuiUtil.getCommonMessage("operate.savebatchruntimeconfigurationsuccess");
            break;
        case SAVE_BATCH_RUNTIME_CONFIGURATION_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savebatchruntimeconfigurationfail");
            break;
        case SAVE_CLUSTER_SUCCESS:
            // Cluster operations cover save, delete, update, start and stop, five pairs. The
            // instance cases below repeat that set and add restart, six pairs.
            rt = GuiUtil.getCommonMessage("operate.saveclustersuccess");
            break;
        case SAVE_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveclusterfail");
            break;
        case DELETE_CLUSTER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteclustersuccess");
            break;
        case DELETE_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteclusterfail");
            break;
        case UPDATE_CLUSTER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.updateclustersuccess");
            break;
        case UPDATE_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updateclusterfail");
            break;
        case START_CLUSTER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.startclustersuccess");
            break;
        case START_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.startclusterfail");
            break;
        case STOP_CLUSTER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.stopclustersuccess");
            break;
        case STOP_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.stopclusterfail");
            break;
        case SAVE_INSTANCE_SUCCESS:
            // Instance keys follow the same lower-case pattern as the cluster keys, with instance
            // in place of cluster.
            rt = GuiUtil.getCommonMessage("operate.saveinstancesuccess");
            break;
        case SAVE_INSTANCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveinstancefail");
            break;
        case DELETE_INSTANCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteinstancesuccess");
            break;
        case DELETE_INSTANCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteinstancefail");
            break;
        case UPDATE_INSTANCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.updateinstancesuccess");
            break;
        case UPDATE_INSTANCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updateinstancefail");
            break;
        case START_INSTANCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.startinstancesuccess");
            break;
        case START_INSTANCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.startinstancefail");
            break;
        case STOP_INSTANCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.stopinstancesuccess");
            break;
        case STOP_INSTANCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.stopinstancefail");
            break;
        case RESTART_INSTANCE_SUCCESS:
            // Restart is the pair that the instance group has and the cluster group lacks; an
            // event for restarting a cluster has no case of its own here.
            rt = GuiUtil.getCommonMessage("operate.restartinstancesuccess");
            break;
        case RESTART_INSTANCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.restartinstancefail");
            break;
        case CREATE_CACHE_CLUSTER_SUCCESS:
            // Keys from here on are written in mixed case. Keep their spelling, including case,
            // exactly as it appears in the message resources.
            rt = GuiUtil.getCommonMessage("operate.createCacheClusterSuccess");
            break;
        case CREATE_CACHE_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.createCacheClusterFail");
            break;
        case UPDATE_CACHE_CLUSTER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.updateCacheClusterSuccess");
            break;
        case UPDATE_CACHE_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updateCacheClusterFail");
            break;
        case DELETE_CACHE_CLUSTER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteCacheClusterSuccess");
            break;
        case DELETE_CACHE_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteCacheClusterFail");
            break;
        case START_CACHE_CLUSTER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.startCacheClusterSuccess");
            break;
        case START_CACHE_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.startCacheClusterFail");
            break;
        case STOP_CACHE_CLUSTER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.stopCacheClusterSuccess");
            break;
        case STOP_CACHE_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.stopCacheClusterFail");
            break;
        case CREATE_CACHE_INSTANCE_SUCCESS:
            // The cache instance group has create, delete, start and stop, but no update pair,
            // unlike the cache cluster group above, which has all five.
            rt = GuiUtil.getCommonMessage("operate.createCacheInstanceSuccess");
            break;
        case CREATE_CACHE_INSTANCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.createCacheInstanceFail");
            break;

        case DELETE_CACHE_INSTANCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteCacheInstanceSuccess");
            break;
        case DELETE_CACHE_INSTANCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteCacheInstanceFail");
            break;
        case START_CACHE_INSTANCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.startCacheInstanceSuccess");
            break;
        case START_CACHE_INSTANCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.startCacheInstanceFail");
            break;
        case STOP_CACHE_INSTANCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.stopCacheInstanceSuccess");
            break;
        case STOP_CACHE_INSTANCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.stopCacheInstanceFail");
            break;

        case START_LOADBALANCER_CLUSTER_SUCCESS:
            // The key contains letters that the constant name does not, so the constant name alone
            // does not give the resource entry. Keep the literal exactly as written, case
            // included.
            rt = GuiUtil.getCommonMessage("operate.startHALoadBalancerClusterSuccess");
            break;
        case START_LOADBALANCER_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.startHALoadBalancerClusterFail");
            break;
        case STOP_LOADBALANCER_CLUSTER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.stopHALoadBalancerClusterSuccess");
            break;
        case STOP_LOADBALANCER_CLUSTER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.stopHALoadBalancerClusterFail");
            break;
        case SAVE_BALANCER_SUCCESS:
            // Balancer cases cover save, delete, update, start, stop, restart and remove: seven
            // pairs. Delete and remove are separate pairs with different keys, so their texts can
            // differ.
            rt = GuiUtil.getCommonMessage("operate.savebalancersuccess");
            break;
        case SAVE_BALANCER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savebalancerfail");
            break;
        case DELETE_BALANCER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletebalancersuccess");
            break;
        case DELETE_BALANCER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletebalancerfail");
            break;
        case UPDATE_BALANCER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.updatebalancersuccess");
            break;
        case UPDATE_BALANCER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updatebalancerfail");
            break;
        case START_BALANCER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.startbalancersuccess");
            break;
        case START_BALANCER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.startbalancerfail");
            break;
        case STOP_BALANCER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.stopbalancersuccess");
            break;
        case STOP_BALANCER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.stopbalancerfail");
            break;
        case RESTART_BALANCER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.restartbalancersuccess");
            break;
        case RESTART_BALANCER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.restartbalancerfail");
            break;
        case REMOVE_BALANCER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.removebalancersuccess");
            break;
        case REMOVE_BALANCER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.removebalancerfail");
            break;

        case SAVE_NODE_SUCCESS:
            // Node cases cover save, delete, uninstall and update, four pairs, and go back to
            // all-lower-case keys.
            rt = GuiUtil.getCommonMessage("operate.savenodesuccess");
            break;
        case SAVE_NODE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savenodefail");
            break;
        case DELETE_NODE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletenodesuccess");
            break;
        case DELETE_NODE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletenodefail");
            break;
        case UNINSTALL_NODE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.uninstallnodesuccess");
            break;
        case UNINSTALL_NODE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.uninstallnodefail");
            break;
        case UPDATE_NODE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.updatenodesuccess");
            break;
        case UPDATE_NODE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updatenodefail");
            break;

        case SAVE_LIFECYCLE_MODULE_SUCCESS:
            // Lifecycle modules have only save and delete pairs, each key written as one
            // lower-case word ending in success or fail.
            rt = GuiUtil.getCommonMessage("operate.savelifecyclemodulesuccess");
            break;
        case SAVE_LIFECYCLE_MODULE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savelifecyclemodulefail");
            break;
        case DELETE_LIFECYCLE_MODULE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletelifecyclemodulesuccess");
            break;
        case DELETE_LIFECYCLE_MODULE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletelifecyclemodulefail");
            break;
        case UPDATE_TARGET_SUCCESS:
            // A single update pair for targets, with no save or delete counterpart in this switch.
            rt = GuiUtil.getCommonMessage("operate.updatetargetsuccess");
            break;
        case UPDATE_TARGET_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updatetargetfail");
            break;
        case SAVE_JVM_SUCCESS:
            // This key contains a word the constant does not, so the text for SAVE_JVM is stored
            // under the longer key shown here.
            rt = GuiUtil.getCommonMessage("operate.savejvmpropsuccess");
            break;
        case SAVE_JVM_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savejvmpropfail");
            break;
        case CREATE_PROFILER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.createprofilersuccess");
            break;
        case CREATE_PROFILER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.createprofilerfail");
            break;
        case DELETE_PROFILER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteprofilersuccess");
            break;
        case DELETE_PROFILER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteprofilerfail");
            break;
        case CREATE_LISTENER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.createlistenersuccess");
            break;
        case CREATE_LISTENER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.createlistenerfail");
            break;
        case UPDATE_LISTENER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.updatelistenersuccess");
            break;
        case UPDATE_LISTENER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updatelistenerfail");
            break;
        case DELETE_LISTENER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletelistenersuccess");
            break;
        case DELETE_LISTENER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletelistenerfail");
            break;
        case CREATE_JMS_HOST_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.createjmshostsuccess");
            break;
        case CREATE_JMS_HOST_FAIL:
            rt = GuiUtil.getCommonMessage("operate.createjmshostfail");
            break;
        case UPDATE_JMS_HOST_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.updatejmshostsuccess");
            break;
        case UPDATE_JMS_HOST_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updatejmshostfail");
            break;
        case DELETE_JMS_HOST_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletejmshostsuccess");
            break;
        case DELETE_JMS_HOST_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletejmshostfail");
            break;
        case SAVE_LOGGING_SUCCESS:
            // SAVE_LOGGING and SAVE_LOGGING_LEVEL are separate pairs with separate keys; changing
            // the level gives different text from saving the logging settings.
            rt = GuiUtil.getCommonMessage("operate.saveloggingsuccess");
            break;
        case SAVE_LOGGING_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveloggingfail");
            break;
        case SAVE_LOGGING_LEVEL_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.savelogginglevelsuccess");
            break;
        case SAVE_LOGGING_LEVEL_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savelogginglevelfail");
            break;
        case CREATE_VIRTUAL_SERVER_SUCCESS:
            // Virtual servers have create, update and delete pairs here. The on, off and disabled
            // states near the end of the switch are separate pairs again.
            rt = GuiUtil.getCommonMessage("operate.createvirtualserversuccess");
            break;
        case CREATE_VIRTUAL_SERVER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.createvirtualserverfail");
            break;
        case UPDATE_VIRTUAL_SERVER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.updatevirtualserversuccess");
            break;
        case UPDATE_VIRTUAL_SERVER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.updatevirtualserverfail");
            break;
        case DELETE_VIRTUAL_SERVER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletevirtualserversuccess");
            break;
        case DELETE_VIRTUAL_SERVER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletevirtualserverfail");
            break;

        // The dots inside these keys, as in "savecontext.service.success", are part of one key
        // string. The string is passed whole; this code does not split it or treat it as a nested
        // path.
        case SAVE_CONTEXT_SERVICE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.savecontext.service.success");
            break;
        case SAVE_CONTEXT_SERVICE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savecontext.service.fail");
            break;
        case DELETE_CONTEXT_SERVICE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletecontext.service.success");
            break;
        case DELETE_CONTEXT_SERVICE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletecontext.service.fail");
            break;

        case SAVE_MANAGED_THREAD_FACTORY_SUCCESS:
            // This key's stem is shorter than the constant name and is followed by the same
            // .service. segment as the context service keys. Searching for the literal finds the
            // resource entry where the constant name would not.
            rt = GuiUtil.getCommonMessage("operate.savemanagethread.service.success");
            break;
        case SAVE_MANAGED_THREAD_FACTORY_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savemanagethread.service.fail");
            break;
        case DELETE_MANAGED_THREAD_FACTORY_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletemanagethread.service.success");
            break;

        case DELETE_MANAGED_THREAD_FACTORY_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletemanagethread.service.fail");
            break;

        case SAVE_MANAGED_EXECUTOR_SERVICE_SUCCESS:
            // The executor service keys and the scheduled executor keys below differ only by the
            // extra word scheduled. Dropping it from one of those literals would show the plain
            // executor text instead.
            rt = GuiUtil.getCommonMessage("operate.savemanagedexecutor.service.success");
            break;

        case SAVE_MANAGED_EXECUTOR_SERVICE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savemanagedexecutor.service.fail");
            break;

        case DELETE_MANAGED_EXECUTOR_SERVICE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletemanagedexecutor.service.success");
            break;

        case DELETE_MANAGED_EXECUTOR_SERVICE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletemanagedexecutor.service.fail");
            break;

        case SAVE_MANAGED_SCHEDULED_EXECUTOR_SERVICE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.savemanagedscheduledexecutor.service.success");
            break;

        case SAVE_MANAGED_SCHEDULED_EXECUTOR_SERVICE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savemanagedscheduledexecutor.service.fail");
            break;

        case DELETE_MANAGED_SCHEDULED_EXECUTOR_SERVICE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletemanagedscheduledexecutor.service.success");
            break;

        case DELETE_MANAGED_SCHEDULED_EXECUTOR_SERVICE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletemanagedscheduledexecutor.service.fail");
            break;

        case SAVE_CONNECTOR_RESOURCE_SUCCESS:
            // Connector resource keys put .resource. between the stem and the outcome word, a
            // different middle segment from the .service. keys above.
            rt = GuiUtil.getCommonMessage("operate.saveconnector.resource.success");
            break;

        case SAVE_CONNECTOR_RESOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveconnector.resource.fail");
            break;

        case DELETE_CONNECTOR_RESOURCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteconnector.resource.success");
            break;

        case DELETE_CONNECTOR_RESOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteconnector.resource.fail");
            break;

        case SAVE_CONNECTOR_CONNECTION_POOL_SUCCESS:
            // From the connection pool pair on, the keys end in .success or .fail after a single
            // dot with no middle segment, down to the transaction service pair.
            rt = GuiUtil.getCommonMessage("operate.saveconnectorconnectionpool.success");
            break;

        case SAVE_CONNECTOR_CONNECTION_POOL_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveconnectorconnectionpool.fail");
            break;

        case DELETE_CONNECTOR_CONNECTION_POOL_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteconnectorconnectionpool.success");
            break;

        case DELETE_CONNECTOR_CONNECTION_POOL_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteconnectorconnectionpool.fail");
            break;

        case SAVE_ADMIN_OBJECT_RESOURCE_SUCCESS:
            // Admin object resources have save and delete pairs with dotted keys; each case still
            // makes just one lookup.
            rt = GuiUtil.getCommonMessage("operate.saveadminobjectresource.success");
            break;

        case SAVE_ADMIN_OBJECT_RESOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveadminobjectresource.fail");
            break;

        case DELETE_ADMIN_OBJECT_RESOURCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteadminobjectresource.success");
            break;

        case DELETE_ADMIN_OBJECT_RESOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteadminobjectresource.fail");
            break;

        case SAVE_WORK_SECURITY_MAP_SUCCESS:
            // Work security maps follow the same save and delete pattern with their own dotted
            // keys.
            rt = GuiUtil.getCommonMessage("operate.saveworksecuritymap.success");
            break;

        case SAVE_WORK_SECURITY_MAP_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveworksecuritymap.fail");
            break;

        case DELETE_WORK_SECURITY_MAP_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteworksecuritymap.success");
            break;

        case DELETE_WORK_SECURITY_MAP_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteworksecuritymap.fail");
            break;

        case SAVE_JMS_CON_FACTORY_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.savejmsconfactory.success");
            break;

        case SAVE_JMS_CON_FACTORY_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savejmsconfactory.fail");
            break;

        case DELETE_JMS_CON_FACTORY_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletejmsconfactory.success");
            break;

        case DELETE_JMS_CON_FACTORY_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletejmsconfactory.fail");
            break;

        case SAVE_CUSTOM_RESOURCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.savecustomresource.success");
            break;

        case SAVE_CUSTOM_RESOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savecustomresource.fail");
            break;

        case DELETE_CUSTOM_RESOURCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletecustomresource.success");
            break;

        case DELETE_CUSTOM_RESOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletecustomresource.fail");
            break;

        case SAVE_EXTERNAL_RESOURCE_SUCCESS:
            // The key holds a word the constant name does not, so a search by constant name misses
            // it; the literal is what the lookup receives.
            rt = GuiUtil.getCommonMessage("operate.saveexternaljndiresource.success");
            break;

        case SAVE_EXTERNAL_RESOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveexternaljndiresource.fail");
            break;

        case DELETE_EXTERNAL_RESOURCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteexternaljndiresource.success");
            break;

        case DELETE_EXTERNAL_RESOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteexternaljndiresource.fail");
            break;

        case SAVE_MAIL_RESOURCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.savemailresource.success");
            break;

        case SAVE_MAIL_RESOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savemailresource.fail");
            break;

        case DELETE_MAIL_RESOURCE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletemailresource.success");
            break;

        case DELETE_MAIL_RESOURCE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletemailresource.fail");
            break;

        case SAVE_RESOURCE_ADAPTER_CONFIG_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.saveresourceadapterconfig.success");
            break;

        case SAVE_RESOURCE_ADAPTER_CONFIG_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveresourceadapterconfig.fail");
            break;

        case DELETE_RESOURCE_ADAPTER_CONFIG_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteresourceadapterconfig.success");
            break;

        case DELETE_RESOURCE_ADAPTER_CONFIG_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteresourceadapterconfig.fail");
            break;

        case SAVE_NETWORK_LISTEN_SUCCESS:
            // Network listener save and delete pairs. The protocol pair below also has network in
            // its key, which its constant name lacks.
            rt = GuiUtil.getCommonMessage("operate.savenetworklisten.success");
            break;

        case SAVE_NETWORK_LISTEN_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savenetworklisten.fail");
            break;

        case DELETE_NETWORK_LISTEN_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletenetworklisten.success");
            break;

        case DELETE_NETWORK_LISTEN_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletenetworklisten.fail");
            break;

        case SAVE_PROTOCOL_SUCCESS:
            // Look up this entry by the literal: its key wording differs from the constant name.
            rt = GuiUtil.getCommonMessage("operate.savenetworkprotocol.success");
            break;

        case SAVE_PROTOCOL_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savenetworkprotocol.fail");
            break;

        case DELETE_PROTOCOL_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletenetworkprotocol.success");
            break;

        case DELETE_PROTOCOL_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletenetworkprotocol.fail");
            break;

        case SAVE_TRANSPORT_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.savetransport.success");
            break;

        case SAVE_TRANSPORT_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savetransport.fail");
            break;

        case DELETE_TRANSPORT_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletetransport.success");
            break;

        case DELETE_TRANSPORT_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletetransport.fail");
            break;

        case SAVE_ORB_SUCCESS:
            // Save and delete pairs with the shortest dotted keys in the switch; the shape is the
            // same as for the longer ones.
            rt = GuiUtil.getCommonMessage("operate.saveorb.success");
            break;

        case SAVE_ORB_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveorb.fail");
            break;

        case DELETE_ORB_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteorb.success");
            break;

        case DELETE_ORB_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteorb.fail");
            break;

        case SAVE_AUDITMOUDLE_SUCCESS:
            // The key wording differs from the constant name, so search the resources by this
            // literal. The delete pair below follows the same spelling.
            rt = GuiUtil.getCommonMessage("operate.saveauditmodule.success");
            break;

        case SAVE_AUDITMOUDLE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveauditmodule.fail");
            break;

        case DELETE_AUDITMOUDLE_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteauditmodule.success");
            break;

        case DELETE_AUDITMOUDLE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteauditmodule.fail");
            break;

        case SAVE_IIOP_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.saveiiop.success");
            break;

        case SAVE_IIOP_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveiiop.fail");
            break;

        case DELETE_IIOP_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteiiop.success");
            break;

        case DELETE_IIOP_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteiiop.fail");
            break;

        case SAVE_SECURITY_SUCCESS:
            // Security has only a save pair, with no delete. Message security, provider config,
            // system properties and transaction service below are save-only in the same way.
            rt = GuiUtil.getCommonMessage("operate.savesecurity.success");
            break;

        case SAVE_SECURITY_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savesecurity.fail");
            break;

        case SAVE_AUTHREALM_SUCCESS:
            // Auth realms, JACC providers and thread pools each have both save and delete pairs.
            rt = GuiUtil.getCommonMessage("operate.saveauthrealm.success");
            break;

        case SAVE_AUTHREALM_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveauthrealm.fail");
            break;

        case DELETE_AUTHREALM_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deleteauthrealm.success");
            break;

        case DELETE_AUTHREALM_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deleteauthrealm.fail");
            break;

        case SAVE_JACCPROVIDER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.savejaccprovider.success");
            break;

        case SAVE_JACCPROVIDER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savejaccprovider.fail");
            break;

        case DELETE_JACCPROVIDER_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletejaccprovider.success");
            break;

        case DELETE_JACCPROVIDER_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletejaccprovider.fail");
            break;

        case SAVE_MESSAGESECURITY_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.savemessagesecurity.success");
            break;

        case SAVE_MESSAGESECURITY_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savemessagesecurity.fail");
            break;

        case SAVE_PROVIDERCONFIG_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.saveproviderconfig.success");
            break;

        case SAVE_PROVIDERCONFIG_FAIL:
            rt = GuiUtil.getCommonMessage("operate.saveproviderconfig.fail");
            break;

        case SAVE_SYSTEMPROPERTIES_SUCCESS:
            // This system properties pair is separate from SAVE_SYSPROP above and uses the dotted
            // key form, so the two can show different text.
            rt = GuiUtil.getCommonMessage("operate.savesystemproperties.success");
            break;

        case SAVE_SYSTEMPROPERTIES_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savesystemproperties.fail");
            break;

        case SAVE_THREADPOOLS_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.savethreadpools.success");
            break;

        case SAVE_THREADPOOLS_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savethreadpools.fail");
            break;

        case DELETE_THREADPOOLS_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.deletethreadpools.success");
            break;

        case DELETE_THREADPOOLS_FAIL:
            rt = GuiUtil.getCommonMessage("operate.deletethreadpools.fail");
            break;

        case SAVE_TRANSACTIONSERVICE_SUCCESS:
            // The last of the dotted keys; the pairs below go back to undotted keys.
            rt = GuiUtil.getCommonMessage("operate.savetransactionservice.success");
            break;

        case SAVE_TRANSACTIONSERVICE_FAIL:
            rt = GuiUtil.getCommonMessage("operate.savetransactionservice.fail");
            break;

        case STOP_LONGTHREAD_SUCESS:
            // STOP_LONGTHREAD_SUCESS pairs with STOP_LONGTHREAD_FAIL. Its key uses the undotted
            // lower-case form and ends in success.
            rt = GuiUtil.getCommonMessage("operate.stoplongthreadsuccess");
            break;

        case STOP_LONGTHREAD_FAIL:
            rt = GuiUtil.getCommonMessage("operate.stoplongthreadfail");
            break;

        // On, off and disabled are three separate states, each with its own pair, so the recorded
        // text tells them apart. These keys are mixed case, like the cache cluster ones.
        case SET_VIRTUAL_SERVER_ON_SUCCESS:
            rt = GuiUtil.getCommonMessage("operate.setVirtualServerOnSuccess");
            break;

        case SET_VIRTUAL_SERVER_ON_FAIL:
            rt = GuiUtil.getCommonMessage("operate.setVirtualServerOnFail");
            break;

        case SET_VIRTUAL_SERVER_OFF_SUCCESS:
            // Turning a virtual server off is its own pair, separate from setting it disabled two
            // cases below.
            rt = GuiUtil.getCommonMessage("operate.setVirtualServerOffSuccess");
            break;

        case SET_VIRTUAL_SERVER_OFF_FAIL:
            rt = GuiUtil.getCommonMessage("operate.setVirtualServerOffFail");
            break;

        case SET_VIRTUAL_SERVER_DISABLED_SUCCESS:
            // The disabled state ends the list of named cases. Any other constant goes to default
            // and yields the empty string.
            rt = GuiUtil.getCommonMessage("operate.setVirtualServerDisabledSuccess");
            break;

        case SET_VIRTUAL_SERVER_DISABLED_FAIL:
            rt = GuiUtil.getCommonMessage("operate.setVirtualServerDisabledFail");
            break;

        // Any EventType constant without its own case lands here and leaves rt as the empty
        // string. A constant added to the enum therefore shows up blank until a case and a message
        // key are added above.
        default:
            // On this path GuiUtil is not called at all, so an unlisted constant costs no lookup
            // and yields no error.
            break;
        }

        // rt holds either the text from the one lookup that ran or the empty string set before the
        // switch. The text is returned as it came back, with no trimming or further check here.
        return rt;
    }

}
