/*
 * Defines an HK2 contract for admin authentication callbacks that extends the JAAS Callback
 * marker, with three sub-interfaces: one supplies a Subject, one reports a validity flag, and one
 * receives the request as an untyped Object.
 */
package com.fensalor.aas.common.util.admin;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;

import org.jvnet.hk2.annotations.Contract;

/**
 * 管理用認証コールバックを表現します。
 */
@Contract
public interface AdminAuthCallback extends Callback {

    /**
     * 管理用認証にて Subject を取得するためのコールバックです。
     */
    public interface Authenticator extends AdminAuthCallback {
        Subject getSubject();
    }

    /**
     * 管理用認証にて検証結果を返すコールバックです。
     */
    public interface Validator extends AdminAuthCallback {
        boolean isValid();
    }

    /**
     * 管理用認証にてリクエストを受け取るコールバックです。
     * リクエストは Object として渡されます。
     */
    public interface RequestAccepter extends AdminAuthCallback {
        void setRequest(Object request);
    }
}
