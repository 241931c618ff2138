package com.dalterex.libs.utils;

import android.util.Log;

import com.dalterex.libs.utils.decoder.IDecoder1;

import org.bytedeco.ffmpeg.avformat.AVIOInterruptCB;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the maker's native FFmpeg decoder, on FFmpeg through JavaCV: opens the url (the
 * player's SDP file) with the options set, and hands each decoded picture to the listener until
 * stopped or the stream goes quiet.
 */
public class FFmpegRtsJniLib implements IDecoder1 {
    /** One callback for all decoders (JavaCPP keeps few live callbacks); opaque is the stop flag. */
    static final AVIOInterruptCB.Callback_Pointer INTERRUPT = new AVIOInterruptCB.Callback_Pointer() {
        @Override
        public int call(Pointer opaque) {
            return opaque == null || opaque.isNull() ? 0 : new IntPointer(opaque).get();
        }
    }.retainReference();

    final Map<String, String> options = new LinkedHashMap<>();
    final IntPointer stopFlag = new IntPointer(1).put(0);
    volatile boolean stopRequested = false;
    volatile int stopped = 1;

    @Override
    public void init(boolean debug, boolean hardware) {
        avutil.av_log_set_level(debug ? avutil.AV_LOG_WARNING : avutil.AV_LOG_ERROR);
    }

    @Override
    public void setOptions(String key, String value, int flags) {
        if ("stimeout".equals(key)) {
            // this FFmpeg's SDP input bounds a quiet read with listen_timeout, in seconds
            options.put("listen_timeout", String.valueOf(Math.max(1, Long.parseLong(value) / 1000000)));
        } else if (!"rtsp_transport".equals(key)) { // RTSP only; an SDP stream is UDP anyway
            options.put(key, value);
        }
    }

    @Override
    public int decode(String url, JniDecoderListener listener) {
        stopped = 0;
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(url);
        for (Map.Entry<String, String> option : options.entrySet()) {
            grabber.setOption(option.getKey(), option.getValue());
        }
        // the RTP socket binds to any address, not only to the SDP's c= address
        grabber.setOption("localaddr", "0.0.0.0");
        if (options.containsKey("max_delay")) {
            grabber.setMaxDelay(Integer.parseInt(options.get("max_delay")));
        }
        grabber.setPixelFormat(avutil.AV_PIX_FMT_BGRA);
        try {
            grabber.start(false);
            grabber.getFormatContext().interrupt_callback().callback(INTERRUPT).opaque(stopFlag);
            while (!stopRequested) {
                Frame frame = grabber.grabImage();
                if (frame == null) {
                    break;
                }
                int width = frame.imageWidth;
                int height = frame.imageHeight;
                int stride = frame.imageStride / 4;
                int[] argb = new int[width * height];
                IntBuffer pixels = ((ByteBuffer) frame.image[0]).duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
                for (int y = 0; y < height; y++) {
                    pixels.position(y * stride);
                    pixels.get(argb, y * width, width);
                }
                listener.onFrame(argb, width, height);
            }
            return 1;
        } catch (Exception e) {
            Log.e("FFmpegRtsJniLib", "decode failed", e);
            return -1;
        } finally {
            try {
                grabber.close();
            } catch (Exception e) {
                Log.e("FFmpegRtsJniLib", "close failed", e);
            }
            synchronized (this) {
                stopFlag.close();
            }
            stopped = 1;
        }
    }

    @Override
    public synchronized void stop() {
        stopRequested = true;
        if (!stopFlag.isNull()) {
            stopFlag.put(1);
        }
    }

    @Override
    public int isStopped() {
        return stopped;
    }
}
