package com.fensalor.aas.util.threads;

/**
 * An exception thrown when a threadpool thread recycles itself.
*/
public class StopPooledThreadException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so a pooled thread can throw it from run() without declaring it.
     */
    public StopPooledThreadException(String msg) {
        super(msg);
    }
}
