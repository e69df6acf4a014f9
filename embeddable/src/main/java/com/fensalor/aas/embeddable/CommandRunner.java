/*
 * Contract for running a named command with string parameters into a CommandResult, with a terse
 * switch.
 */
package com.fensalor.aas.embeddable;

public interface CommandRunner {

    CommandResult run(String commandName, String... params);

    void setTerse(boolean terse);
}
