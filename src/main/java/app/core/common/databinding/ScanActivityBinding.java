/*
 * Holds the six views of the scan screen, all passed in together by the constructor and fixed
 * afterwards.
 */
package app.core.common.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralezo.app.sdk.ui.MySurfaceView;

/**
 * The views of scan_activity.
 */
public class ScanActivityBinding {
    public final ConstraintLayout rootView;
    public final TextView pictureTv;
    public final TextView scaleTv;
    public final MySurfaceView surfaceView;
    public final LinearLayout topTitleView;
    /**
     * CaptureHandler sets this label back to the plain video text when a recording stops.
     */
    public final TextView videoTv;

    public ScanActivityBinding(ConstraintLayout rootView, TextView pictureTv, TextView scaleTv, MySurfaceView surfaceView,
                               LinearLayout topTitleView, TextView videoTv) {
        this.rootView = rootView;
        this.pictureTv = pictureTv;
        this.scaleTv = scaleTv;
        this.surfaceView = surfaceView;
        this.topTitleView = topTitleView;
        this.videoTv = videoTv;
    }
}
