package com.fensalor.aas.api;

/**
 * The report of an admin command.
 */
public abstract class ActionReport {

    /** How a command ended. */
    public enum ExitCode {
        SUCCESS, WARNING, FAILURE
    }
}
