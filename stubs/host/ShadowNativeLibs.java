package host;

import com.ML.libcam.NativeLibs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the camera library MLCameraLibs behind NativeLibs (a Robolectric shadow): a camera
 * that serves, one by one, the JPEG pictures the run gives it, and nothing when it has none.
 */
@Implements(NativeLibs.class)
public class ShadowNativeLibs {
    public static final ConcurrentLinkedQueue<byte[]> pictures = new ConcurrentLinkedQueue<>();
    public static long lastHandle = 0;
    public static volatile boolean previewing = false;

    /** The run hands the camera its pictures. */
    public static void serve(byte[]... jpegs) {
        for (byte[] jpeg : jpegs) {
            pictures.add(jpeg);
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long libMLCreateCamera() {
        return ++lastHandle;
    }

    @Implementation
    protected static void libMLDestroyCamera(long camHandle) {
        previewing = false;
    }

    @Implementation
    protected static boolean libMLStartPreview(long camHandle) {
        previewing = camHandle != 0;
        return previewing;
    }

    @Implementation
    protected static float libMLGetFrameDegree(long camHandle) {
        return 0f;
    }

    @Implementation
    protected static void libMLStopPreview(long camHandle) {
        previewing = false;
    }

    @Implementation
    protected static byte[] libMLGetFrameBuffer(long camHandle) {
        return previewing ? pictures.poll() : null;
    }
}
