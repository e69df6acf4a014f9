/*
 * HK2 contract for handling an Event, making immediate and timed backups, and reading events back
 * as a stream.
 */
package com.fensalor.aas.admingui.common.security.operate;

import java.io.IOException;
import java.util.stream.Stream;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface Operator {

    public void operate(Event event);

    public void backup() throws IOException;

    public void timingBackup() throws IOException;

    public Stream<Event> getStream() throws IOException;
}
