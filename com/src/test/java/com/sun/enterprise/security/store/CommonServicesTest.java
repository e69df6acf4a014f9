/*
 * Checks several shared server services: JMX credential tokens built from an asadmin keystore, a
 * copy of system properties seen by child threads, the HK2 lookup of version data and the licensed
 * connection limit. The JMX test sets the keystore path and password through system properties
 * itself.
 */
package com.sun.enterprise.security.store;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStoreException;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.hk2.utilities.ServiceLocatorUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fensalor.aas.api.VersionInfo;
import com.sun.appserv.server.util.FensalorVersion;
import com.sun.enterprise.universal.aas.FensalorSystem;

class CommonServicesTest {

    @Test
    void jmxCredentialsCheckKeyAndAge(@TempDir Path dir) throws Exception {
        // With the keystore path pointing at a file that does not exist, making a token fails with
        // KeyStoreException.
        System.setProperty("com.fensalor.aas.asadminKeystore", dir.resolve("missing").toString());
        assertThrows(KeyStoreException.class, () -> JMXConnectUtil.getJmxCredentials("k1"));

        String store = dir.resolve("asadminkeystore").toString();
        // keytool makes a PKCS12 store with a key pair under alias aas-instance, the alias the
        // later certificate lookup uses. Its output is read to the end so the process cannot block
        // before waitFor.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "aas-instance", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=test",
                "-storetype", "PKCS12", "-keystore", store, "-storepass", "s3cret", "-keypass", "s3cret")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        System.setProperty("com.fensalor.aas.asadminKeystore", store);
        System.setProperty("com.fensalor.aas.asadminKeystorePassword", "s3cret");

        // Tokens pass the check for a plain key, a null key and a key containing a colon, and a
        // token made for k2 is refused for k1.
        assertTrue(JMXConnectUtil.checkJmxCredentials(JMXConnectUtil.getJmxCredentials("k1"), "k1"));
        assertTrue(JMXConnectUtil.checkJmxCredentials(JMXConnectUtil.getJmxCredentials(null), null));
        assertTrue(JMXConnectUtil.checkJmxCredentials(JMXConnectUtil.getJmxCredentials("k:1"), "k:1"));
        byte[] other = JMXConnectUtil.getJmxCredentials("k2");
        assertThrows(SecurityException.class, () -> JMXConnectUtil.checkJmxCredentials(other, "k1"));

        Certificate cert = AsadminSecurityUtil.getInstance(false).getAsadminKeystore().getCertificate("aas-instance");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
        // This token is built by hand, encrypted with the certificate's public key, in the form
        // host:key:millis. A timestamp 120000 ms old is refused, so two minutes is past the
        // allowed age.
        byte[] old = cipher.doFinal(("host:k1:" + (System.currentTimeMillis() - 120000)).getBytes());
        assertThrows(SecurityException.class, () -> JMXConnectUtil.checkJmxCredentials(old, "k1"));
        // a host that resolves to an IPv6 address
        byte[] v6 = cipher.doFinal(("host/0:0:0:0:0:0:0:1:k1:" + System.currentTimeMillis()).getBytes());
        // The host part carries colons of its own, yet the token is still accepted for k1.
        assertTrue(JMXConnectUtil.checkJmxCredentials(v6, "k1"));
    }

    @Test
    void systemPropertyCopyIsInheritedByChildThreads() throws Exception {
        // A value set through FensalorSystem reaches a thread started afterwards but not System's
        // own properties, and real system properties still show through getProperties.
        FensalorSystem.setProperty("fensalor.test.prop", "v1");
        AtomicReference<String> seen = new AtomicReference<>();
        Thread child = new Thread(() -> seen.set(FensalorSystem.getProperty("fensalor.test.prop")));
        child.start();
        child.join();
        assertEquals("v1", seen.get());
        assertNull(System.getProperty("fensalor.test.prop"));
        assertEquals(System.getProperty("java.version"), FensalorSystem.getProperties().get("java.version"));
    }

    @Test
    void versionInfoIsFoundInTheLocator() {
        // The locator is filled from the HK2 service descriptors found on the class path.
        ServiceLocator locator = ServiceLocatorUtilities.createAndPopulateServiceLocator();
        VersionInfo info = locator.getService(VersionInfo.class);
        assertEquals("FAS", info.getAbbreviatedProductName());
        assertEquals("10.0", info.getVersionPrefix());
        assertEquals("10", info.getMajorVersion());
        assertEquals("0", info.getMinorVersion());
    }

    /**
     * Returns an unconnected socket whose getInetAddress reports 127.0.9.last, so the limit check
     * sees a distinct client address for each value of last.
     */
    private static Socket from(int last) throws Exception {
        InetAddress address = InetAddress.getByAddress(new byte[] { 127, 0, 9, (byte) last });
        return new Socket() {
            public InetAddress getInetAddress() {
                return address;
            }
        };
    }

    @Test
    void connectionLimitLetsTheLicensedAddressesThrough() throws Exception {
        int licensed = FensalorVersion.getConnections();
        // Each of the licensed number of distinct addresses gets a wait of 0, and so does a known
        // address used again. One address more gets a positive wait of at most 300000 ms.
        for (int i = 1; i <= licensed; i++) {
            assertEquals(0L, FensalorVersion.checkConnectionLimit(from(i)));
        }
        assertEquals(0L, FensalorVersion.checkConnectionLimit(from(1)));
        long wait = FensalorVersion.checkConnectionLimit(from(licensed + 1));
        assertTrue(wait > 0 && wait <= 300000, String.valueOf(wait));
    }
}
