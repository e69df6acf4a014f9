package com.fensalor.aas.security.common;

import java.util.Map;

import org.jvnet.hk2.annotations.Contract;

/**
 * Interface for DigestAuthRealm CNonce cache.
 */
@Contract
public interface CNonceCache extends Map<String, NonceInfo> {
    
    /**
     * @param cnonceCacheSize the cnonceCacheSize to set
     */
    void setCnonceCacheSize(long cnonceCacheSize);

    /**
     * @param nonceValidity the nonceValidity to set
     */
    void setNonceValidity(long nonceValidity);

    /**
     * @return the cnonceCacheSize
     */
    long getCnonceCacheSize();

    /**
     * @return the nonceValidity
     */
    long getNonceValidity();

    /**
     * Initialize the nonce cache,and start cache cleaner.
     * 
     * @param cnonceCacheSize
     * @param realm
     * @param nonceValidity
     * @param cleanerProperties
     */
    void init(long cnonceCacheSize, String realm, long nonceValidity, Map<String,String> cleanerProperties);

    /**
     * Destory the nonce cache,and stop cache cleaner.
     */
    void destroy();
}
