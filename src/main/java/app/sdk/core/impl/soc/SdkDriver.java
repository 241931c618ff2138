package app.sdk.core.impl.soc;

import com.dralezo.app.sdk.libs.ota.OtaFile;
import com.dralezo.app.sdk.soc.bean.Device;

/**
 * A camera chip's driver, chosen by SdkLib.initWhenWiFiConnected from the device's SOC type.
 */
public interface SdkDriver {

    boolean init(Device device);

    /**
     * Connects to the device at the given address and starts its picture.
     */
    boolean start(String ip);

    boolean stop();

    boolean sendCmd(int cmd, Object obj);

    /**
     * Asks the device to fetch its update from the phone's OTA server.
     */
    boolean startOTAServer(String serverIp, String deviceIp, OtaFile otaFile);

    void setSdkListener(SdkListener listener);
}
