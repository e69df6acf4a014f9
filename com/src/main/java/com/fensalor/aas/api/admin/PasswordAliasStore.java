package com.fensalor.aas.api.admin;

/**
 * A store of passwords kept under aliases.
 */
public interface PasswordAliasStore {
}
