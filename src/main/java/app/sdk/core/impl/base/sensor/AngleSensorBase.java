package app.sdk.core.impl.base.sensor;

import android.graphics.Bitmap;

/**
 * The preview's frame source: the newest frame with its time, and the angle the circle-mode
 * preview turns it by, parsed from the sensor bytes the driver hands to setData.
 */
public abstract class AngleSensorBase {

    public volatile Bitmap bitmap;
    public volatile long lastUpdateTime;
    public volatile float angle;
    public float cycleAngle;

    public abstract float getAngle();

    public abstract void setData(byte[] data, int start, int end);

    public Bitmap getBitmap() {
        return bitmap;
    }
}
