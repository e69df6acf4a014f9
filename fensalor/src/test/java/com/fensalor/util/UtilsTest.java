/*
 * Tests Utils through its public static methods. They cover finding a licence file in the
 * fensalor.home directory before the working directory, cutting an agent's HTTP response down to
 * its body by Content-Length, taking the server address from a property before the network
 * interfaces, Adler-32 and MD5 digests of files and streams, and turning underscored names into
 * camel case.
 */
package com.fensalor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.Adler32;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

    @Test
    void licFileIsTakenFromHomeFirstThenWorkingDir(@TempDir Path home) throws Exception {
        // The property is saved so that the finally block can restore it, and other tests in the
        // same JVM see the value they started with.
        String old = System.getProperty("fensalor.home");
        try {
            System.setProperty("fensalor.home", home.toString());
            // The licence file does not exist yet, so the working-directory path is expected,
            // whether or not a file is there.
            assertEquals(new File(System.getProperty("user.dir"), "x.lic"), Utils.getLicFile("x.lic"));
            Files.writeString(home.resolve("x.lic"), "lic");
            assertEquals(home.resolve("x.lic").toFile(), Utils.getLicFile("x.lic"));
        } finally {
            // clearProperty is needed when the property was unset, because System.setProperty
            // throws NullPointerException for a null value.
            if (old == null) System.clearProperty("fensalor.home"); else System.setProperty("fensalor.home", old);
        }
    }

    @Test
    void agentResponseBodyIsCutByContentLength() {
        byte[] resp = "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhelloEXTRA".getBytes(StandardCharsets.ISO_8859_1);
        // Content-Length 5 keeps "hello" and drops the trailing "EXTRA".
        assertEquals("hello", new String(Utils.analyseAgentResponse(resp), StandardCharsets.ISO_8859_1));
        // With no Content-Length header, and with bare "\n" line ends, the body is expected to be
        // empty.
        assertEquals(0, Utils.analyseAgentResponse("HTTP/1.1 204\n\nbody".getBytes()).length);
        // A Content-Length larger than the bytes present is expected to throw rather than return a
        // shorter body.
        assertThrows(IndexOutOfBoundsException.class,
                () -> Utils.analyseAgentResponse("HTTP/1.1 200\r\nContent-Length: 50\r\n\r\nshort".getBytes()));
    }

    @Test
    void serverAddressPropertyWinsOverInterfaces() throws Exception {
        System.setProperty("test.serverAddress", "10.20.30.40");
        assertEquals("10.20.30.40", Utils.getServeIPAddress("test.serverAddress"));
        // The fallback may give null where no address fits, but it must never give a 127.x
        // loopback address.
        String found = Utils.getServeIPAddress("test.unsetAddress");
        if (found != null) assertFalse(found.startsWith("127"), found);
    }

    @Test
    void checkSumAndMd5OfAFile(@TempDir Path dir) throws Exception {
        byte[] data = "The quick brown fox".getBytes(StandardCharsets.UTF_8);
        File f = Files.write(dir.resolve("data"), data).toFile();
        Adler32 a = new Adler32();
        a.update(data);
        assertEquals(a.getValue(), Utils.checkSum(f));
        assertEquals("a2004f37730b9445670a738fa0fc9ee5", Utils.md5(f));
        // The empty input must give the well-known MD5 of zero bytes, as 32 lower-case hex digits.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    void lineToHumpCamelCasesUnderscores() {
        assertEquals("userName", Utils.lineToHump("USER_NAME"));
        assertEquals("roleResourceId", Utils.lineToHump("role_resource_id"));
        // Upper-case input is lower-cased, and a trailing underscore with no letter after it is
        // kept.
        assertEquals("name_", Utils.lineToHump("NAME_"));
    }
}
