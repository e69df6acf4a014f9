/*
 * Checked exception used across the embedding API; its constructors take a message, a cause or
 * both and pass them to Exception.
 */
package com.fensalor.aas.embeddable;

public class FensalorException extends Exception {

    public FensalorException(String message, Throwable cause) {
        super(message, cause);
    }

    public FensalorException(Throwable e) {
        super(e);
    }

    public FensalorException(String message) {
        super(message);
    }
}
