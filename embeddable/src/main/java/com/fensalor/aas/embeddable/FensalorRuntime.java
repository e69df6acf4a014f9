package com.fensalor.aas.embeddable;

/**
 * The runtime that a {@link com.fensalor.aas.embeddable.spi.RuntimeBuilder} builds from the
 * bootstrap properties.
 */
public abstract class FensalorRuntime {
}
