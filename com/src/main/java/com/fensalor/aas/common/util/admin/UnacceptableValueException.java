/*
 * Unchecked exception carrying only a message, for rejected admin property values.
 */
package com.fensalor.aas.common.util.admin;

/**
 * 管理プロパティ値が不正な値へ設定しようとした場合に発行されるべき例外です。
 */
public class UnacceptableValueException extends RuntimeException {

    public UnacceptableValueException(String msg) {
        super(msg);
    }
}
