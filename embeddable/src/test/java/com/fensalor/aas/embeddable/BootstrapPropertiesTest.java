/*
 * Checks that setInstallRoot both stores the path for getInstallRoot and sets the installRoot
 * system property, a JVM-wide effect seen by anything else in the same run.
 */
package com.fensalor.aas.embeddable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BootstrapPropertiesTest {
    @Test
    void installRootIsSetAsPropertyAndSystemProperty() {
        BootstrapProperties props = new BootstrapProperties();
        props.setInstallRoot("/opt/fensalor");
        assertEquals("/opt/fensalor", props.getInstallRoot());
        assertEquals("/opt/fensalor", System.getProperty("com.fensalor.aas.installRoot"));
    }
}
