// Stand-in of a network proxy for the per-connection and application proxy settings: one port
// that speaks SOCKS5 (no authentication, CONNECT) and HTTP CONNECT, and relays the bytes both ways.
// Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.proxy.ProxyStandIn
// (127.0.0.1:3128, another port as the argument).
package stubs.proxy;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class ProxyStandIn {
    private final ServerSocket server;
    private final AtomicInteger tunnels = new AtomicInteger();

    public ProxyStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        ProxyStandIn proxy = new ProxyStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 3128);
        proxy.start();
        System.out.println("Proxy stand-in (SOCKS5 and HTTP CONNECT) on 127.0.0.1:" + proxy.getPort());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** How many connections the proxy has carried to their targets. */
    public int getTunnelCount() {
        return tunnels.get();
    }

    public void start() {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            int first = in.read();
            Socket target;
            if (first == 5) {
                in.readFully(new byte[in.read()]);
                out.write(new byte[]{5, 0});
                byte[] head = new byte[4];
                in.readFully(head);
                String host;
                if (head[3] == 3) {
                    byte[] name = new byte[in.read()];
                    in.readFully(name);
                    host = new String(name, StandardCharsets.US_ASCII);
                } else {
                    byte[] address = new byte[head[3] == 4 ? 16 : 4];
                    in.readFully(address);
                    host = InetAddress.getByAddress(address).getHostAddress();
                }
                target = new Socket(host, in.readUnsignedShort());
                out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            } else {
                String request = readHead(first, in);
                String[] parts = request.split("\\s+");
                if (!parts[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 405 Only CONNECT\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    client.close();
                    return;
                }
                int colon = parts[1].lastIndexOf(':');
                target = new Socket();
                target.connect(new InetSocketAddress(parts[1].substring(0, colon), Integer.parseInt(parts[1].substring(colon + 1))));
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            out.flush();
            tunnels.incrementAndGet();
            daemon(() -> relay(in, target));
            relay(target.getInputStream(), client);
        } catch (IOException | RuntimeException e) {
            close(client);
        }
    }

    private static String readHead(int first, InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write(first);
        while (!head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("Request ended early");
            }
            head.write(b);
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static void relay(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // one side closed
        }
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "proxy stand-in");
        thread.setDaemon(true);
        thread.start();
    }
}
