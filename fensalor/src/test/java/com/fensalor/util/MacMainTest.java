/*
 * Tests MacMain's command line and its checkResult against this machine's own interfaces. The
 * expected MAC text and digests are computed at run time, and the tests are skipped when no
 * non-loopback IPv4 interface exists. Calls that return normally run in process with System.out
 * and System.err captured, while the usage case, which exits with 1, runs in a child JVM. The last
 * test builds its own network namespace with known interfaces and runs this class's main there.
 */
package com.fensalor.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class MacMainTest {

    /** This machine's first usable IPv4 address and its interface, found at run time. */
    private static InetAddress localAddress() throws Exception {
        for (NetworkInterface nw : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Skips loopback, down and MAC-less interfaces and returns the first 4-byte address
            // found.
            if (nw.isLoopback() || !nw.isUp() || nw.getHardwareAddress() == null) continue;
            for (InetAddress a : Collections.list(nw.getInetAddresses())) {
                if (a.getAddress().length == 4 && !a.isLoopbackAddress()) return a;
            }
        }
        return null;
    }

    private static String mac(byte[] hw) {
        StringBuilder sb = new StringBuilder();
        // Upper-case hex pairs joined by '-', so bytes 02 00 00 00 00 07 give "02-00-00-00-00-07",
        // the form MacMain is expected to print.
        for (byte b : hw) sb.append(sb.length() == 0 ? "" : "-").append(String.format("%02X", b));
        return sb.toString();
    }

    /**
     * Streams are restored in finally even when main throws, so later output is not lost.
     */
    private static String[] run(String... args) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try {
            MacMain.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] { o.toString(), e.toString() };
    }

    @Test
    void printsMacOfLocalAddressAndRefusesOthers() throws Exception {
        InetAddress ia = localAddress();
        assumeTrue(ia != null, "no non-loopback IPv4 interface");
        String expected = mac(NetworkInterface.getByInetAddress(ia).getHardwareAddress());
        assertEquals("The Result is :" + ia.getHostAddress() + " " + expected,
                run(ia.getHostAddress())[0].trim());

        // A loopback address is refused with a message on standard error.
        assertEquals("ip is illegal!please input a valid ip.", run("127.0.0.1")[1].trim());
        // TEST-NET-3 (RFC 5737) is never an address of this machine.
        assertEquals("ip is illegal!please input a valid ip.", run("203.0.113.77")[1].trim());
    }

    @Test
    void testArgumentPrintsOneLinePerIPv4Address() throws Exception {
        InetAddress ia = localAddress();
        assumeTrue(ia != null, "no non-loopback IPv4 interface");
        // Checks only that each output line is "true" or "false", whatever the number of
        // addresses.
        String[] lines = run("test")[0].trim().split("\\R");
        assertTrue(lines.length >= 1);
        for (String l : lines) assertTrue(l.equals("true") || l.equals("false"), l);
    }

    @Test
    void noArgumentPrintsUsageAndExitsOne() throws Exception {
        // Runs in a child JVM because with no argument MacMain ends the process with exit code 1.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                MacMain.class.getName()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, p.waitFor());
        assertEquals("please input a valid ip as an arg,such as 192.168.101.38!", out.trim());
    }

    @Test
    void checkResultAcceptsOnlyThisMachinesMacDigest() throws Exception {
        InetAddress ia = localAddress();
        assumeTrue(ia != null, "no non-loopback IPv4 interface");
        String m = mac(NetworkInterface.getByInetAddress(ia).getHardwareAddress());
        // The digest is SHA-256 of the MAC text's default-charset bytes, Base64-encoded.
        String digest = Base64.encode(MessageDigest.getInstance("SHA-256").digest(m.getBytes()));
        MacMain.checkResult("hmac:SHA-256:" + digest);
        // Accepted with or without the "hmac:" prefix.
        MacMain.checkResult("SHA-256:" + digest);

        String other = Base64.encode(MessageDigest.getInstance("SHA-256").digest("00-11-22-33-44-55".getBytes()));
        assertThrows(Exception.class, () -> MacMain.checkResult("hmac:SHA-256:" + other));
        // A digest of another MAC, or "hmac:" without an algorithm, must throw.
        assertThrows(Exception.class, () -> MacMain.checkResult("hmac:" + digest));
    }

    /** Run by the test below inside its network namespace: the first digest passes, the second is refused. */
    public static void main(String[] args) throws Exception {
        // "checked" is printed only if the first digest passes and the second one throws.
        MacMain.checkResult(args[0]);
        assertThrows(Exception.class, () -> MacMain.checkResult(args[1]));
        System.out.println("checked");
    }

    @Test
    void checkResultPassesOverAnUpInterfaceWithoutMac() throws Exception {
        // A network namespace of its own (root only) with a veth of a known MAC and an up tun
        // device, held open by python, that has no MAC and is listed before the veth.
        assumeTrue(new File("/dev/net/tun").exists()
                && new ProcessBuilder("unshare", "-n", "ip", "link").start().waitFor() == 0, "no unshare -n here");
        // A python process that creates the tun device t0 and keeps it open for 60 seconds.
        String tun = "import fcntl,os,struct,time; f=os.open('/dev/net/tun',os.O_RDWR); "
                + "fcntl.ioctl(f,0x400454ca,struct.pack('16sH',b't0',0x1001)); time.sleep(60)";
        // sh -c maps $0 to the java path, $1 to the class path, $2 and $3 to the two digests and
        // $4 to the python code. A failed setup step exits 9, the script waits up to 50 × 0.1 s
        // for t0 to appear, and it exits with the child JVM's code after killing python.
        String script = "ip link add v0 type veth peer name v1 && ip link set v0 address 02:00:00:00:00:07 up"
                + " && ip link set v1 up && ip addr add 198.51.100.7/32 dev v0 || exit 9;"
                + " python3 -c \"$4\" >/dev/null 2>&1 & for i in $(seq 50); do ip link show t0 >/dev/null 2>&1 && break; sleep 0.1; done;"
                + " ip link set t0 up && ip addr add 198.51.100.8/32 dev t0 || exit 9;"
                + " \"$0\" -cp \"$1\" " + MacMainTest.class.getName() + " \"$2\" \"$3\"; r=$?; kill $!; exit $r";
        // The digest of the MAC set on v0, written in the dash form that mac() produces.
        String sha = "SHA-256:" + Base64.encode(MessageDigest.getInstance("SHA-256").digest("02-00-00-00-00-07".getBytes()));
        String other = "SHA-256:" + Base64.encode(MessageDigest.getInstance("SHA-256").digest("00-11-22-33-44-55".getBytes()));
        Process p = new ProcessBuilder("unshare", "-n", "sh", "-c", script,
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                System.getProperty("java.class.path"), sha, other, tun).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int exit = p.waitFor();
        // Exit code 9 means the namespace could not be set up, so the test is skipped instead of
        // failed.
        assumeTrue(exit != 9, "no veth or tun device here: " + out);
        assertEquals(0, exit, out);
        assertEquals("checked", out.trim());
    }
}
