package com.fensalor.aas.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * ObjectInputStream とObjectOutputStream を作成するファクトリインターフェースです。
 */
public interface ObjectInputOutputStreamFactory {

    /**
     * ObjectInputStream のインスタンスを作成します。
     */
    ObjectInputStream createObjectInputStream(InputStream in)
        throws IOException;

    /**
     * ObjectOutputStream のインスタンスを作成します。
     */
    ObjectOutputStream createObjectOutputStream(OutputStream out)
        throws IOException;

    /**
     * ObjectStreamClass で Class を生成時にクラスのロードを行う予定時に呼び出されます。
     * 本メソッドの実装によっては OSGi Bundle に紐づいたクラスをロードするなどの特殊な動作をすることが可能です。
     */
    Class<?> resolveClass(ObjectInputStream in, ObjectStreamClass desc) 
        throws IOException, ClassNotFoundException;

    /**
     * ObjectOutputStream でクラスのセリアライズを行う際にクラスの情報を annotate します。
     * 本メソッドの実装によってはなんらかの情報を記録するなどの特殊な動作をすることが可能です。
     */
    void annotateClass(ObjectOutputStream out, Class<?> cl)
	throws IOException;
}
