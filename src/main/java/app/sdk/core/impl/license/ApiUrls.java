package app.sdk.core.impl.license;

import com.renvonia.ikok.R;

import core.app.context.AppContext;

/**
 * The licence server's addresses, under the base address set in the app's resources
 * (license_server_url).
 */
public class ApiUrls {
    public static String baseUrl = AppContext.getAppContext().getString(R.string.license_server_url);
    public static String appUrl = baseUrl + "/license/app";
    public static String deviceUrl = baseUrl + "/license/device";
}
