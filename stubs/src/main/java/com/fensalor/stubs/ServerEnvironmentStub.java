package com.fensalor.stubs;

import java.io.File;

import org.jvnet.hk2.annotations.Service;

import com.fensalor.aas.api.admin.ServerEnvironment;

/**
 * STAND-IN for the server kernel's ServerEnvironment: the instance root is the folder that the
 * system property com.fensalor.aas.instanceRoot names, its config folder is config/ inside it.
 */
@Service
public class ServerEnvironmentStub implements ServerEnvironment {

    public File getInstanceRoot() {
        return new File(System.getProperty("com.fensalor.aas.instanceRoot"));
    }

    public File getConfigDirPath() {
        return new File(getInstanceRoot(), "config");
    }
}
