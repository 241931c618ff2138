package app.common.utils.net.http.client;

import app.common.io.CloseUtils;

import com.dalterex.libs.comnutils.utils.VLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request over HttpURLConnection. The connection is opened at construction (null when the
 * url is malformed), so headers can be set before the body is written.
 */
public class HttpRequest {

    public HttpURLConnection connection;

    public HttpRequest(String url, String method) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
        } catch (IOException e) {
            VLog.e("HttpRequest", e);
        }
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public void writeBody(String body) throws IOException {
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        } finally {
            CloseUtils.closeQuietly(out);
        }
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    /**
     * The body of the response, or of the error response for a status of 400 and above.
     */
    public String getResponseBody() throws IOException {
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            CloseUtils.closeQuietly(in);
            connection.disconnect();
        }
    }
}
