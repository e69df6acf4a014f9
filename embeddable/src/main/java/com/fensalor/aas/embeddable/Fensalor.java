/*
 * Contract for an embedded server instance: start, stop and dispose for its lifecycle, a status
 * query, service lookup by interface with or without a name, and access to its Deployer and
 * CommandRunner.
 */
package com.fensalor.aas.embeddable;

public interface Fensalor {

    void start() throws FensalorException;

    void stop() throws FensalorException;

    void dispose() throws FensalorException;

    Status getStatus() throws FensalorException;

    <T> T getService(Class<T> serviceInterface) throws FensalorException;

    <T> T getService(Class<T> serviceInterface, String serviceName) throws FensalorException;

    Deployer getDeployer() throws FensalorException;
    CommandRunner getCommandRunner() throws FensalorException;

    /**
     * States that getStatus can report over the instance's life.
     */
    enum Status {
        INIT, STARTING, STARTED, STOPPING, STOPPED, DISPOSED
    }
}
