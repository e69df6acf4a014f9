/*
 * Reports this server's lifecycle to a remote report server and fetches license files from it,
 * using raw HTTP/1.1 over plain sockets. A static initializer reads the report server settings
 * from a properties file or environment variables, and reads HTTP and HTTPS ports from an XML
 * config. startReport builds the request DTO, activates if the stored encrypted id does not
 * decode, and then schedules startup and heartbeat events. reportShutDown sends a final event and
 * stops the scheduler. getLicense may run on its own, since createReportRequest builds the DTO
 * lazily when it is missing.
 */
package com.fensalor.aas.embeddable.report;

import com.fensalor.util.Utils;
import com.fensalor.util.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All state is static and is filled once when the class loads. hasServer gates every network call
 * on whether a report server IP was found.
 */
public class ReportEventMgr {

    private static final String REPORT_MODE_FULL = "full";
    private static final int REPORT_INTERVAL_MINUTES = 60;
    private static final int REPORT_TIMEOUT_SECONDS = 5;

    private static final String CONFIG_FILE_NAME = "reportServer";
    private static final String FENSALOR_CONFIG_FILE = Utils.getServerRoot()
                    + File.separator + "conf" + File.separator + "fensalor.conf";
    private static final String HTTP_PORT_NAME = "businessPort";
    /**
     * Stays empty unless the XML config has a non-SSL HTTP/1.1 endpoint; it is sent as both the
     * business port and the monitor port.
     */
    private static String http_port = "";
    private static final String HTTPS_PORT_NAME = "httpsBusinessPort";
    private static String https_port = "";

    private static String IP;
    private static int PORT;
    private static String URLCTX;
    private static String ID;
    private static String ENCRYPID;

    /**
     * Any value other than "full" selects the short JSON for ordinary events, but activation
     * always sends the full JSON.
     */
    private static String REPORT_MODE = REPORT_MODE_FULL;
    private static int REPORT_TIMEOUT = REPORT_TIMEOUT_SECONDS;
    /**
     * In minutes; init forces any configured value outside 10..720 to 720.
     */
    private static int REPORT_INTERVAL = REPORT_INTERVAL_MINUTES;
    /**
     * Taken at class load; survival time in each event is measured from here.
     */
    private static long STARTTIME = System.currentTimeMillis();

    private static boolean hasInit = false;
    private static String LICVERSION = null;
    private static boolean LICGET = false;

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds every key of the loaded properties file, so the write-backs of Id, EncrypID and licGet
     * rewrite the whole file with the other keys kept.
     */
    private static Properties pro = new Properties();
    /**
     * A single thread, so the heartbeat task never runs in parallel with itself.
     */
    private static ScheduledExecutorService ses =
            Executors.newScheduledThreadPool(1);
    private static ReportRequestDTO reportRequestVO = null;
    private static boolean debug = Boolean
            .getBoolean("fensalor.debug");

    /**
     * Set to false when settings come from environment variables; this turns off all write-backs
     * to PROFILE.
     */
    private static boolean FROMFILE = true;
    private static File PROFILE = null;

    static {
        init();
    }

    public static boolean hasServer() {
        return hasInit;
    }

    /**
     * Exits the JVM with status 1 if activation fails, so no heartbeat is ever scheduled for an
     * unactivated server.
     */
    public static void startReport() {
        if (!hasServer()) return;

        initReportRequest();
        // 激活
        if (!reportActive()) {
            error("Active Error");
            System.exit(1);
        }

        reportStartup();
        reportHeartBeat();
    }

    public static void reportShutDown() {
        if (hasServer()) {
            reportEvent(ReportEventType.SHUTDOWN);
        }

        ses.shutdownNow();
    }

    /**
     * Always returns true, whether or not a license was fetched or written. A request goes out
     * only when a server is configured and the caller demands it (mustbenew) or the config sets
     * licGet. A configured licVersion takes precedence over licV.
     */
    public static boolean getLicense(boolean mustbenew, String licV,
            String edition, File file) {
        if (hasServer() && (mustbenew || LICGET)) {
            // With no configured version and a caller version of "0", there is no usable version
            // to send, so only an error is logged.
            if (LICVERSION == null && "0".equals(licV)) {
                error("no LicenseVersion,please set LicenseVerion");
                return true;
            }
            reportLicense(LICVERSION != null ? LICVERSION : licV, edition,
                    file);
        }
        return true;
    }

    /**
     * When a properties file is found, any parse failure is caught and logged. In that case
     * hasInit stays false if the failure happens before the IP check, for example on a missing or
     * non-numeric Port.
     */
    private static void init()  {
        String home = System.getProperty("fensalor.home");
        // If fensalor.home is unset, the parent is null and the name resolves against the working
        // directory.
        File file = new File(home, CONFIG_FILE_NAME);
        // Lookup order: fensalor.home, then the working directory, then environment variables.
        if (!file.exists()) {
            file = new File(System.getProperty("user.dir"), CONFIG_FILE_NAME);
        }

        if (file.exists()) {
            PROFILE = file;
            InputStream inStream = null;
            try {
                inStream = new FileInputStream(file);
                pro.load(inStream);

                IP = pro.getProperty("Ip");
                PORT = Integer.parseInt(pro.getProperty("Port"));
                URLCTX = pro.getProperty("Url");
                ID = pro.getProperty("Id");
                ENCRYPID = pro.getProperty("EncrypID");

                String md = pro.getProperty("mode");
                if (md != null) REPORT_MODE = md;

                String to = pro.getProperty("timeout");
                if (to != null) REPORT_TIMEOUT = Integer.parseInt(to);

                String it = pro.getProperty("interval");
                if (it != null) {
                    REPORT_INTERVAL = Integer.parseInt(it);

                    // Example: 5 or 1000 becomes 720, while 30 stays 30.
                    if (REPORT_INTERVAL > 720 || REPORT_INTERVAL < 10) {
                        REPORT_INTERVAL = 720;
                    }
                }

                if (IP != null) hasInit = true;

                LICVERSION = pro.getProperty("licVersion");
                String lg = pro.getProperty("licGet");
                LICGET = Boolean.parseBoolean(lg);
            } catch (Exception ex) {
                error("init error:" + ex.getMessage());
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException ioex) {}
                }
            }
        } else {
            // No IP variable means no report server, and the XML port lookup is skipped as well.
            IP = System.getenv("fensalor_report_Ip");
            if (IP == null) return;

            // Unlike the file branch, nothing here is caught, so a missing or non-numeric port
            // variable throws out of the static initializer.
            PORT = Integer.parseInt(System.getenv("fensalor_report_Port"));
            URLCTX = System.getenv("fensalor_report_Url");
            ID = System.getenv("fensalor_report_Id");
            ENCRYPID = System.getenv("fensalor_report_EncrypID");

            String md = System.getenv("fensalor_report_mode");
            if (md != null) REPORT_MODE = md;

            String to = System.getenv("fensalor_report_timeout");
            if (to != null) REPORT_TIMEOUT = Integer.parseInt(to);

            String it = System.getenv("fensalor_report_interval");
            if (it != null) {
                REPORT_INTERVAL = Integer.parseInt(it);

                if (REPORT_INTERVAL > 720 || REPORT_INTERVAL < 10) {
                    REPORT_INTERVAL = 720;
                }
            }

            if (IP != null) hasInit = true;

            LICVERSION = System.getenv("fensalor_report_licVersion");
            String lg = System.getenv("fensalor_report_licGet");
            LICGET = Boolean.parseBoolean(lg);

            FROMFILE = false;
        }

        if (new File(FENSALOR_CONFIG_FILE).exists()) {
            try {
                DocumentBuilderFactory builderFactory =
                        DocumentBuilderFactory.newInstance();
                // External general and parameter entities and external DTDs are not loaded while
                // parsing the config.
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document document = builder.parse(new File(FENSALOR_CONFIG_FILE));
                Element root = document.getDocumentElement();

                NodeList rootChildren = root.getChildNodes();
                // Walks two levels: element children of the root act as sections, and their
                // element children named endpoint are checked. If several endpoints match, the
                // last one wins.
                for (int i = 0; i < rootChildren.getLength(); i++) {
                    Node section = rootChildren.item(i);
                    if (section.getNodeType() == Node.ELEMENT_NODE) {
                        NodeList sectionChildren = section.getChildNodes();

                        for (int j = 0; j < sectionChildren.getLength(); j++) {
                            Node node = sectionChildren.item(j);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                String elementName = node.getNodeName();
                                if (elementName.equals("endpoint")) {
                                    Node protocol = node.getAttributes().getNamedItem("protocol");
                                    // An endpoint without a protocol attribute throws here; the
                                    // exception is caught below, which stops the scan for any
                                    // later endpoints.
                                    if (protocol.getNodeValue().trim().equals("HTTP/1.1")) {
                                        Node sslEnabled = node.getAttributes().getNamedItem("SSLEnabled");
                                        Node port = node.getAttributes().getNamedItem("port");

                                        if (sslEnabled != null && sslEnabled.getNodeValue().trim().equalsIgnoreCase("true")) {
                                            https_port = port.getNodeValue().trim();
                                        } else {
                                            http_port = port.getNodeValue().trim();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                error("parse config file " + FENSALOR_CONFIG_FILE + " error \n message:" + ex.getMessage());
            }
        }
    }

    /**
     * Rebuilds the DTO from scratch each time it is called. Event fields and the product id are
     * refreshed later in createReportRequest.
     */
    private static void initReportRequest() {
        reportRequestVO = ReportRequestDTO.createInitInstance();
        reportRequestVO.setProductID(ID);
        reportRequestVO.setBusinessPort(http_port);
        reportRequestVO.setHttpsBusinessPort(https_port);
        reportRequestVO.setMonitorPort(http_port);
        reportRequestVO.setProductName("Fensalor Application Server");
        reportRequestVO.setProductVersionNumber("10.1.2");
        reportRequestVO.setProductVersion(Version.getEdition());
        reportRequestVO.setProductBuildVersion("/202311200913");
        // Backslashes are turned into forward slashes, so a Windows path is reported in the same
        // form as a Unix one.
        reportRequestVO.setProductDeployPath
        (System.getProperty("fensalor.base").replace('\\', '/'));
        reportRequestVO.setLicenseUser(Version.getLicenseEE());
        reportRequestVO.setLicenseDateFrom
                (sdf.format(new Date(Version.getDateFrom())));
        reportRequestVO.setLicenseCPUs(Version.getCPUs());
        reportRequestVO.setLicenseVer(String.valueOf(Version.getLicVersion()));
        reportRequestVO.setLicenseConnection(Version.getConnections());

        // Host addresses are gathered once here, so the reported list does not follow later
        // interface changes.
        reportRequestVO.setHostIP(getIPs());

        // A zero end date leaves the expiration unset, so no expiration is reported for that
        // license.
        if (Version.getDateEnd() != 0) {
            reportRequestVO.setLicenseExpiration
                (sdf.format(new Date(Version.getDateEnd())));
        }
    }

    private static void log(String mess) {
        System.out.println(mess);
    }

    private static void error(String mess) {
        System.err.println(mess);
    }

    /**
     * Activation is skipped if the current ENCRYPID decodes without an exception. Otherwise a full
     * ACTIVE request is sent and the reply body is taken as the new encrypted id. ID and ENCRYPID
     * are updated only once that reply decodes, and they are saved to the properties file when it
     * was the source.
     */
    private static boolean reportActive() {
        boolean needActive = true;
        try {
            AESUtils.decodeAesBase64ToString(ENCRYPID);
            needActive = false;
        } catch (Exception ex) {
            needActive = true;
        }

        if (!needActive) return true;

        String result = createReportRequest(ReportEventType.ACTIVE, true);

        OutputStream outStream = null;
        Socket socket = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        String encrypID = null;
        try {
            log("activate starting...");
            if (debug) log("send=" + result);

            socket = buildSocket(REPORT_TIMEOUT);
            out = new BufferedOutputStream(socket.getOutputStream());
            in = new BufferedInputStream(socket.getInputStream());

            out.write(result.getBytes());
            out.flush();

            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[1000];
            int len = -1;
            // Reading until end of stream works because the request sends Connection: close; the
            // socket read timeout bounds a silent server.
            while((len= in.read(buffer)) != -1) {
                bytesOut.write(buffer, 0, len);
            }
            byte[] response = bytesOut.toByteArray();
            byte[] respBuffer0 = analyseAgentResponse(response);
            encrypID = new String(respBuffer0);

            if (debug) {
                log(respBuffer0.length + "respBuffer0=" + respBuffer0);
                log("encrypID=" + encrypID);
            }

            // If the reply does not decode, the exception path logs the raw reply and returns
            // false, and ID and ENCRYPID keep their old values.
            String id = AESUtils.decodeAesBase64ToString(encrypID);
            ID = id;
            ENCRYPID = encrypID;

            if (FROMFILE && PROFILE != null) {
                outStream = new FileOutputStream(PROFILE);
                pro.setProperty("Id", id);
                pro.setProperty("EncrypID", encrypID);
                pro.store(outStream, "");
            }
            log("activate finish...");

            return true;
        } catch (IOException io) {
            log("activate error...server maybe not started:"
                    + IP + ":" + PORT + URLCTX);
            if (debug) {
                io.printStackTrace();
                log("activate error...server maybe not started:"
                    + FROMFILE + "-" + PROFILE);
            }
        } catch (Exception ex) {
            if (encrypID != null) {
                error("activate error..." + encrypID);
            } else {
                error("activate error..." + ex.getMessage());
            }
            if (debug) ex.printStackTrace();
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException ioex) {}
            }
            if (out != null) {
                try { out.close(); } catch (IOException ioex) {}
            }
            if (socket != null) {
                try { socket.close(); } catch (IOException ioex) {}
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ioex)  {}
            }
        }
        return false;
    }

    /**
     * Sends the license request and decodes the reply body, then writes it as UTF-8 to the
     * resolved file. If the properties file was the source and licGet was set, licGet=false is
     * stored so later starts do not fetch again. The in-memory LICGET flag is not changed.
     */
    private static boolean reportLicense(String licV, String edition,
            File file) {
        String result = createGetLicenseRequest(licV, edition, file);

        OutputStream outStream = null;
        Socket socket = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            log("getLicense starting...");
            if (debug) log(result);

            socket = buildSocket(REPORT_TIMEOUT);
            out = new BufferedOutputStream(socket.getOutputStream());
            in = new BufferedInputStream(socket.getInputStream());
            out.write(result.getBytes());
            out.flush();

            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len = -1;
            while((len = in.read(buffer)) != -1) {
                bytesOut.write(buffer, 0, len);
            }

            byte[] response = bytesOut.toByteArray();
            byte[] respBuffer0 = analyseAgentResponse(response);
            String licContent = new String(respBuffer0);
            String content = AESUtils.decodeAesBase64ToString(licContent);

            // A missing target file is resolved beside the config file when one was loaded,
            // otherwise under com.fensalor.home if the name is relative. "license.xml" is used when
            // no file is given. An existing file is overwritten.
            if (file == null || !file.exists()) {
                if (PROFILE != null) {
                    file = new File(PROFILE.getParentFile()
                        , (file == null ? "license.xml" : file.getName()));
                } else if (file ==  null || !file.isAbsolute()) {
                    //use the default file
                    String home = System.getProperty("com.fensalor.home");
                    file = new File(home
                        , (file ==  null ? "license.xml" : file.getName()));
                }
            }

            outStream = new FileOutputStream(file);
            outStream.write(content.getBytes("UTF-8"));
            // Closed here so the variable can be reused for the properties file; the finally block
            // then closes whichever stream it holds last.
            outStream.close();

            if (FROMFILE && PROFILE != null) {
                if (LICGET) {
                    outStream = new FileOutputStream(PROFILE);
                    pro.setProperty("licGet", "false");
                    pro.store(outStream, "");
                }
            }
            log("getLicense finish...");

            return true;
        } catch (IOException io) {
            log("getLicense error...server maybe not started:"
                    + IP + ":" + PORT + URLCTX);
        } catch (Exception ex) {
            error("getLicense error..." + ex.getMessage());
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException ioex) {}
            }
            if (out != null) {
                try { out.close(); } catch (IOException ioex) {}
            }
            if (socket != null) {
                try { socket.close(); } catch (IOException ioex) {}
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ioex) {}
            }
        }
        return false;
    }

    private static void reportStartup() {
    }

    /**
     * The first run has no delay and sends STARTUP, and every later run, REPORT_INTERVAL minutes
     * apart, sends HEARTBEAT. The reportStart flag is only touched by the single scheduler thread.
     */
    private static void reportHeartBeat() {

        Runnable command = new Runnable() {
            boolean reportStart = true;
            public void run() {
                if (reportStart) {
                    reportEvent(ReportEventType.STARTUP);
                    reportStart = false;
                } else {
                    reportEvent(ReportEventType.HEARTBEAT);
                }
            }
        };
        ses.scheduleAtFixedRate(command, 0, REPORT_INTERVAL,
                TimeUnit.MINUTES);
    }

    /**
     * Fire-and-forget: only the request is written and no response is read, so a server-side
     * rejection goes unseen. Failures are only logged.
     */
    private static void reportEvent(ReportEventType eventType) {
        String result = createReportRequest(eventType, false);

        Socket socket = null;
        BufferedOutputStream out = null;
        try {
            if (debug) log(result);

            socket = buildSocket(REPORT_TIMEOUT);
            out = new BufferedOutputStream(socket.getOutputStream());
            out.write(result.getBytes());
            out.flush();
        } catch (Exception ex) {
            error("reportEvent error:" + ex.getMessage());
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException ioex) {}
            }
            if (socket != null) {
                try { socket.close(); } catch (IOException ioex) {}
            }
        }
    }

    /**
     * The timeout is in seconds and bounds both connect and each read, for example 5 gives 5000
     * ms.
     */
    private static Socket buildSocket(int timeout) throws IOException {
        Socket socket = new Socket();
        InetSocketAddress address = new InetSocketAddress(IP, PORT);
        socket.connect(address, timeout * 1000);
        socket.setSoTimeout(timeout * 1000);
        return socket;
    }

    /**
     * Builds a form body of licenseVer, plus edition and EncrypID when present, each value encoded
     * with AESUtils. If any encoding throws, the error is logged and an empty body is still sent.
     */
    private static String createGetLicenseRequest(String licV, String edition,
            File file) {
        String encry_reqData = "";
        try {
            encry_reqData = new StringBuffer("licenseVer=").append
                    (AESUtils.encodeToAesBase64(licV))
                    .append(edition != null ? "&edition="
                     + AESUtils.encodeToAesBase64(edition) : "")
                    .append(ENCRYPID != null ? "&EncrypID="
                     + AESUtils.encodeToAesBase64(ENCRYPID) : "").toString();
        } catch (Exception e) {
            error(e.getMessage());
        }

        String result = makeHttpMessage(ReportEventType.GETLICENSE.getURL()
            , encry_reqData, "x-www-form-urlencoded");
        return result;
    }

    private static String createReportRequest(ReportEventType eventType,
            boolean all) {

        // A shutdown can be reported without startReport having built the DTO.
        if (reportRequestVO == null) initReportRequest();
        reportRequestVO.setProductID(ID);
        reportRequestVO.setEventType(eventType.getName());
        reportRequestVO.setEventTime(System.currentTimeMillis());
        reportRequestVO.setSurvivalTime(System.currentTimeMillis()
            - STARTTIME);

        String reqData = "";
        // all=true (used by activation) forces the full JSON whatever the configured mode.
        if (REPORT_MODE.equals(REPORT_MODE_FULL) || all) {
            reqData = reportRequestVO.toJson();
        } else {
            reqData = reportRequestVO.toSimpleJson();
        }

        String encry_reqData = "";
        try {
            encry_reqData = AESUtils.encodeToAesBase64(reqData);
        } catch (Exception e) {
            error(e.getMessage());
        }

        // The encoded payload is wrapped in double quotes so the body is a single JSON string.
        String result = makeHttpMessage(eventType.getURL(),
                "\"" + encry_reqData + "\"", "json");
        return result;
    }

    /**
     * The request target is URLCTX followed by the event's URL.
     */
    private static String makeHttpMessage(String action, String content,
            String contentType) {
        StringBuilder reqMsg = new StringBuilder();
        reqMsg.append("POST ").append(URLCTX + action)
                .append(" HTTP/1.1\r\n");

        reqMsg.append("Cache-Control: no-cache\r\n");
        reqMsg.append("Pragma: no-cache\r\n");
        reqMsg.append("User-Agent: JavaSocket/Fensalor").append("\r\n");
        reqMsg.append("Host: ").append(IP).append(":").append(PORT)
                .append("\r\n");
        reqMsg.append("Accept: text/html\r\n");
        reqMsg.append("Connection: close\r\n");
        reqMsg.append("Content-Type: application/").append(contentType)
                .append("; charset=").append("UTF-8").append("\r\n");
        // Counted with the platform default charset, the same encoding the callers use when they
        // write result.getBytes().
        reqMsg.append("Content-Length: ").append(content.getBytes().length)
                .append("\r\n");
        reqMsg.append("\r\n");
        reqMsg.append(content);
        return reqMsg.toString();
    }

    // Reads the HTTP header lines up to the empty line, picks up
    // Content-Length and returns that many body bytes.
    private static byte[] analyseAgentResponse(byte[] buffers) {
        int pos = 0;
        int len = 0;
        int off = pos;
        int count = buffers.length;
        int resLen = 0;
        // Scans one header line at a time, where len counts the bytes since off. CR LF, a lone CR
        // and a lone LF each end a line. An empty line ends the headers, leaving pos at the first
        // body byte.
        while (pos < count) {
            String str;
            if (buffers[pos] == 13) {
                if (pos + 1 < count && buffers[pos + 1] == 10)
                    pos++;
                pos++;
                str = new String(buffers, 0, off, len);
                if (str.indexOf("Content-Length:") > -1) {
                    // Takes everything after the first 15 characters, the length of
                    // "Content-Length:", as the number. Example: "Content-Length: 5" gives 5.
                    resLen = Integer.parseInt(str.substring(15).trim());
                }

                off = pos;
                len = 0;
                if ("".equals(str)) {
                    break;
                }
                continue;
            }

            if (buffers[pos] == 10) {
                pos++;
                str = new String(buffers, 0, off, len);
                if (str.indexOf("Content-Length:") > -1) {
                    resLen = Integer.parseInt(str.substring(15).trim());
                }
                off = pos;
                len = 0;
                if ("".equals(str)) {
                    break;
                }
                continue;
            }

            pos++;
            len++;
        }

        // A missing Content-Length leaves resLen at 0 and yields an empty array. A length larger
        // than the bytes received after the headers is rejected. Example: headers followed by
        // "hello" with length 5 returns those 5 bytes.
        if (resLen < 0 || resLen > count - pos) {
            throw new IllegalArgumentException("invalid Content-Length: "
                    + resLen);
        }

        byte[] respBuffer = new byte[resLen];
        System.arraycopy(buffers, pos, respBuffer, 0, resLen);

        return respBuffer;
    }

    /**
     * Lists IPv4 addresses as a comma-separated string. Only interfaces that are up, not loopback
     * and have a hardware address are used. Addresses ending in ".1" are skipped. A
     * SocketException returns whatever was collected up to that point, possibly an empty string.
     */
    private static String getIPs() {
        StringBuffer ipList = new StringBuffer();
        try {
            Enumeration<NetworkInterface> all = NetworkInterface
                    .getNetworkInterfaces();
            boolean first = true;
            for (; all.hasMoreElements();) {
                NetworkInterface nw = all.nextElement();
                if (nw.isLoopback())
                    continue;
                if (!nw.isUp())
                    continue;
                byte[] mac = nw.getHardwareAddress();
                if (mac==null)
                    continue;
                Enumeration<InetAddress> iparray = nw.getInetAddresses();
                for (; iparray.hasMoreElements();) {
                    InetAddress addr = iparray.nextElement();
                    String testaddr = addr.getHostAddress();
                    if (addr.isLoopbackAddress()
                            || addr.isAnyLocalAddress()
                            || addr.isMulticastAddress()) {
                        continue;
                    }
                    if (testaddr.endsWith(".1")) continue;

                    if (addr instanceof Inet4Address) {
                        // The first flag puts commas only between entries, so two addresses a and
                        // b give "a,b".
                        if (!first) {
                            ipList.append(",");
                        } else {
                            first = false;
                        }
                        ipList.append(testaddr);
                    }
                }
            }
        } catch (SocketException e) {
            error(e.getMessage());
        }
        return ipList.toString();
    }

}
