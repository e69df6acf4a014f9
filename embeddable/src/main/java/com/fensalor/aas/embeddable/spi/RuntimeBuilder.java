/*
 * Service-provider contract: handles tells whether a builder accepts the given bootstrap
 * properties, and build creates a FensalorRuntime from them.
 */
package com.fensalor.aas.embeddable.spi;

import com.fensalor.aas.embeddable.FensalorException;
import com.fensalor.aas.embeddable.FensalorRuntime;
import com.fensalor.aas.embeddable.BootstrapProperties;

public interface RuntimeBuilder {

    FensalorRuntime build(BootstrapProperties props) throws FensalorException;

    boolean handles(BootstrapProperties props);
}
