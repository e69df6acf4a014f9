package com.sun.enterprise.security.store;

import com.fensalor.aas.api.admin.PasswordAliasStore;

import org.jvnet.hk2.annotations.Contract;

/**
 * Domain scoped password alias store contract.
 */
@Contract
public interface DomainScopedPasswordAliasStore extends PasswordAliasStore {
}
