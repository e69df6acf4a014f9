/*
 * Runs each report call in a fresh child JVM against a local stub server, then checks the child's
 * exit code, its output and the raw HTTP requests the stub recorded. Each test starts its own stub
 * on a free port and writes a reportServer file into a temporary home that serves as home, base
 * and working directory of the child. The call under test is chosen by the child's first argument.
 * The HTTP bodies are decrypted with the same AES helper the product uses.
 */
package com.fensalor.aas.embeddable.report;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fensalor.stubs.ReportServerStub;

class ReportEventMgrTest {

    @TempDir
    Path home;
    ReportServerStub server;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getPort returns the real one for the config
        // file.
        server = new ReportServerStub(0);
        server.start();
    }

    @AfterEach
    void stopServer() throws Exception {
        server.close();
    }

    private void writeConfig() throws Exception {
        // Url /ams is the prefix the tests expect on each request path, such as /ams/active.
        Files.writeString(home.resolve("reportServer"),
                "Ip=127.0.0.1\nPort=" + server.getPort() + "\nUrl=/ams\ntimeout=5\n");
    }

    /** Exit code, then all the child printed. */
    private Object[] child(String... args) throws Exception {
        // The child uses this JVM's java binary and class path, with home and base both pointing
        // at the temporary directory.
        List<String> cmd = new ArrayList<String>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dfensalor.home=" + home, "-Dfensalor.base=" + home,
                "-cp", System.getProperty("java.class.path"), ReportChild.class.getName()));
        cmd.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(home.toFile()).redirectErrorStream(true);
        // Variables with this prefix in the test's own environment are removed, so they do not
        // reach the child.
        pb.environment().keySet().removeIf(k -> k.startsWith("fensalor_report_"));
        Process p = pb.start();
        // Reads all output before waiting, so the child never blocks on a full pipe; the read ends
        // when the child closes its output.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
        return new Object[] { p.exitValue(), out };
    }

    @Test
    void refusedActivationEndsTheJvm() throws Exception {
        writeConfig();
        Object[] r = child("start");
        // Exit code 1 and no "returned" line: a refused activation ends the JVM from inside
        // startReport.
        assertEquals(1, r[0]);
        String out = (String) r[1];
        assertTrue(out.contains("hasServer=true"), out);
        assertTrue(out.contains("Active Error"), out);
        assertFalse(out.contains("returned"), out);
        assertEquals(1, server.getRequests().size());
        String request = server.getRequests().get(0);
        assertTrue(request.startsWith("POST /ams/active HTTP/1.1"), request);
        String body = request.substring(request.indexOf("\r\n\r\n") + 4);
        // The first and last characters of the body are dropped before the AES-Base64 text is
        // decoded.
        String json = AESUtils.decodeAesBase64ToString(body.substring(1, body.length() - 1));
        assertTrue(json.contains("\"eventType\":\"active\""), json);
        assertTrue(json.contains("\"productName\":\"Fensalor Application Server\""), json);
    }

    @Test
    void refusedLicenceWritesNoFile() throws Exception {
        writeConfig();
        File lic = home.resolve("license.xml").toFile();
        Object[] r = child("license", lic.getPath());
        // A refused licence still exits with 0, and the licence file is never written.
        assertEquals(0, r[0], (String) r[1]);
        assertTrue(((String) r[1]).contains("getLicense error"), (String) r[1]);
        assertFalse(lic.exists());
        String request = server.getRequests().get(0);
        assertTrue(request.startsWith("POST /ams/getlicense HTTP/1.1"), request);
        String form = request.substring(request.indexOf("\r\n\r\n") + 4);
        // The form's values are AES-Base64 encoded; licenseVer "1" comes first.
        assertTrue(form.startsWith("licenseVer=" + AESUtils.encodeToAesBase64("1") + "&edition="), form);
    }

    @Test
    void shutdownSendsItsEventAndLetsTheJvmEnd() throws Exception {
        writeConfig();
        Object[] r = child("shutdown");
        assertEquals(0, r[0], (String) r[1]);
        // Polls up to 50 × 100 ms = 5 s, as the shutdown event may be recorded after the child has
        // exited.
        for (int i = 0; i < 50 && server.getRequests().isEmpty(); i++) Thread.sleep(100);
        String request = server.getRequests().get(0);
        String body = request.substring(request.indexOf("\r\n\r\n") + 4);
        String json = AESUtils.decodeAesBase64ToString(body.substring(1, body.length() - 1));
        assertTrue(json.contains("\"eventType\":\"shutdown\""), json);
    }

    @Test
    void withoutConfigurationNothingIsReported() throws Exception {
        for (String call : new String[] { "start", "license", "shutdown" }) {
            // With no reportServer file, each call exits with 0 and sends nothing; only the
            // licence call uses the path argument.
            Object[] r = child(call, home.resolve("license.xml").toString());
            assertEquals(0, r[0], (String) r[1]);
            assertTrue(((String) r[1]).startsWith("hasServer=false"), (String) r[1]);
        }
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    void aesBase64RoundTripsUtf8() throws Exception {
        String text = "许可证 licence ✓";
        String enc = AESUtils.encodeToAesBase64(text);
        assertNotEquals(text, enc);
        assertEquals(text, AESUtils.decodeAesBase64ToString(enc));
        // Text that is not valid encrypted Base64 makes the decode throw.
        assertThrows(Exception.class, () -> AESUtils.decodeAesBase64ToString("refused"));
    }
}
