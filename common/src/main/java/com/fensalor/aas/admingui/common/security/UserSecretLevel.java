package com.fensalor.aas.admingui.common.security;

/**
 * Secret levels of admin users, lowest first.
 */
public enum UserSecretLevel {
    GENERAL("一般"), IMPORTANT("重要"), CORE("核心");

    private final String name;

    UserSecretLevel(String name) {
        this.name = name;
    }

    /** The label shown for the level. */
    public String getName() {
        return name;
    }
}
