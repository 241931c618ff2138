package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the host's display surface (a Robolectric shadow): the holder hands out a Canvas
 * over a Bitmap the size of the view and keeps the last posted picture, so a run can look at it.
 */
@Implements(SurfaceView.class)
public class ShadowPictureSurfaceView extends ShadowSurfaceView {
    @RealObject
    SurfaceView view;
    public final PictureHolder holder = new PictureHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static PictureHolder holderOf(SurfaceView view) {
        return ((ShadowPictureSurfaceView) Shadow.extract(view)).holder;
    }

    public class PictureHolder extends FakeSurfaceHolder {
        public Bitmap buffer;
        public volatile Bitmap lastPicture;
        public volatile int posted = 0;
        public int fixedWidth;
        public int fixedHeight;

        @Override
        public synchronized Canvas lockCanvas() {
            int width = view.getWidth();
            int height = view.getHeight();
            if (width <= 0 || height <= 0) {
                return null;
            }
            if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
                buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            buffer.eraseColor(Color.BLACK);
            return new Canvas(buffer);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        /**
         * Gives the same software Canvas over a Bitmap as lockCanvas, unlike Android, where
         * lockHardwareCanvas gives a hardware-accelerated Canvas.
         */
        @Override
        public Canvas lockHardwareCanvas() {
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            lastPicture = buffer.copy(Bitmap.Config.ARGB_8888, false);
            posted++;
        }

        /**
         * Only records the size, unlike Android, which resizes the surface buffer; lockCanvas here
         * still follows the view's size.
         */
        @Override
        public void setFixedSize(int width, int height) {
            fixedWidth = width;
            fixedHeight = height;
        }
    }
}
