package app.sdk.core.impl.soc;

import android.graphics.Bitmap;

import com.dralezo.app.sdk.soc.bean.DevRspMsg;

/**
 * What a driver hands to the SDK: device messages and decoded frames.
 */
public interface SdkListener {

    void onMessage(DevRspMsg msg);

    void onFrame(Bitmap frame, long timestamp);
}
