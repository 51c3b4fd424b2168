// Server stand-in, downloads: the uploaded files (BaseRoutes.files) served on a plain socket, because
// the download client (Aria) looks for the header "Content-Length" spelled exactly so and resumes
// with "Range: bytes=N-", which com.sun.net.httpserver answers with "Content-length" and a whole 200.
package imserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FileServer implements Closeable {
    private final ServerSocket socket;
    private final Map<String, byte[]> files;
    /** Pause after each 4 KB sent, so a download can be watched and stopped midway. */
    public volatile long chunkDelayMs;

    FileServer(Map<String, byte[]> files) throws IOException {
        this.files = files;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        start(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket c = socket.accept();
                    start(() -> serve(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "stub-files");
        t.setDaemon(true);
        t.start();
    }

    /** The download address of the file kept under key ("n/name"). */
    public String url(String key) throws IOException {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/files/" + URLEncoder.encode(key, "UTF-8").replace("+", "%20").replace("%2F", "/");
    }

    private void serve(Socket c) {
        try (Socket s = c) {
            BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String first = r.readLine(), line, range = null;
            while ((line = r.readLine()) != null && !line.isEmpty()) {
                if (line.toLowerCase().startsWith("range: bytes=")) range = line.substring(13).trim();
            }
            String path = first == null || first.split(" ").length < 2 ? "" : first.split(" ")[1];
            byte[] data = null;
            if (path.startsWith("/files/")) synchronized (files) { data = files.get(URLDecoder.decode(path.substring(7), "UTF-8")); }
            OutputStream o = s.getOutputStream();
            if (data == null) {
                o.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            int a = 0, b = data.length - 1;
            String head = "HTTP/1.1 200 OK\r\n";
            if (range != null) {
                String[] p = range.split("-", -1);
                a = Integer.parseInt(p[0]);
                if (!p[1].isEmpty()) b = Math.min(b, Integer.parseInt(p[1]));
                head = "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + a + "-" + b + "/" + data.length + "\r\n";
            }
            o.write((head + "Content-Type: application/octet-stream\r\nContent-Length: " + Math.max(0, b - a + 1)
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!first.startsWith("HEAD")) {
                for (int i = a; i <= b; i += 4096) {
                    o.write(data, i, Math.min(4096, b - i + 1));
                    o.flush();
                    if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs);
                }
            }
            o.flush();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
