/*
 * Runs on the rtsp-decode thread that RtspPlayer.start() starts. It configures the player's
 * decoder, then hands playUrl and a DecoderListener for the same player to decode().
 */
package app.rtsp.player;

import com.dalterex.libs.comnutils.utils.VLog;

public final class RtspDecodeTask implements Runnable {

    public final RtspPlayer player;

    @Override
    public final void run() {
        try {
            VLog.v("GoPlusSdk", "decode start, playUrl:" + player.playUrl);
            player.configureDecoder();

            int ok = player.decoder.decode(player.playUrl, new DecoderListener(player));
            // Any result other than 1, or any exception, clears playing and calls stop() on this
            // thread. Clearing playing ends start()'s first-frame wait early.
            if (ok != 1) {
                VLog.e("GoPlusSdk", "start rtsp failed:" + ok);
                player.playing = false;
                player.stop();
            }
        } catch (Exception e) {
            VLog.e("GoPlusSdk", e);
            player.playing = false;
            player.stop();
        }
        VLog.v("GoPlusSdk", "rtsp-decode inner end");
    }

    public RtspDecodeTask(RtspPlayer player) {
        this.player = player;
    }
}
