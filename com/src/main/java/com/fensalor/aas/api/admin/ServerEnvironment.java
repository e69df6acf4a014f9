package com.fensalor.aas.api.admin;

import java.io.File;

import org.jvnet.hk2.annotations.Contract;

/**
 * Where the running server instance keeps its files. The server's kernel provides it.
 */
@Contract
public interface ServerEnvironment {

    /** The instance's config folder. */
    File getConfigDirPath();

    /** The instance's root folder. */
    File getInstanceRoot();
}
