package com.fensalor.aas.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Object streams for an OSGi framework. The output stream annotates each class with the symbolic
 * name and version of the bundle that loaded it (empty when no bundle did); the input stream
 * loads the class through that bundle, and through the thread's context class loader when the
 * class has no bundle or the bundle is gone.
 */
public class OSGiObjectInputOutputStreamFactoryImpl implements ObjectInputOutputStreamFactory {

    private final BundleContext context;

    public OSGiObjectInputOutputStreamFactoryImpl(BundleContext context) {
        this.context = context;
    }

    public ObjectInputStream createObjectInputStream(InputStream in) throws IOException {
        return new ObjectInputStreamWithLoader(in, Thread.currentThread().getContextClassLoader()) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> c = OSGiObjectInputOutputStreamFactoryImpl.this.resolveClass(this, desc);
                return c != null ? c : super.resolveClass(desc);
            }
        };
    }

    public ObjectOutputStream createObjectOutputStream(OutputStream out) throws IOException {
        return new ObjectOutputStream(out) {
            @Override
            protected void annotateClass(Class<?> cl) throws IOException {
                OSGiObjectInputOutputStreamFactoryImpl.this.annotateClass(this, cl);
            }
        };
    }

    /**
     * Reads the annotation that annotateClass wrote and loads the class through that bundle.
     * Returns null when the class has no bundle or the bundle is not installed.
     */
    public Class<?> resolveClass(ObjectInputStream in, ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String key = in.readUTF();
        if (key.isEmpty()) {
            return null;
        }
        for (Bundle b : context.getBundles()) {
            if (key.equals(bundleKey(b))) {
                BundleWiring wiring = b.adapt(BundleWiring.class);
                return wiring != null ? Class.forName(desc.getName(), false, wiring.getClassLoader())
                        : b.loadClass(desc.getName());
            }
        }
        return null;
    }

    public void annotateClass(ObjectOutputStream out, Class<?> cl) throws IOException {
        Bundle b = FrameworkUtil.getBundle(cl);
        out.writeUTF(b == null ? "" : bundleKey(b));
    }

    private static String bundleKey(Bundle b) {
        return b.getSymbolicName() + ":" + b.getVersion();
    }
}
