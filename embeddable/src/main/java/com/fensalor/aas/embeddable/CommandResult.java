/*
 * Describes a finished command as an exit status, its output text and any throwable behind a
 * failure.
 */
package com.fensalor.aas.embeddable;

public interface CommandResult {

    public ExitStatus getExitStatus();

    public String getOutput();

    public Throwable getFailureCause();
    
    public enum ExitStatus {
        SUCCESS,
        WARNING,
        FAILURE;
    }
}
