/*
 * Maps an HTTP status and body to a code, message and data; only a 200 response is parsed as JSON.
 */
package app.sdk.core.impl.license;

import org.json.JSONObject;

/**
 * The licence server's answer: {"code":0,"msg":…,"data":{…}} with HTTP 200 accepts; any other
 * status, code or body refuses.
 */
public class LicenseResult {
    public int code = -1;
    public String msg;
    public Object data;

    public static LicenseResult parse(int httpCode, String body) {
        LicenseResult result = new LicenseResult();
        // A status such as 500 becomes the code itself, with msg and data left null.
        if (httpCode != 200) {
            result.code = httpCode;
            return result;
        }
        try {
            JSONObject json = new JSONObject(body);
            // A missing code reads as -1, and data is null when it is absent or not an object.
            result.code = json.optInt("code", -1);
            result.msg = json.optString("msg");
            result.data = json.optJSONObject("data");
        } catch (Exception e) {
            result.code = -1;
        }
        return result;
    }
}
