/*
 * Contract for deploying an archive given as a URI, File or InputStream, each with extra string
 * parameters and returning a String, for undeploying by application name, and for listing the
 * names of deployed applications. Every operation can throw FensalorException.
 */
package com.fensalor.aas.embeddable;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;

/**
 * Provides API for deploying/undeploying applications to Fensalor
 * application server.
 *
 */
public interface Deployer {

    String deploy(URI archive, String... params) throws FensalorException;

    String deploy(File archive, String... params) throws FensalorException;

    String deploy(InputStream archive, String... params) throws FensalorException;

    void undeploy(String appName, String... params) throws FensalorException;

    Collection<String> getDeployedApplications() throws FensalorException;
}
