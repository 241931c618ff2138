/*
 * Copies the device's identity and firmware version once, at construction, so later changes to the
 * Device's fields do not reach the request.
 */
package app.sdk.core.impl.info;

import com.dralezo.app.sdk.soc.bean.Device;

/**
 * Names a saved device to the licence server.
 */
public class DeviceRequest {
    public String uuid;
    public String ssid;
    public String brandCode;
    public String modelCode;
    public String fwVer;

    public DeviceRequest(Device device) {
        uuid = device.uuid;
        ssid = device.ssid;
        brandCode = device.brandCode;
        modelCode = device.modelCode;
        fwVer = device.fwVer;
    }
}
