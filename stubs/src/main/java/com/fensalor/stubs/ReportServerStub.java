package com.fensalor.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the licence/report server, which cannot be had here. It listens on 127.0.0.1,
 * reads each HTTP request that the report client sends, prints it, and always refuses: it gives
 * no activation id and no licence.
 *
 * Start: java -cp stubs/target/classes com.fensalor.stubs.ReportServerStub PORT
 */
public class ReportServerStub implements Runnable {

    private final ServerSocket server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    public ReportServerStub(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        ReportServerStub stub = new ReportServerStub(Integer.parseInt(args[0]));
        System.out.println("report server stand-in on 127.0.0.1:" + stub.getPort());
        stub.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Each request received so far: its head and body as text. */
    public List<String> getRequests() {
        return requests;
    }

    public void start() {
        Thread t = new Thread(this, "report-server-stub");
        t.setDaemon(true);
        t.start();
    }

    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                String request = readRequest(s.getInputStream());
                requests.add(request);
                System.out.println(request);
                byte[] body = "refused".getBytes(StandardCharsets.UTF_8);
                OutputStream out = s.getOutputStream();
                out.write(("HTTP/1.1 403 Forbidden\r\nContent-Type: text/plain\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                if (!server.isClosed()) System.err.println("report server stand-in: " + e);
            }
        }
    }

    /** Reads the head up to the empty line, then as many body bytes as Content-Length says. */
    private static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            if (head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) break;
        }
        String text = head.toString(StandardCharsets.ISO_8859_1);
        int length = 0;
        for (String line : text.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        return text + new String(in.readNBytes(length), StandardCharsets.UTF_8);
    }

    public void close() throws IOException {
        server.close();
    }
}
