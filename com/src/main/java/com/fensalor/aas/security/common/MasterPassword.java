/*
 * Declares an HK2 service contract whose implementations supply the PasswordAdapter for the master
 * password, passing key-store, certificate, algorithm and I/O failures on to the caller.
 */
package com.fensalor.aas.security.common;

import com.sun.enterprise.security.store.PasswordAdapter;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.jvnet.hk2.annotations.Contract;

/**
 * Interface class to get the master password adapter.
 */
@Contract
public interface MasterPassword {

    PasswordAdapter getMasterPasswordAdapter() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException;
}
