/*
 * Contract for two backup jobs: a shared-directory one and a protocol one.
 */
package com.fensalor.aas.admingui.common.security.backup;

public interface TimingBackup {

    public void shareDirectoryBackup() throws Exception;

    public void protocolBackup() throws Exception;

}
