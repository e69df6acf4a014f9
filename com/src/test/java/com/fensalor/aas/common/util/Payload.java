package com.fensalor.aas.common.util;

import java.io.Serializable;

/** A serializable value; the OSGi test also installs its class file as a bundle of its own. */
public class Payload implements Serializable {
    private static final long serialVersionUID = 1L;
    public String text;

    public boolean equals(Object o) {
        return o != null && o.getClass().getName().equals(getClass().getName()) && o.toString().equals(toString());
    }

    public int hashCode() {
        return String.valueOf(text).hashCode();
    }

    public String toString() {
        return "Payload:" + text;
    }
}
