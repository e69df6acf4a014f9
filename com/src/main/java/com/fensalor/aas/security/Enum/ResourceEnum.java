package com.fensalor.aas.security.Enum;

public enum ResourceEnum {

    COMMON_INDEX("首页","common_index","/index.jsf,/common/index.jsf,/common/commonTask.jsf,/common/domain/serverInstAdminPassword.jsf,/changePassword.jsf,/loginConflict.jsf,/secondValidation.jsf"),

    SYSADMIN_DOMAIN("域","sysadmin_domain","/common/domain/*"),

    SYSADMIN_MANAGEMENT_APP_SERVER("服务器","sysadmin_management_app_server","/common/managementAppServer/,/common/appServer/*,/common/monitor/*,/monitor/*,/full/batch/*,/certificateManagement/*,/common/logViewer/*"),


    SYSADMIN_CLUSTER("集群","sysadmin_cluster","/cluster/cluster/*,/cluster/shared/*,/cluster/loadBalancer/*,/cluster/cache/*"),

    SYSADMIN_STAND_ALONE("独立实例","sysadmin_stand_alone","/cluster/standalone/*,/cluster/shared/*"),

    SYSADMIN_NODE("节点","sysadmin_node","/cluster/node/*,/cluster/shared/*,/node/*"),

    SYSADMIN_APPLICATIONS("应用程序","sysadmin_applications","/full/apps/*,/common/applications/*,/jca/apps/*,/web/apps/*,/common/removeFrame.jsf,common/applications/resources/*"),

    SYSADMIN_LIFE_CYCLES("生命周期模块","sysadmin_life_cycles","/common/lifecycles/*"),

    SYSADMIN_MONITOR("监视数据","sysadmin_monitor","/common/allMonitorData/,/common/appServer/*,/common/monitor/*,/monitor/*,/full/batch/*,/certificateManagement/*,/common/logViewer/*"),

    SYSADMIN_TRANSACTION("事务管理","sysadmin_transaction","/common/transaction/*"),

    SYSADMIN_RESOURCE("资源","sysadmin_resource","/common/resourceNode/*,/jdbc/*,/jca/*,/shared-lib/*,/jms/*,/full/*,/concurrent/*,/common/removeFrame.jsf"),

    SYSADMIN_CONFIGURATION("配置","sysadmin_configuration","/common/configuration/*,/cluster/availability/*,/jca/*,/ejb/configuration/*,/ejb-lite/configuration/*,/cluster/configuration/*,/web/configuration/*,/common/javaConfig/*,/javaConfig/*,/jms/*,/common/monitor/*,/web/grizzly/*,/corba/*,/jts/*,/common/security/*,/common/security/auditModules/*,/common/security/jacc/*,/common/security/msgSecurity/*,/common/security/realms/*"),

    SECURITY_ALL("安全性","security_all","/common/security/management/*"),

    AUDITOR_LOGS("日志","auditor_logs","/common/logs/*");


    /**
     * Arguments arrive in alias, name, path order. The fields below are filled in that same order,
     * so a swapped argument silently puts a path into the alias.
     */
    private ResourceEnum(String resourceAlias, String resourceName, String resourcePath) {
        this.resourceAlias = resourceAlias;
        this.resourceName = resourceName;
        this.resourcePath = resourcePath;
    }

    private String resourceAlias;
    private String resourceName;
    private String resourcePath;

    public String getResourceAlias() {
        return resourceAlias;
    }

    /**
     * Enum constants are JVM-wide singletons, so any setter here changes the value every later
     * reader of that constant sees; no per-caller copy exists.
     */
    public void setResourceAlias(String resourceAlias) {
        this.resourceAlias = resourceAlias;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
}
