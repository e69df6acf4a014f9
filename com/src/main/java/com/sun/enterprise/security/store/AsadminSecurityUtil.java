package com.sun.enterprise.security.store;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * The admin keystore, which holds the aas-instance key pair. Its file is named by the system
 * property com.fensalor.aas.asadminKeystore, else it is config/asadminkeystore under the instance
 * root; its password, which is also the key's that JMXConnectUtil opens, is named by the system
 * property com.fensalor.aas.asadminKeystorePassword, else it is changeit.
 */
public class AsadminSecurityUtil {

    private static AsadminSecurityUtil instance;

    private final boolean commandLine;

    private AsadminSecurityUtil(boolean commandLine) {
        this.commandLine = commandLine;
    }

    /**
     * @param commandLine whether the caller is a command-line client; the keystore is the same
     */
    public static synchronized AsadminSecurityUtil getInstance(boolean commandLine) {
        if (instance == null || instance.commandLine != commandLine) {
            instance = new AsadminSecurityUtil(commandLine);
        }
        return instance;
    }

    static char[] getPassword() {
        return System.getProperty("com.fensalor.aas.asadminKeystorePassword", "changeit").toCharArray();
    }

    /** Loads the keystore from its file on each call, so a replaced file is seen. */
    public KeyStore getAsadminKeystore() throws KeyStoreException {
        String path = System.getProperty("com.fensalor.aas.asadminKeystore");
        File file = path != null ? new File(path)
                : new File(System.getProperty("com.fensalor.aas.instanceRoot"),
                        "config" + File.separator + "asadminkeystore");
        try {
            return KeyStore.getInstance(file, getPassword());
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException: the file does not exist
            throw new KeyStoreException("cannot load the admin keystore " + file, e);
        }
    }
}
