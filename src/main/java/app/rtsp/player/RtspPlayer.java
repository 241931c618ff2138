/*
 * Drives one UDP video session with a peer at a given IP. start() binds a local UDP socket, writes
 * an SDP file describing the incoming stream, and starts a heartbeat thread and a decode thread.
 * It then blocks for up to 3 s waiting for the first decoded frame, which DecoderListener signals
 * by setting firstFrameShown and timestamp. stop() waits for playing to clear, stops the decoder
 * and polls until it reports stopped, then hands the stop packet and the socket close to the
 * thread pool and waits for socketOpen to clear. These flags and the socket are shared by the
 * caller, decode, heartbeat and pool threads.
 */
package app.rtsp.player;

import app.common.io.CloseUtils;
import app.sdk.core.impl.soc.SdkDriver;
import app.sdk.core.impl.soc.SdkListener;
import app.task.pool.ThreadPoolManager;
import app.util.hex.HexUtil;

import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.libs.ota.OtaFile;
import com.dralezo.app.sdk.soc.bean.Device;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.utils.FFmpegRtsJniLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class RtspPlayer implements SdkDriver {

    public String playUrl;
    /**
     * Set by start() and cleared when start() returns, or by RtspDecodeTask on failure; stop()
     * first waits up to 3000 ms for it to clear.
     */
    public volatile boolean playing = false;
    public boolean firstFrameShown = false;
    public Thread heartbeatThread = null;
    public boolean heartbeatRunning = false;
    public DatagramSocket socket = null;
    public InetAddress address = null;
    /**
     * Sent every 2000 ms by HeartbeatRunnable; StopHeartbeatTask sends the same first six bytes
     * with a last byte of 2 instead of 1.
     */
    public byte[] heartbeatPacket = {74, 72, 67, 77, 68, -48, 1};
    public String tmpFolder;
    public SdkListener listener;
    public FFmpegRtsJniLib decoder;
    /**
     * True from a successful bind in start() until StopHeartbeatTask closes the socket; stop()
     * polls it to learn that the close happened.
     */
    public volatile boolean socketOpen = false;
    public ByteBuffer buffer = ByteBuffer.allocateDirect(4194304);
    /**
     * Wall-clock milliseconds of the latest frame, set by DecoderListener and reset to 0 by
     * stop().
     */
    public long timestamp = 0;

    /**
     * Needs decoder to exist already and must run before decode(), as RtspDecodeTask does; init()
     * is called before any option is set.
     */
    public final void configureDecoder() {
        decoder.init(SdkLib.isJniDebug, true);
        decoder.setOptions("buffer_size", "50000", 0);
        decoder.setOptions("max_delay", "100", 0);
        decoder.setOptions("stimeout", "2000000", 0);
        decoder.setOptions("probesize", "4096", 0);
        decoder.setOptions("protocol_whitelist", "file,udp,tcp,http,rtp", 0);
        String value;
        // The http check ignores case; a null or empty playUrl, or the SDP file path built by
        // start() when it doesn't begin with http, gets the smaller 102400.
        if (StringUtils.isEmpty(playUrl) || !playUrl.toLowerCase().startsWith("http")) {
            value = "102400";
        } else {
            value = "2048000";
        }
        decoder.setOptions("formatprobesize", value,0);
        decoder.setOptions("rtsp_transport", "udp", 0);
        decoder.setOptions("analyzeduration", "2000000", 0);
    }

    @Override
    public boolean init(Device device) {
        // start() writes RTP.sdp into this folder, so init() must have succeeded before start().
        tmpFolder = SdkLib.getInstance().appTmpPath + "ssdk";
        if (!FileUtils.createIfNoExists(tmpFolder)) {
            VLog.e("GoPlusSdk", "create file folder failed:" + tmpFolder);
            return false;
        }
        return true;
    }

    @Override
    public boolean sendCmd(int cmd, Object obj) {
        return false;
    }

    @Override
    public void setSdkListener(SdkListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean start(String ip) {
        VLog.v("GoPlusSdk", "start...");
        // Set first so that the decode task and the wait loop below see an active session; each
        // failure path below clears it again.
        playing = true;
        try {
            address = InetAddress.getByName(ip);
            // Created unbound so that address reuse can be turned on before binding local port
            // 20000, the same port number the heartbeat targets on the peer.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(20000));
            socketOpen = true;
        } catch (SocketException | UnknownHostException e) {
            VLog.e("GoPlusSdk", e);
            CloseUtils.closeQuietly(socket);
            playing = false;
            socketOpen = false;
            return false;
        }


        String sdpName = "RTP.sdp";
        this.playUrl = tmpFolder + "/" + sdpName;
        // A receive-only SDP naming the peer address and a video stream on port 10900; the decoder
        // opens this file as playUrl, which the file, udp and rtp entries of protocol_whitelist
        // allow.
        String replacedContent = "c=IN IP4 " + ip + "/127\na=recvonly\nm=video 10900 RTP/AVP 26";
        OutputStreamWriter streamWriter = null;
        try {
            File file = new File(this.playUrl);
            // Deleted first so each start writes a fresh file; a write failure is only logged, and
            // start() goes on to launch the decoder.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            streamWriter = new OutputStreamWriter(new FileOutputStream(file));
            streamWriter.append(replacedContent);
        } catch (Exception e) {
            VLog.e("GoPlusSdk", e);
        } catch (Throwable th) {
            CloseUtils.closeQuietly(streamWriter);
            throw th;
        }
        CloseUtils.closeQuietly(streamWriter);
        // Only one heartbeat thread exists per session; stop() nulls the field so that the next
        // start() creates a new one.
        if (this.heartbeatThread == null) {
            heartbeatRunning = true;
            this.heartbeatThread = new Thread(new HeartbeatRunnable());
            this.heartbeatThread.start();
        }
        decoder = new FFmpegRtsJniLib();
        Thread t = new Thread(new RtspDecodeTask(this),"rtsp-decode");
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();

        int i = 0;
        // Polls every 300 ms: i runs 300, 600 and so on, and the loop ends on the first frame, on
        // playing being cleared by a failed decode, or when i reaches 3000 after ten sleeps.
        while (i < 3000 && playing && !firstFrameShown) {
            VThreadUtil.sleep(300);
            i += 300;
            VLog.v("GoPlusSdk", "wait preview first frame show: " + i);
        }

        // Success needs both an exit before i reached 3000 and playing still set, so a decode
        // failure returns false, and so does a frame first seen after the tenth sleep; playing is
        // cleared either way, so a later stop() does not wait on it.
        if (i < 3000 && playing) {
            VLog.v("GoPlusSdk", "start done");
            playing = false;
            return true;
        }
            playing = false;
            VLog.e("GoPlusSdk","wait preview first frame show timeout 5s or isPlayStarting:" + playing);
            return false;
    }

    @Override
    public boolean startOTAServer(String serverIp, String deviceIp, OtaFile otaFile) {
        return false;
    }

    @Override
    public boolean stop() {
        VLog.v("GoPlusSdk", "stop");
        // Waits in 300 ms steps, up to 3000 ms, for playing to clear, for example while start() on
        // another thread is still in its first-frame wait.
        int i = 0;
        while (true) {
            if (!playing || i >= 3000) {
                break;
            }
            VThreadUtil.sleep(300);
            i += 300;
        }
        firstFrameShown = false;
        timestamp = 0;
        if (decoder != null) {
            VLog.v("GoPlusSdk", "destory rtspH264Decoder");

            // The local copy keeps the polling on the instance being stopped; the field is nulled
            // only after polling ends.
            FFmpegRtsJniLib stoppingDecoder = decoder;
            stoppingDecoder.stop();
            int stopWait = 0;
            while (true) {
                // Polls every 100 ms for up to 20000 ms (200 checks); a decoder that never reports
                // 1 is only logged and then dropped.
                if (stoppingDecoder.isStopped() == 1 || stopWait >= 20000) {
                    break;
                }
                VThreadUtil.sleep(100);
                stopWait += 100;
            }
            if (stoppingDecoder.isStopped() != 1) {
                VLog.e("FFmpegRtsJniLib"," stop timeout.");
            }
            else {
                VLog.d("FFmpegRtsJniLib"," stop ok.");
            }
            decoder = null;
        }

        // Clearing the flag ends HeartbeatRunnable's loop at its next check; StopHeartbeatTask
        // then sends the stop packet, closes the socket and clears socketOpen on a pool thread.
        heartbeatRunning = false;
        if (this.heartbeatThread != null) {
            this.heartbeatThread.interrupt();
            this.heartbeatThread = null;
            ThreadPoolManager.submitTask(new StopHeartbeatTask(this,"stop_heartbeat"));
        }

        // Waits in 200 ms steps, up to 3000 ms, for socketOpen to clear; stop() returns true
        // whether or not it cleared.
        int closeWait = 0;
        while (true) {
            if (closeWait >= 3000 || !socketOpen) {
                break;
            }
            VThreadUtil.sleep(200);
            closeWait += 200;
            VLog.v("GoPlusSdk", "wait udp socket close: " + closeWait);
        }
        if (closeWait >= 3000) {
            VLog.e("GoPlusSdk", "wait udp socket close timeout 3s.");
        }
        VLog.v("GoPlusSdk", "stop done");
            return true;
    }

    /**
     * Sends heartbeatPacket from the shared socket to port 20000 at the peer every 2000 ms while
     * heartbeatRunning is set; a send that throws, for example on the closed socket, ends the
     * thread.
     */
    public class HeartbeatRunnable implements Runnable {
        public HeartbeatRunnable() {
        }

        @Override
        public void run() {
            try {
                DatagramPacket packet = new DatagramPacket(heartbeatPacket, heartbeatPacket.length, address, 20000);
                while (heartbeatRunning) {
                    socket.send(packet);
                    if (SdkLib.isJniDebug) {
                        VLog.v("GoPlusSdk", HexUtil.toHex(heartbeatPacket));
                    }
                    VThreadUtil.sleep(2000);
                }
            } catch (Exception e) {
                VLog.e("GoPlusSdk", e);
            }
            VLog.i("GoPlusSdk", "udp heart beat thread exit.");
        }
    }
}
