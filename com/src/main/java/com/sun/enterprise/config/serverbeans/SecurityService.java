package com.sun.enterprise.config.serverbeans;

import java.util.List;

import org.jvnet.hk2.annotations.Contract;
import org.jvnet.hk2.config.types.Property;

/**
 * The configured security service of the domain. The server's configuration system provides it.
 */
@Contract
public interface SecurityService {

    /** The security service's name/value properties. */
    List<Property> getProperty();
}
