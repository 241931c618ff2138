package app.sdk.core.impl.base.sensor;

import com.dralezo.app.sdk.soc.bean.Device;

/**
 * Frame source of a device with no G-sensor: the angle stays 0.
 */
public class DefaultAngleSensor extends AngleSensorBase {

    public DefaultAngleSensor(Device device) {
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public void setData(byte[] data, int start, int end) {
    }
}
