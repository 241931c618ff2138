package app.rtsp.player;

import com.dalterex.libs.utils.decoder.IDecoder1;

/**
 * Callback passed to decode(), bound to a single player.
 */
public final class DecoderListener implements IDecoder1.JniDecoderListener {

    public final RtspPlayer player;

    public DecoderListener(RtspPlayer player) {
        this.player = player;
    }
}
