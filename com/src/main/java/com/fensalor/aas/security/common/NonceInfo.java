package com.fensalor.aas.security.common;

/**
 * What the digest realm's nonce cache keeps for a client nonce.
 */
public class NonceInfo {
}
