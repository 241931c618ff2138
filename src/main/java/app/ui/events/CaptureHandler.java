package app.ui.events;

import android.os.Environment;

import com.dalterex.libs.comnutils.ui.VToast;
import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.utils.SystemUtils;
import com.renvonia.ikok.R;
import com.renvonia.ikok.ui.ScanActivity;

import app.task.pool.NamedRunnable;
import app.task.pool.ThreadPoolManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The answer to the storage request of the picture and video buttons: granted, takes the picture,
 * or starts or stops the recording; denied, tells the user.
 */
public class CaptureHandler {
    /**
     * The file of the recording under way.
     */
    public static String videoPath;

    public final ScanActivity activity;
    public final boolean video;

    public CaptureHandler(ScanActivity activity, boolean video) {
        this.activity = activity;
        this.video = video;
    }

    /**
     * The app's media folder, DCIM/ikok, with a new file named by the time.
     */
    public static String newMediaPath(String extension) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ikok");
        folder.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(folder, name + extension).getAbsolutePath();
    }

    public void onGranted() {
        if (!video) {
            final String path = newMediaPath(".jpg");
            // snapshot waits for the next frame, so it does not run on the main thread
            ThreadPoolManager.submitTask(new NamedRunnable("snapshot") {
                @Override
                public void execute() {
                    if (SdkLib.getInstance().snapshot(path)) {
                        VToast.makeShort(activity.getString(R.string.picture_saved, path));
                    } else {
                        VToast.makeShort(R.string.picture_failed);
                    }
                }
            });
        } else if (!activity.recording) {
            String path = newMediaPath(".mp4");
            if (SdkLib.getInstance().startRec(path)) {
                videoPath = path;
                activity.recording = true;
                activity.elapsedSeconds = 0L;
                activity.handler.postDelayed(activity.timerRunnable, 1000L);
            } else {
                VToast.makeShort(R.string.video_failed);
            }
        } else {
            SdkLib.getInstance().stopRec();
            activity.recording = false;
            activity.handler.removeCallbacks(activity.timerRunnable);
            activity.binding.videoTv.setText(R.string.video);
            SystemUtils.scanFileByPath(activity, videoPath);
            VToast.makeShort(activity.getString(R.string.video_saved, videoPath));
        }
    }

    public void onDenied() {
        VToast.makeShort(R.string.storage_denied);
    }
}
