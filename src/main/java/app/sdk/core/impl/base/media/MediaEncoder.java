/*
 * Encodes Bitmap frames to H.264 and writes them into an MP4 file, all on the thread that runs
 * run(), whose looper turns messages into calls. A caller must start a thread on this object and
 * wait on readyLock until ready is true before posting to handler, which is null until then.
 * startRecording sets up the codec and the muxer. Each frame is then scaled, converted by toNv12
 * and queued with a time relative to the first frame, and drain moves the finished output into the
 * muxer. stopRecording sends end-of-stream, drains to the end and calls release, which also cleans
 * up after a failed start.
 */
package app.sdk.core.impl.base.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalterex.libs.comnutils.utils.VLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the drawn preview frames to an MP4 (H.264) on its own looper thread. Messages: 0 starts
 * recording with the EncoderConfig, 6 is a drawn frame (the Bitmap, its nanoTime split into arg1 and
 * arg2), 1 stops recording, 5 ends the thread. The encoder owns, and recycles, every frame it gets.
 */
public class MediaEncoder implements Runnable {
    public static final String TAG = "MediaEncoderHandler";

    /**
     * Guards handler and ready: run publishes both under this lock and then notifies, so a thread
     * that waits here until ready is true can post to handler.
     */
    public final Object readyLock = new Object();
    public volatile boolean ready = false;
    public volatile boolean running = false;
    public EncoderConfig config;
    public EncoderListener listener;
    public Handler handler;

    public MediaCodec codec;
    public MediaMuxer muxer;
    public int trackIndex = -1;
    public boolean muxerStarted = false;
    public long firstFrameNanos = -1;
    public int width;
    public int height;
    public volatile boolean recording = false;

    public interface EncoderListener {
    }

    public static class EncoderConfig {
        public final Context context;
        public final String path;
        public final int width;
        public final int height;
        public final int bitRate;
        public final Object sharedContext;

        public EncoderConfig(Context context, String path, int width, int height, int bitRate, Object sharedContext) {
            this.context = context;
            this.path = path;
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.sharedContext = sharedContext;
        }
    }

    public boolean isRecording() {
        return running;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (readyLock) {
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handle(msg);
                }
            };
            ready = true;
            readyLock.notifyAll();
        }
        Looper.loop();
        // Reached only after message 5 quits the loop; clearing the flags shows other threads that
        // no more messages will be handled.
        synchronized (readyLock) {
            ready = false;
            running = false;
        }
        VLog.v(TAG, "encoder thread exit");
    }

    public void handle(Message msg) {
        switch (msg.what) {
            case 0:
                startRecording((EncoderConfig) msg.obj);
                break;
            case 6:
                Bitmap frame = (Bitmap) msg.obj;
                if (recording) {
                    // Rebuilds the 64-bit time from two ints: 5,000,000,000 ns arrives as arg1 1
                    // and arg2 705032704. Masking arg2 stops a low half of 2^31 or more from
                    // sign-extending over the high half.
                    long nanos = ((long) msg.arg1 << 32) | (msg.arg2 & 0xFFFFFFFFL);
                    encodeFrame(frame, nanos);
                }
                // The frame is recycled whether or not it was encoded, so the sender must not
                // touch the bitmap after posting it.
                frame.recycle();
                break;
            case 1:
                stopRecording();
                break;
            case 5:
                Looper.myLooper().quit();
                break;
            default:
                break;
        }
    }

    public void startRecording(EncoderConfig config) {
        // H.264 4:2:0 needs even sizes
        width = config.width & ~1;
        // Clearing the low bit rounds each size down, so 641x481 becomes 640x480.
        height = config.height & ~1;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Semi-planar 4:2:0 is the layout toNv12 produces: a full Y plane followed by
            // interleaved chroma pairs.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(config.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Resets the per-recording state, so a second recording starts with no track and
            // counts its timestamps from its own first frame.
            trackIndex = -1;
            muxerStarted = false;
            firstFrameNanos = -1;
            recording = true;
            VLog.v(TAG, "recording to " + config.path + " " + width + "x" + height);
        } catch (IOException | RuntimeException e) {
            VLog.e(TAG, "start recording failed", e);
            // Frees whatever was created before the failure; recording stays false, so later
            // frames are only recycled.
            release();
        }
    }

    public void encodeFrame(Bitmap frame, long nanos) {
        Bitmap scaled = frame;
        // A frame of any other size is scaled to the even encoder size; the scaled copy is
        // recycled once it is converted, and the original is left to handle.
        if (frame.getWidth() != width || frame.getHeight() != height) {
            scaled = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        byte[] yuv = toNv12(scaled, width, height);
        if (scaled != frame) {
            scaled.recycle();
        }
        if (firstFrameNanos < 0) {
            firstFrameNanos = nanos;
        }
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(yuv);
            // The presentation time is in microseconds from the first frame, so a frame 40,000,000
            // ns later gets 40000. If no input buffer frees within 10 ms, the frame is skipped,
            // but pending output is still drained.
            codec.queueInputBuffer(index, 0, yuv.length, (nanos - firstFrameNanos) / 1000, 0);
        }
        drain(false);
    }

    /**
     * ARGB pixels to NV12: the Y plane, then interleaved U and V at half resolution (BT.601).
     */
    public static byte[] toNv12(Bitmap bitmap, int width, int height) {
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // For 640x480 the output is 307200 Y bytes plus 153600 chroma bytes, 460800 in all.
        byte[] yuv = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                // Limited-range luma: black gives (128>>8)+16 = 16, and white gives (56228>>8)+16
                // = 235.
                yuv[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block, not averaged, and U
                // is written before V.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[uvIndex++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uvIndex++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * Moves the encoder's output into the muxer; at the end of stream waits for the last buffer.
     */
    public void drain(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idleTries = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // While recording, one empty poll ends the drain. At end of stream it keeps
                // polling and gives up on the 101st empty poll of 10 ms, about a second.
                if (!endOfStream || ++idleTries > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer accepts samples only after its track is added and it is started, so
                // both happen when the encoder reports its output format.
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Codec-config buffers are skipped because the track format already carries that
                // data; samples that arrive before the muxer starts are dropped.
                if (!config && info.size > 0 && muxerStarted) {
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    muxer.writeSampleData(trackIndex, output, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            // Ends the stream with an empty buffer flagged end-of-stream, then drains until the
            // encoder returns that flag or the wait runs out.
            int index = codec.dequeueInputBuffer(10000);
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(true);
        } catch (RuntimeException e) {
            VLog.e(TAG, "stop recording failed", e);
        }
        // Runs after a failed end-of-stream too, so the codec and the muxer are still freed.
        release();
        VLog.v(TAG, "recording stopped");
    }

    public void release() {
        recording = false;
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException e) {
                VLog.e(TAG, e);
            }
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            try {
                // A muxer that never started is released without stop, which MediaMuxer would
                // reject.
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (RuntimeException e) {
                VLog.e(TAG, e);
            }
            muxer.release();
            muxer = null;
        }
        muxerStarted = false;
    }
}
