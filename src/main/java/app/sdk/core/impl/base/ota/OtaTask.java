/*
 * Serves update files to a device over plain HTTP/1.1. start binds a server socket on PORT and
 * starts an accept thread that handles one connection at a time through serve. cancel closes that
 * socket, which makes accept throw and the loop end. Each connection gets a single response, 200
 * with the file bytes or 404, and is then closed.
 */
package app.sdk.core.impl.base.ota;

import app.common.io.CloseUtils;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dralezo.app.sdk.libs.ota.OtaFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's update server: the device fetches each file in files over HTTP, as
 * GET http://phone:PORT/name, until cancel closes the server.
 */
public class OtaTask {
    public static int PORT = 8090;

    public OtaFile otaFile;
    public List<OtaFile> files = new ArrayList<>();
    public ServerSocket serverSocket;

    public void start() throws IOException {
        ServerSocket server = new ServerSocket();
        // Reusing the address lets a new start bind the port again soon after cancel closed the
        // previous server.
        server.setReuseAddress(true);
        try {
            server.bind(new InetSocketAddress(PORT));
        } catch (IOException e) {
            // A failed bind closes the new socket and rethrows, leaving serverSocket as it was and
            // starting no thread.
            server.close();
            throw e;
        }
        serverSocket = server;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        serve(server.accept());
                    } catch (IOException e) {
                        VLog.v("OtaTask", "server closed: " + e.getMessage());
                    }
                }
            }
        }, "ota_server");
        acceptThread.start();
    }

    public void cancel() {
        CloseUtils.closeQuietly(serverSocket);
    }

    private void serve(Socket socket) {
        InputStream in = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            String requestLine = reader.readLine();
            String line;
            // Headers are read and dropped up to the blank line that ends them, so the response is
            // written only after the whole request head is consumed.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                // 跳过请求头
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            OtaFile found = null;
            for (OtaFile f : files) {
                // For "GET /fw.bin HTTP/1.1", parts[1] is "/fw.bin" and matches the file named
                // fw.bin. The method is not checked, and if names repeat, the last match wins.
                if (parts.length > 1 && parts[1].equals("/" + f.getName())) {
                    found = f;
                }
            }
            OutputStream out = socket.getOutputStream();
            // Also answers 404 when the entry exists but its file is missing or is a directory.
            if (found == null || !found.file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else {
                VLog.v("OtaTask", "serve " + found.file);
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + found.file.length()
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                in = new FileInputStream(found.file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            out.flush();
        } catch (IOException e) {
            VLog.e("OtaTask", e);
        } finally {
            CloseUtils.closeQuietly(in);
            CloseUtils.closeQuietly(socket);
        }
    }
}
