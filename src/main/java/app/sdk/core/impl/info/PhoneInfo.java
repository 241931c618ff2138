package app.sdk.core.impl.info;

/**
 * The phone and app that ask the licence server.
 */
public class PhoneInfo {
    public String imei;
    public String appVersion;
    public String packageName;
}
