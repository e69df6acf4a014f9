package com.fensalor.aas.api;

import org.jvnet.hk2.annotations.Contract;

/**
 * The product's name and version, as services find it in the habitat.
 */
@Contract
public interface VersionInfo {

    String getAbbreviatedProductName();

    String getVersionPrefix();

    String getMajorVersion();

    String getMinorVersion();
}
