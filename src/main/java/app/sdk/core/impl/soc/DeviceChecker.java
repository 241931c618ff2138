package app.sdk.core.impl.soc;

/**
 * Kept by SdkLib beside the phone info; nothing reads it yet.
 */
public class DeviceChecker {
}
