package net.ixvino.stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's report and tracker servers (AMReport.AMLOG_URL and the tracker of
 * AMUUIDSendService), which can't be had here: an HTTP server on loopback that records each
 * request's method, full URL and body (a form body decoded, as a server reads it), answers 200 and
 * prints what it got. The JVM's http.proxyHost / http.proxyPort are the setting that points the
 * SDK's requests at it, as at a proxy: the request line then carries the full URL.
 */
public class ReportServer implements Closeable {

    /** One request as it arrived. */
    public static class Request {
        public final String method;
        public final String url;
        public final String body;

        Request(String method, String url, String body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + url + (body.isEmpty() ? "" : "\n" + body);
        }
    }

    private final ServerSocket mServerSocket;
    private final List<Request> mRequests = new ArrayList<>();

    public ReportServer() throws IOException {
        mServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "ReportServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Points this JVM's plain HTTP requests at this server. */
    public void proxyThisJvm() {
        System.setProperty("http.proxyHost", mServerSocket.getInetAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(mServerSocket.getLocalPort()));
    }

    private void serve() {
        while (!mServerSocket.isClosed()) {
            try (Socket client = mServerSocket.accept()) {
                Request request = read(client.getInputStream());
                synchronized (mRequests) {
                    mRequests.add(request);
                    mRequests.notifyAll();
                }
                System.out.println("ReportServer got: " + request);
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                if (!mServerSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Request read(InputStream in) throws IOException {
        String[] requestLine = readLine(in).split(" ");
        int contentLength = 0;
        boolean isForm = false;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            String lowerCase = header.toLowerCase(Locale.ROOT);
            if (lowerCase.startsWith("content-length:")) {
                contentLength = Integer.parseInt(header.substring("content-length:".length()).trim());
            }
            isForm |= lowerCase.startsWith("content-type:") && lowerCase.contains("application/x-www-form-urlencoded");
        }
        String body = new String(in.readNBytes(contentLength), StandardCharsets.UTF_8);
        return new Request(requestLine[0], requestLine[1], isForm ? URLDecoder.decode(body, StandardCharsets.UTF_8) : body);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** The requests received so far. */
    public List<Request> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** Waits up to timeoutMs for a request whose URL or body holds text, or returns null. */
    public Request await(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (mRequests) {
            while (true) {
                for (Request request : mRequests) {
                    if (request.url.contains(text) || request.body.contains(text)) {
                        return request;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                mRequests.wait(left);
            }
        }
    }

    @Override
    public void close() throws IOException {
        mServerSocket.close();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
