package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a HUGUA camera's command port (TCP 2271) on loopback: on connect it sends its type
 * packet, then keeps every byte the phone sends (handshakes, commands); the run makes it send key
 * packets.
 */
public class HuguaCameraStandIn implements AutoCloseable {
    public static final int PORT = 2271;

    public final ServerSocket server;
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();
    public volatile Socket socket;
    /** Set when the phone closes the session. */
    public volatile boolean peerClosed = false;

    /**
     * typePacket: the first packet the camera sends, e.g. FF 06 56 00 00 00 for type byte 0x56.
     */
    public HuguaCameraStandIn(String ip, final byte[] typePacket) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(ip), PORT));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!server.isClosed()) {
                        Socket s = server.accept();
                        socket = s;
                        peerClosed = false;
                        s.getOutputStream().write(typePacket);
                        InputStream in = s.getInputStream();
                        byte[] buf = new byte[64];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            synchronized (received) {
                                received.write(buf, 0, n);
                            }
                        }
                        peerClosed = true;
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "hugua-camera");
        thread.setDaemon(true);
        thread.start();
    }

    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /**
     * A key packet: FF 06 <type> 00 <key> 00.
     */
    public void sendKey(int type, int key) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(new byte[]{(byte) 0xFF, 6, (byte) type, 0, (byte) key, 0});
        out.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (socket != null) {
            socket.close();
        }
    }
}
