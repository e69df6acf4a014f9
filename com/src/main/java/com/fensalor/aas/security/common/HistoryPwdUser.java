package com.fensalor.aas.security.common;

/**
 * A user's entry in the password history that JSONFileUtil keeps.
 */
public class HistoryPwdUser {
}
