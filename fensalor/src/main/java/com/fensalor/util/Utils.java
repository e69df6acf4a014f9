/*
 * Static helpers: finding a license file under fensalor.home or user.dir, reading system
 * properties, extracting the body of a raw HTTP response by its Content-Length, choosing a server
 * IPv4 address, computing Adler-32 and MD5 checksums, and converting underscore names to camel
 * case. The methods are independent, except that md5(File) delegates to md5(InputStream), which
 * formats its result through getHexDigitsString.
 */
package com.fensalor.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public class Utils {
    private Utils(){
        
    }
    /**
     * Prefers fensalor.home and falls back to user.dir even if the file is absent there too. With
     * fensalor.home unset, a null parent makes lic resolve as given.
     */
    public static File getLicFile(String lic){
        File lic_file = new File(getFensalorHome(), lic); 
        if(lic_file.exists()){
            return lic_file;
        } 
        lic_file = new File(System.getProperty("user.dir"), lic ); 
        return lic_file;        
    }
    
    public static String getFensalorHome() {
        return getFensalorHome("fensalor.home");
    }
    
    public static String getFensalorHome(String proName) {
        return System.getProperty(proName);
    }
    
    public static String getServerRoot() {
        return getServerRoot("fensalor.base");
    }
    
    public static String getServerRoot(String proName) {
        return System.getProperty(proName);
    }

    /**
     * 对http响应结果进行处理拿到真实的返回值
     * 
     * @param buffers
     */
    public static byte[] analyseAgentResponse(byte[] buffers) {
        // Scans header lines ended by CR, CRLF or LF; off marks the start of the current line and
        // len counts its bytes. The first empty line ends the headers and leaves pos at the body.
        int len = 0;
        int pos = 0;
        int off = pos;
        int resLen = 0;
        int count = buffers.length;
        while (pos < count) {
            if (buffers[pos] == '\r') {
                if (pos + 1 < count && buffers[pos + 1] == '\n') {
                    pos++;
                }
                pos++;
                // The deprecated String(byte[], hibyte, offset, count) constructor with hibyte 0
                // maps each byte straight to a char.
                String str = new String(buffers, 0, off, len);
                if (str.indexOf("Content-Length:") > -1) {
                    // The 15 skipped characters are "Content-Length:", so the header is assumed to
                    // start the line, and the match is case-sensitive. Example: "HTTP/1.1 200
                    // OK\r\nContent-Length: 5\r\n\r\nhello" gives resLen 5 and the body "hello".
                    resLen = Integer.parseInt(str.substring(15).trim());
                }
                off = pos;
                len = 0;
                if ("".equals(str)) {
                    break;
                }
            } else if (buffers[pos] == '\n') {
                pos++;
                String str = new String(buffers, 0, off, len);
                if (str.indexOf("Content-Length:") > -1) {
                    resLen = Integer.parseInt(str.substring(15).trim());
                }
                off = pos;
                len = 0;
                if ("".equals(str)) {
                    break;
                }
            } else {
                pos++;
                len++;
            }
        }
        // Without a Content-Length header, resLen stays 0 and an empty array is returned; a body
        // shorter than resLen makes arraycopy throw.
        byte[] respBuffer = new byte[resLen];
        System.arraycopy(buffers, pos, respBuffer, 0, resLen);
        return respBuffer;
    }
    
    public static String getServeIPAddress() throws Exception {
        return getServeIPAddress("com.fensalor.serverAddress");
    }
    
    /**
     * A non-blank property wins, and a null proName means the default key. Otherwise the local
     * host address is used if it is IPv4 and does not start with "127"; failing that, the first
     * such IPv4 address over all interfaces is used, without checking whether the interface is up;
     * null is returned when there is none.
     */
    public static String getServeIPAddress(String proName) throws Exception {
        String serverAddr = System
            .getProperty(proName == null ? "com.fensalor.serverAddress"
                    : proName);
        if (serverAddr != null && !serverAddr.trim().equals("")) {
            return serverAddr;
        } else {
            InetAddress addr;
            addr = InetAddress.getLocalHost();
            if (addr instanceof Inet4Address
                    && !addr.getHostAddress().startsWith("127"))
                return addr.getHostAddress();
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface
                .getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = netInterfaces.nextElement();
                Enumeration<InetAddress> nii = ni.getInetAddresses();
                while (nii.hasMoreElements()) {
                    InetAddress ip = nii.nextElement();
                    if (ip != null && ip instanceof Inet4Address) {
                        String strIP = ip.getHostAddress();
                        if (strIP == null || strIP.startsWith("127")) {
                            continue;
                        }
                        return ip.getHostAddress();
                    }
                }
            }
        }
        return null;
    }

    public static boolean isStringEmpty(String str) {
        // A string of only whitespace also counts as empty.
        if (str == null)
            return true;
        return str.trim().equals("");
    }
    
    /**
     * Computes the Adler-32 of the whole file; the buffer contents are discarded, since
     * CheckedInputStream updates the checksum as it reads, and reading stops when read returns -1.
     */
    public static long checkSum(File file) throws IOException{
        FileInputStream fis = null;
        CheckedInputStream checksum = null;
        try{  
            fis = new FileInputStream(file);
            checksum = new CheckedInputStream(fis, new Adler32());
            byte[] bytes = new byte[8192];
            while(checksum.read(bytes)>=0){
            }
            return checksum.getChecksum().getValue();
        }finally{
            // Both streams are closed; closing checksum closes fis again through the filter.
            if(fis!=null){
                fis.close();
            }
            if(checksum!=null){
                checksum.close();
            }
        }  
    }
    
    private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Reads the stream to its end without closing it, so the caller keeps ownership; returns 32
     * lowercase hex characters, or null if MD5 is unavailable.
     */
    public final static String md5(InputStream inputStream) throws IOException {
        try {
            BufferedInputStream in = new BufferedInputStream(inputStream);
            int len=8192;
            byte[] bytes = new byte[len];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int read = -1;
            while ((read=in.read(bytes, 0, len)) != -1) {
                digest.update(bytes, 0, read);
            }
            byte[] md = digest.digest();
            return getHexDigitsString(md);
        } catch (NoSuchAlgorithmException ex) {
            return null;
        }
    }
    
    /**
     * Opens and closes the file itself, ignoring close errors, and delegates the hashing to
     * md5(InputStream).
     */
    public final static String md5(File file) throws IOException {
        FileInputStream fis = null;   
        try {  
        fis = new FileInputStream(file);  
            return md5(fis);     
        } finally {  
            if(fis!=null){  
                try {  
                    fis.close();  
                } catch (IOException ignored) {  
                }  
            }    
        }
    }

    public static final String getHexDigitsString(byte[] data) {
        int j = data.length;
        char[] str = new char[j * 2];
        int k = 0;
        for (int i = 0; i < j; i++) {
            byte b = data[i];
            // The shift binds tighter than &, so this is (b >>> 4) & 0xf; b is sign-widened first
            // and the mask keeps the high nibble, so (byte)0xAB gives "ab". An empty array gives
            // "".
            str[k++] = hexDigits[b >>> 4 & 0xf];
            str[k++] = hexDigits[b & 0xf];
        }
        return new String(str);
    }

    /**
     * Lowercases everything, then replaces each underscore and the word character after it with
     * that character in upper case: "USER_NAME" becomes "userName". \w also matches '_' and
     * digits, so "a__b" becomes "a_b" and "a_1" becomes "a1"; a trailing underscore is kept.
     */
    public static final String lineToHump(String str) {
        Pattern linePattern = Pattern.compile("_(\\w)");
        str = str.toLowerCase();
        Matcher matcher = linePattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, matcher.group(1).toUpperCase());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
