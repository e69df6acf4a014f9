package com.fensalor.aas.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

    private static Object roundTrip(Object value) throws Exception {
        ObjectInputOutputStreamFactory factory = ObjectInputOutputStreamFactoryFactory.getFactory();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = factory.createObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        try (ObjectInputStream in = factory.createObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }

    @Test
    void roundTripWithoutOsgiThenThroughABundle(@TempDir Path dir) throws Exception {
        Payload p = new Payload();
        p.text = "plain";
        assertEquals(p, roundTrip(p));
        assertInstanceOf(NonOSGiObjectInputOutputStreamFactoryImpl.class, ObjectInputOutputStreamFactoryFactory.getFactory());

        Path jar = dir.resolve("payload.jar");
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        mf.getMainAttributes().putValue("Bundle-SymbolicName", "test.payload");
        mf.getMainAttributes().putValue("Bundle-Version", "1.0.0");
        String entry = Payload.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), mf)) {
            out.putNextEntry(new JarEntry(entry));
            out.write(Payload.class.getClassLoader().getResourceAsStream(entry).readAllBytes());
        }

        Map<String, Object> config = new HashMap<>();
        config.put("org.osgi.framework.storage", dir.resolve("felix").toString());
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        Felix felix = new Felix(config);
        felix.start();
        try {
            new CommonUtilsActivator().start(felix.getBundleContext());
            assertInstanceOf(OSGiObjectInputOutputStreamFactoryImpl.class, ObjectInputOutputStreamFactoryFactory.getFactory());

            Bundle bundle = felix.getBundleContext().installBundle(jar.toUri().toString());
            bundle.start();
            Class<?> bundleClass = bundle.loadClass(Payload.class.getName());
            assertNotSame(Payload.class, bundleClass);
            Object value = bundleClass.getConstructor().newInstance();
            bundleClass.getField("text").set(value, "osgi");

            Object back = roundTrip(List.of(value, p));
            assertSame(bundleClass, ((List<?>) back).get(0).getClass());
            assertEquals(value, ((List<?>) back).get(0));
            assertSame(Payload.class, ((List<?>) back).get(1).getClass());
        } finally {
            ObjectInputOutputStreamFactoryFactory.setFactory(new NonOSGiObjectInputOutputStreamFactoryImpl());
            felix.stop();
            felix.waitForStop(10000);
        }
    }
}
