package com.sun.enterprise.security;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.hk2.utilities.ServiceLocatorUtilities;

/**
 * The habitat of the security services: an HK2 locator filled, once, from the service
 * descriptors (META-INF/hk2-locator/default) on the class path.
 */
public class SecurityServicesUtil {

    private static final SecurityServicesUtil instance = new SecurityServicesUtil();

    private ServiceLocator habitat;

    public static SecurityServicesUtil getInstance() {
        return instance;
    }

    public synchronized ServiceLocator getHabitat() {
        if (habitat == null) {
            habitat = ServiceLocatorUtilities.createAndPopulateServiceLocator();
        }
        return habitat;
    }
}
