package com.sun.appserv.server.util;

import com.fensalor.aas.api.VersionInfo;

import javax.inject.Singleton;

import org.jvnet.hk2.annotations.Service;

/**
 * Impl of VersionInfo that delegates to the Version class.
 */
@Service @Singleton
public class VersionInfoImpl implements VersionInfo {
    /** 
     * Returns the abbreviated product name. 
     *
     * @return Abbreviated product name.
     */
    @Override
    public String getAbbreviatedProductName() {
        // Every getter forwards to Version and this class keeps no fields, so one shared singleton
        // serves all callers.
        return Version.getAbbrevProductName();
    }

    /** 
     * Returns the version prefix. 
     *
     * @return Version prefix.
     */
    @Override
    public String getVersionPrefix() {
        return Version.getVersionPrefix();
    }

    /**
     * Returns the project product major version.
     *
     * @return Project major version.
     */
    @Override
    public String getMajorVersion() {
        // The major and minor versions are returned as strings here.
        return Version.getMajorVersion();
    }

    /**
     * Returns the project product minor version.
     *
     * @return Project minor version.
     */
    @Override
    public String getMinorVersion() {
        return Version.getMinorVersion();
    }
}
