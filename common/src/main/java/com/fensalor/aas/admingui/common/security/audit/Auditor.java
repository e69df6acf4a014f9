package com.fensalor.aas.admingui.common.security.audit;

import java.io.IOException;
import java.util.stream.Stream;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface Auditor {

    /**
     * Record one event in the audit log.
     * @param event
     */
    void audit(Event event);

    /**
     * backup audit log.
     *
     * @throws IOException
     */
    void backup() throws IOException;

    /**
     * timing backup audit log.
     *
     * @throws IOException
     */
    void timingBackup() throws IOException;

    /**
     * delete timing backup audit log.
     */
    void deleteBackup();

    /**
     * Get the audit stream sorted by time increasing order.
     * @return stream
     * @throws IOException if fail to open audit log file.
     */
    Stream<Event> getStream() throws IOException;
}
