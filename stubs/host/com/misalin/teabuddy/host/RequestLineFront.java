// Part of the stand-in backend (the real one can't be had): the address the app talks to. The JDK's HTTP server
// refuses a request line whose query holds characters such as { } [ ] " (400, "URISyntaxException"), which OkHttp
// sends as they are and the real backend takes (JSON in GET parameters); this front percent-encodes them in each
// request line and hands the connection's bytes on to the server, and its replies back, unchanged otherwise.
package com.misalin.teabuddy.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

class RequestLineFront {

    private static final String REFUSED = "\"{}[]|\\^`<>";

    private final ServerSocket socket;

    /** Listens on port (0: any free one) and hands each connection on to target. */
    RequestLineFront(InetAddress address, int port, InetSocketAddress target, ExecutorService executor) throws IOException {
        socket = new ServerSocket(port, 50, address);
        executor.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Socket server = new Socket(target.getAddress(), target.getPort());
                    executor.execute(() -> copy(server, client));
                    executor.execute(() -> requests(client, server));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() throws IOException {
        socket.close();
    }

    /** Each request's head with its request line mended, then its body (Content-Length bytes). */
    private static void requests(Socket client, Socket server) {
        try (InputStream in = client.getInputStream(); OutputStream out = server.getOutputStream()) {
            while (true) {
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                int b;
                while (!endsWithBlankLine(head) && (b = in.read()) != -1) {
                    head.write(b);
                }
                if (!endsWithBlankLine(head)) {
                    break;
                }
                String text = head.toString(StandardCharsets.ISO_8859_1);
                int lineEnd = text.indexOf("\r\n");
                StringBuilder line = new StringBuilder();
                for (char c : text.substring(0, lineEnd).toCharArray()) {
                    line.append(REFUSED.indexOf(c) >= 0 ? String.format(Locale.US, "%%%02X", (int) c) : String.valueOf(c));
                }
                out.write((line + text.substring(lineEnd)).getBytes(StandardCharsets.ISO_8859_1));
                long length = 0;
                for (String header : text.split("\r\n")) {
                    if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                        length = Long.parseLong(header.substring(15).trim());
                    }
                }
                for (long i = 0; i < length && (b = in.read()) != -1; i++) {
                    out.write(b);
                }
                out.flush();
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            closeQuietly(server);
        }
    }

    private static boolean endsWithBlankLine(ByteArrayOutputStream head) {
        byte[] bytes = head.toByteArray();
        int n = bytes.length;
        return n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n';
    }

    private static void copy(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
