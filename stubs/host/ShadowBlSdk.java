package host;

import com.fenterix.beauty.lib.jpeg.BlSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library bl_vii_jni behind BlSdk (a Robolectric shadow): it keeps the
 * address it was started for. The run plays the library's callbacks, BlSdk.jniJpegDataArrived and
 * BlSdk.mcuCtlMsgArrived, itself.
 */
@Implements(BlSdk.class)
public class ShadowBlSdk {
    public static volatile String startedFor;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String onStart(String sdkRoot) {
        startedFor = sdkRoot;
        return "started";
    }

    @Implementation
    protected int onDestroy() {
        startedFor = null;
        return 0;
    }
}
