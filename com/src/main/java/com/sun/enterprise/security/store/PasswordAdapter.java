package com.sun.enterprise.security.store;

/**
 * Access to the passwords kept in the master-password protected store.
 */
public class PasswordAdapter {
}
