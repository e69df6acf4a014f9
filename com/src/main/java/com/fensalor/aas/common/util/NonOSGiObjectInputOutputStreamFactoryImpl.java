/*
 * Builds Java object streams for use outside OSGi. Input streams are built with the calling
 * thread's context class loader, and output streams are plain ObjectOutputStreams. Neither hook
 * does any work. ObjectInputOutputStreamFactoryFactory holds an instance of this class as its
 * shared factory until another one is set.
 */
package com.fensalor.aas.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * OSGi環境ではない場合にObjectInputStreamとObjectOutputStreamを作成するファクトリクラスです。
 */
public class NonOSGiObjectInputOutputStreamFactoryImpl implements ObjectInputOutputStreamFactory {

    /**
     * ObjectInputStream のインスタンスを作成します。
     * スレッドのコンテキストクラスローダを利用してクラスを解決します。
     */
    public ObjectInputStream createObjectInputStream(InputStream in) throws IOException {
        // The loader is read on each call, so every new stream gets whatever context loader the
        // creating thread has at that moment.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return new ObjectInputStreamWithLoader(in, loader);
    }

    /**
     * ObjectOutputStream のインスタンスを作成します。
     */
    public ObjectOutputStream createObjectOutputStream(OutputStream out) throws IOException {
        return new ObjectOutputStream(out);
    }

    /**
     * ObjectStreamClass で Class を生成時にクラスのロードを行う予定時に呼び出されます。
     * 現在の実装では常に null を返します。
     */
    public Class<?> resolveClass(ObjectInputStream in, ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        return null;
    }

    /**
     * ObjectOutputStream でクラスのセリアライズを行う際にクラスの情報を annotate します。
     * 現在の実装では無処理なので、何も annotate しません。
     */
    public void annotateClass(ObjectOutputStream out, Class<?> cl) throws IOException {
    }
}
