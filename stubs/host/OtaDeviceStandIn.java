package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for a camera taking a firmware update: it fetches the file from the phone's update
 * server as a device would, GET http://phone:port/name.
 */
public class OtaDeviceStandIn {

    public static byte[] fetch(String phoneIp, int port, String name) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + phoneIp + ":" + port + "/" + name).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
