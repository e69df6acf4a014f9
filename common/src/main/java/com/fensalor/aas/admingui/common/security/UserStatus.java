/*
 * Account states for User: LOCKED stamps a lock time, and NORMAL clears it.
 */
package com.fensalor.aas.admingui.common.security;

public enum UserStatus{
    NORMAL,LOCKED,DISABLED;
}
