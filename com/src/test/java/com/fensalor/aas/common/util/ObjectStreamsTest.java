/*
 * Checks that objects survive a write and read through the stream factories. On the plain class
 * path the factory is the non-OSGi one. Inside an embedded Felix framework, the packaged jar's own
 * copy of the factory must be the OSGi one, and it must bring back an object of a bundle-loaded
 * class as that same class. Both factories are reached by reflection so that the bundle's copies
 * of these classes can be used.
 */
package com.fensalor.aas.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

class ObjectStreamsTest {

    /** Through a factory of this class path or of a bundle's copy of this package, by reflection. */
    private static Object roundTrip(Object factory, Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The output stream is closed before reading, which flushes every byte into the buffer.
        try (ObjectOutputStream out = (ObjectOutputStream) factory.getClass()
                .getMethod("createObjectOutputStream", OutputStream.class).invoke(factory, bytes)) {
            out.writeObject(value);
        }
        try (ObjectInputStream in = (ObjectInputStream) factory.getClass().getMethod("createObjectInputStream",
                InputStream.class).invoke(factory, new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }

    @Test
    void roundTripWithoutOsgiThenThroughABundle(@TempDir Path dir) throws Exception {
        Payload p = new Payload();
        p.text = "plain";
        assertInstanceOf(NonOSGiObjectInputOutputStreamFactoryImpl.class, ObjectInputOutputStreamFactoryFactory.getFactory());
        assertEquals(p, roundTrip(ObjectInputOutputStreamFactoryFactory.getFactory(), p));

        Path jar = dir.resolve("payload.jar");
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        mf.getMainAttributes().putValue("Bundle-SymbolicName", "test.payload");
        mf.getMainAttributes().putValue("Bundle-Version", "1.0.0");
        // The bundle jar holds only Payload's compiled class, copied from this class path, so the
        // framework loads a second, distinct Payload class.
        String entry = Payload.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), mf)) {
            out.putNextEntry(new JarEntry(entry));
            out.write(Payload.class.getClassLoader().getResourceAsStream(entry).readAllBytes());
        }

        Map<String, Object> config = new HashMap<>();
        // Framework storage lives in the temporary folder and is cleaned on first init, so no
        // bundles from an earlier run remain.
        config.put("org.osgi.framework.storage", dir.resolve("felix").toString());
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        Felix felix = new Felix(config);
        felix.start();
        try {
            // the packaged jar, started beside the hk2 jars (those of target/lib, here from the class path), runs its activator
            for (String hk2 : System.getProperty("java.class.path").split(File.pathSeparator)) {
                if (new File(hk2).getName().matches("(hk2-api|hk2-utils|aopalliance-repackaged|jakarta\\.inject|jakarta\\.annotation-api)-.*")) {
                    felix.getBundleContext().installBundle(new File(hk2).toURI().toString());
                }
            }
            Bundle common = felix.getBundleContext().installBundle(Path.of("target/aas-com-10.1.2.jar").toUri().toString());
            common.start();
            Class<?> factories = common.loadClass(ObjectInputOutputStreamFactoryFactory.class.getName());
            // The factory class must come from the bundle and not from this class path, or the
            // checks below would test the wrong copy.
            assertNotSame(ObjectInputOutputStreamFactoryFactory.class, factories);
            Object factory = factories.getMethod("getFactory").invoke(null);
            // The names are compared because the bundle's OSGiObjectInputOutputStreamFactoryImpl
            // is a different Class object from the one this test sees.
            assertEquals(OSGiObjectInputOutputStreamFactoryImpl.class.getName(), factory.getClass().getName());

            Bundle bundle = felix.getBundleContext().installBundle(jar.toUri().toString());
            bundle.start();
            Class<?> bundleClass = bundle.loadClass(Payload.class.getName());
            assertNotSame(Payload.class, bundleClass);
            Object value = bundleClass.getConstructor().newInstance();
            bundleClass.getField("text").set(value, "osgi");

            // The bundle object is annotated "test.payload:1.0.0" and must be loaded back through
            // that bundle. The class-path Payload has no bundle, so it gets an empty annotation
            // and resolves through the test thread's context class loader.
            Object back = roundTrip(factory, List.of(value, p));
            assertSame(bundleClass, ((List<?>) back).get(0).getClass());
            assertEquals(value, ((List<?>) back).get(0));
            assertSame(Payload.class, ((List<?>) back).get(1).getClass());
        } finally {
            // The framework is stopped even when an assertion fails, waiting up to ten seconds so
            // that it shuts down before the test ends.
            felix.stop();
            felix.waitForStop(10000);
        }
    }
}
