package com.fensalor.aas.admingui.common.util;

/**
 * Whether a name is a target of a kind, asked of the admin REST server of the session.
 */
public class TargetUtil {

    public static boolean isCacheCluster(String name) {
        return exists("/cache-clusters/cache-cluster", name);
    }

    public static boolean isCacheInstance(String name) {
        return exists("/cache-instances/cache-instance", name);
    }

    public static boolean isHALoadBalancerCluster(String name) {
        return exists("/lbs/load-balancer-clusters/load-balancer-cluster", name);
    }

    public static boolean isHALoadBalancerInstance(String name) {
        return exists("/lbs/keepalived-instances/keepalived-instance", name);
    }

    /** A null or empty name is no target. */
    private static boolean exists(String collection, String name) {
        return !GuiUtil.isEmpty(name)
                && RestUtil.doesProxyExist(RestUtil.appendEncodedSegment(GuiUtil.getSessionValue("REST_URL") + collection, name));
    }
}
