/*
 * Carries MiniXmlParser's failure to read a domain.xml, keeping its cause.
 */
package com.sun.enterprise.universal.xml;

public class MiniXmlParserException extends Exception {

    public MiniXmlParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
