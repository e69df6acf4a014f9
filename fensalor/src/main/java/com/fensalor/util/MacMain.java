/*
 * Ties a host to the hardware addresses of its network interfaces. main takes an IP, probes that
 * it belongs to this host by binding a ServerSocket to it, and prints the MAC of the interface
 * that owns it as uppercase hex pairs joined by hyphens. checkResult takes a string of the form
 * "[hmac:]alg:value", hashes the MAC string of each qualifying interface through digest, and
 * returns once one equals value, otherwise it throws. digest records the algorithm it actually
 * obtained in the static field type. Further helpers list local IPv4 addresses and derive a
 * 16-character MD5 hex code from an IP.
 */
package com.fensalor.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 该类实现了对mac的校验，通过给进的ip地址，输出该ip所对应的mac地址
 * 
 */
public class MacMain {
    /**
     * System property fensalor.md.type, read once at class load; when it is unset the null entry
     * is skipped by digest's fallback loop.
     */
    private static String defaultType = System.getProperty("fensalor.md.type");

    /**
     * When the requested algorithm is unavailable, these are tried in this order, and the first
     * one the runtime provides is used.
     */
    private static String[] ALL_TYPES = new String[] { defaultType, "SHA-512",
            "SHA-256", "MD5" };

    /**
     * Set by digest to the algorithm it actually obtained, so it names the algorithm behind the
     * last successful lookup; it stays null until one succeeds.
     */
    private static String type = (String) null;

    /**
     * Optional leading marker that checkResult strips before splitting the algorithm name from the
     * expected value.
     */
    private final static String PREFIX = "hmac:";

    public static void main(String[] args) {
        // With no argument a usage hint is printed and the JVM exits with status 1 before args[0]
        // is read.
        if (args.length == 0) {
            System.out
                    .println("please input a valid ip as an arg,such as 192.168.101.38!");
            System.exit(1);
        }
        String ip = args[0];
        // The literal argument "test" runs the interface listing instead of a MAC lookup.
        if (ip.equals("test"))
            testMACAddress();
        else {
            try {
                InetAddress ia = InetAddress.getByName(ip);
                // Loopback, wildcard and multicast addresses are rejected by throwing into the
                // catch below, which prints the same illegal-ip message as any other failure.
                if (ia.isLoopbackAddress() || ia.isAnyLocalAddress()
                        || ia.isMulticastAddress()) {
                    throw new Exception();
                }
                // Binding to an ephemeral port (0) with a backlog of 1 succeeds only when ia is
                // assigned to this host, so an address of another machine fails here; the socket
                // is closed at once because it serves only as a probe.
                ServerSocket socket = new ServerSocket(0, 1, ia);
                socket.close();
                // The bind above showed ia to be local, so getByInetAddress can find its
                // interface.
                String result = getMACAddress(ia);
                System.out.println("The Result is :" + ip + " " + result);
            } catch (Exception e) {
                System.err.println("ip is illegal!please input a valid ip.");
            }
        }
    }

    /**
     * Writes result as platform-default bytes to license.txt in the working directory, replacing
     * any existing file; errors are printed with the prefix "3:" and the stream is closed in
     * finally.
     */
    private static void writeResult(String result) {
        String dir = System.getProperty("user.dir");
        File file = new File(dir, "license.txt");
        BufferedOutputStream out = null;
        System.out.println(file.getAbsolutePath());
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(result.getBytes());
            out.flush();
        } catch (Exception ex) {
            System.err.println("3:" + ex.getMessage());
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException ignored) {
                }
        }
    }

    /**
     * Hashes the platform-default bytes of result and returns the bytes passed through
     * Base64.encode; any exception prints "2:" with its message and yields null.
     */
    private static String digest(String result, String type) {
        MessageDigest md = null;
        try {
            // The requested algorithm is tried first; an unknown name is swallowed so the fallback
            // list below takes over.
            if (type != null) {
                try {
                    md = MessageDigest.getInstance(type);
                    MacMain.type = type;
                } catch (NoSuchAlgorithmException e) {
                }
            }
            // Once md is set, every remaining entry is skipped, so the list is consulted only on a
            // miss. Example: type "SHA-3X" is unknown and the property is unset, so SHA-512 is
            // used and recorded in MacMain.type.
            for (String ttype : ALL_TYPES) {
                if (ttype == null || md != null) {
                    continue;
                }
                try {
                    md = MessageDigest.getInstance(ttype);
                    MacMain.type = ttype;
                    break;
                } catch (NoSuchAlgorithmException e) {
                }
            }
            // If no algorithm was found, md is still null here, the resulting exception lands in
            // the catch, and null is returned.
            byte bts[] = md.digest(result.getBytes());
            return Base64.encode(bts);
        } catch (Exception ex) {
            System.err.println("2:" + ex.getMessage());
            return null;
        }
    }

    /**
     * Returns the hyphenated MAC of the first up, non-loopback interface that holds a usable
     * address, or null when none is found or the lookup fails, in which case "1:" is printed.
     */
    private static String getResult() {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface
                .getNetworkInterfaces();
            while (all.hasMoreElements()) {
                NetworkInterface nw = all.nextElement();
                // 回环地址、没有启动的地址跳过
                if (nw.isLoopback() || !nw.isUp()) {
                    continue;
                }
                Enumeration<InetAddress> iparray = nw.getInetAddresses();
                while (iparray.hasMoreElements()) {
                    InetAddress addr = iparray.nextElement();
                    // 回环地址、任意地址、组播地址跳过
                    if (addr.isLoopbackAddress() || addr.isAnyLocalAddress()
                            || addr.isMulticastAddress()
                            || addr.getHostAddress().equals("127.0.0.1")) {
                        continue;
                    }
                    // Only the first qualifying address matters: its interface's hardware address
                    // is formatted and returned at once.
                    return getMACAddress(nw.getHardwareAddress());
                }
            }
        } catch (Exception e) {
            System.err.println("1:" + e.getMessage());
        }
        return null;
    }

    /**
     * Formats each byte as two uppercase hex digits joined by hyphens; for example {0x0A, 0xFF,
     * 0x3C} gives "0A-FF-3C".
     */
    private static String getMACAddress(byte[] mac) throws Exception {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mac.length; i++) {
            if (i != 0) {
                sb.append("-");
            }
            // 字节转换为整数
            String s = Integer.toHexString(mac[i] & 0xFF);
            // 0 + s concatenates the int 0 with s, which pads one-digit values: 0x0A gives "a",
            // then "0a", and finally "0A" after toUpperCase.
            sb.append(s.length() == 1 ? 0 + s : s);
        }
        // 把字符串所有小写字母改为大写成为正规的mac地址并返回
        return sb.toString().toUpperCase();
    }

    /**
     * Returns normally when value equals the digest, under alg or its fallback, of the MAC string
     * of some up, non-loopback interface that has a MAC and a usable address; otherwise it throws.
     * Example: "hmac:SHA-256:xyz" gives alg "SHA-256" and value "xyz".
     */
    public static void checkResult(String result) throws Exception {
        if (result.startsWith(PREFIX)) {
            result = result.substring(PREFIX.length());
        }
        // With no colon, flag is -1 and substring(0, -1) throws, so such input fails as a mismatch
        // does but with a different exception.
        int flag = result.indexOf(":");
        
        String alg = result.substring(0, flag);
        result = result.substring(flag + 1);
        Enumeration<NetworkInterface> all = NetworkInterface
                .getNetworkInterfaces();
        while (all.hasMoreElements()) {
            NetworkInterface nw = all.nextElement();
            // an interface without a MAC (a VPN's tun device) is passed over, as in testMACAddress
            if (nw.isLoopback() || !nw.isUp() || nw.getHardwareAddress() == null) {
                continue;
            }
            Enumeration<InetAddress> iparray = nw.getInetAddresses();
            while (iparray.hasMoreElements()) {
                InetAddress addr = iparray.nextElement();
                if (addr.isLoopbackAddress() || addr.isAnyLocalAddress()
                        || addr.isMulticastAddress()
                        || addr.getHostAddress().equals("127.0.0.1")) {
                    continue;
                }
                String result0 = getMACAddress(nw.getHardwareAddress());
                // The MAC is hashed once per qualifying address, so an interface with several
                // addresses is checked repeatedly with the same outcome; a single match is enough.
                if (result.equals(digest(result0, alg))) {
                    return;
                }
            }
        }
        // Reached only when no interface matched; the message carries no detail.
        throw new Exception("e");
    }

    /**
     * Uses the same formatting as the byte-array overload, but first finds the interface bound to
     * ia.
     */
    private static String getMACAddress(InetAddress ia) throws Exception {
        byte[] mac = NetworkInterface.getByInetAddress(ia).getHardwareAddress();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mac.length; i++) {
            if (i != 0) {
                sb.append("-");
            }
            // 字节转换为整数
            String s = Integer.toHexString(mac[i] & 0xFF);
            sb.append(s.length() == 1 ? 0 + s : s);
        }
        // 把字符串所有小写字母改为大写成为正规的mac地址并返回
        return sb.toString().toUpperCase();
    }

    /**
     * Diagnostic for the "test" argument: for each 4-byte (IPv4) address on an up, non-loopback
     * interface that has a MAC, it prints whether the address text ends in ".1"; exceptions print
     * only their message.
     */
    private static void testMACAddress() {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface
                .getNetworkInterfaces();
            while (all.hasMoreElements()) {
                NetworkInterface nw = all.nextElement();
                if (nw.isLoopback() || !nw.isUp()) {
                    continue;
                }
                byte[] mac = nw.getHardwareAddress();
                if (mac == null) {
                    continue;
                }
                Enumeration<InetAddress> iparray = nw.getInetAddresses();
                while (iparray.hasMoreElements()) {
                    InetAddress addr = iparray.nextElement();
                    byte[] binAddr = addr.getAddress();
                    if (binAddr.length != 4 || addr.isLoopbackAddress()
                            || addr.isAnyLocalAddress()
                            || addr.isMulticastAddress()) {
                        // 如果绑定到通配符则返回true如果位于IPv4范围224.0.0.0到239.255.255.255之间则返回true
                        continue;
                    }
                    System.out.println(addr.getHostAddress().endsWith(".1"));
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Collects the textual IPv4 addresses of up, non-loopback interfaces in enumeration order; on
     * failure the message is printed and the addresses gathered so far are returned.
     */
    public static List<String> getLocalIPs() {
        List<String> list = new ArrayList<String>();
        try {
            Enumeration<NetworkInterface> all = NetworkInterface
                .getNetworkInterfaces();
            while (all.hasMoreElements()) {
                NetworkInterface nw = all.nextElement();
                if (nw.isLoopback() || !nw.isUp()) {
                    continue;
                }
                Enumeration<InetAddress> iparray = nw.getInetAddresses();
                while (iparray.hasMoreElements()) {
                    InetAddress addr = iparray.nextElement();
                    String hostaddr = addr.getHostAddress();
                    if (hostaddr == null || hostaddr.equals("127.0.0.1")) {
                        continue;
                    }
                    // Splitting on dots yields 4 parts for dotted IPv4 text; IPv6 text uses colons
                    // and gives fewer parts, so it is skipped.
                    String[] ips = hostaddr.split("\\.");
                    if (ips.length != 4 || addr.isLoopbackAddress()
                            || addr.isAnyLocalAddress()
                            || addr.isMulticastAddress()) {
                        continue;
                    }
                    list.add(hostaddr);
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return list;
    }

    /**
     * Returns the first 16 uppercase hex characters of the MD5 of ip's ISO8859-1 bytes; MD5 gives
     * 16 bytes, so 32 characters are cut to 16. Any exception, including one from a null ip,
     * leaves encode empty and "" is returned.
     */
    public static String getSoftCode(String ip) {
        String encode = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(ip.getBytes("ISO8859-1"));
            byte[] hash = md5.digest();
            encode = encode(hash);
        }catch (Exception e) {
        	System.out.println(e.getMessage());
        }
        if(encode.length()>15){
            return encode.substring(0,16);
        }
        return encode.substring(0);
    }
    
    /**
     * Produces two hex characters per byte, uppercase from hexDigit; a null array gives "".
     */
    private static String encode(byte[] bytes) {

        if (bytes == null)
            return "";

        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
            sb.append(encode(bytes[i]));
        return sb.toString(); 
    }
    
    private static char[] encode(byte bt) {

        // The mask after the shift drops sign extension: (byte)0xAB is -85, >>4 gives 0xFFFFFFFA,
        // and &0x0f gives 0xA, so the pair is 'A','B'.
        char[] array = { hexDigit[(bt >> 4) & 0x0f], hexDigit[bt & 0x0f] };
        return array;
    }
    
    private static final char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' }; 
}
