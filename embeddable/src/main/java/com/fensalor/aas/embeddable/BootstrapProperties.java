/*
 * Wraps a java.util.Properties holding startup settings; the generic getters and setters pass
 * straight through to it, and the install-root setter also publishes its value JVM-wide.
 */
package com.fensalor.aas.embeddable;

import java.util.Properties;

public class BootstrapProperties {

    private Properties properties;

    public  BootstrapProperties() {
        this.properties = new Properties();
    }

    public BootstrapProperties(Properties props) {
        this.properties = props;
    }

    public Properties getProperties() {
        return this.properties;
    }

    public void setProperty(String propName, String value) {
        this.properties.setProperty(propName, value);
    }

    public String getProperty(String propName) {
        return this.properties.getProperty(propName);
    }

    /**
     * Writes the key into both this object's properties and the System properties, so code reading
     * the system property sees the root too; getInstallRoot reads only the instance copy.
     */
    public void setInstallRoot(String root) {
        this.properties.setProperty(INSTALL_ROOT_PROP_NAME, root);
        System.setProperty(INSTALL_ROOT_PROP_NAME, root);
    }

    public String getInstallRoot() {
        return this.properties.getProperty(INSTALL_ROOT_PROP_NAME);
    }

    private static final String INSTALL_ROOT_PROP_NAME = "com.fensalor.aas.installRoot";
}
