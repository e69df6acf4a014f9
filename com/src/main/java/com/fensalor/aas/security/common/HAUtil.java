package com.fensalor.aas.security.common;

import org.jvnet.hk2.annotations.Contract;

/**
 * Utility class for HA.
 */
@Contract
public interface HAUtil {
    
    /**
     * Get the name of current cluster
     * 
     * @return current cluster name
     */
    String getClusterName();

    /**
     * Get the name of current instance
     * 
     * @return current instance name
     */
    String getInstanceName();

    /**
     * Whether or not HA is enabled
     * 
     * @return true if HA is enabled
     */
    boolean isHAEnabled();
}
