/*
 * Keeps one shared ObjectInputOutputStreamFactory in a static field, starting with the non-OSGi
 * implementation. The bundle activator replaces it when the bundle starts. getFactory and the HK2
 * provide method both return whichever instance is current at the time of the call.
 */
package com.fensalor.aas.common.util;

import org.glassfish.hk2.api.Factory;
import org.jvnet.hk2.annotations.Service;

/**
 * ObjectInputStream/ObjectOutputStream ファクトリクラスのインスタンスを提供するファクトリクラスです。
 * OSGi環境では Bundle アクティベータがファクトリを差し替え、それ以外では非OSGi用の実装を利用します。
 */
@Service
public class ObjectInputOutputStreamFactoryFactory implements Factory<ObjectInputOutputStreamFactory> {

    private static ObjectInputOutputStreamFactory factory = new NonOSGiObjectInputOutputStreamFactoryImpl();

    static void setFactory(ObjectInputOutputStreamFactory factory) {
	ObjectInputOutputStreamFactoryFactory.factory = factory;
    }

    public static ObjectInputOutputStreamFactory getFactory() {
	return factory;
    }

    public ObjectInputOutputStreamFactory provide() {
        return factory;
    }

    public void dispose(ObjectInputOutputStreamFactory instance) {
	// no-op
    }

}
