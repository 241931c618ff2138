package app.rtsp.player;

import android.graphics.Bitmap;

import com.dalterex.libs.utils.decoder.IDecoder1;

/**
 * Callback passed to decode(), bound to a single player: each decoded picture becomes a Bitmap
 * handed to the SDK as a frame, and the first one marks the preview as shown.
 */
public final class DecoderListener implements IDecoder1.JniDecoderListener {

    public final RtspPlayer player;

    public DecoderListener(RtspPlayer player) {
        this.player = player;
    }

    @Override
    public void onFrame(int[] argb, int width, int height) {
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        player.timestamp = System.currentTimeMillis();
        if (player.listener != null) {
            player.listener.onFrame(frame, player.timestamp);
        }
        player.firstFrameShown = true;
    }
}
