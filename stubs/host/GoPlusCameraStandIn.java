package host;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a GoPlus camera on loopback: listens on UDP 20000 for the phone's heartbeat
 * (4A 48 43 4D 44 D0 01) and stop (… D0 02) packets; while heartbeats come, it streams the pictures
 * the run gives it, in turn, as RTP/JPEG to the phone's port 10900.
 */
public class GoPlusCameraStandIn implements AutoCloseable {
    public final DatagramSocket socket;
    public final List<byte[]> packets = new ArrayList<>();
    public final List<int[]> pictures = new ArrayList<>();
    public final int width;
    public final int height;
    public volatile boolean streaming = false;
    public volatile boolean closed = false;
    public Thread sender;

    /**
     * pictures: ARGB pixels, width × height each.
     */
    public GoPlusCameraStandIn(String ip, int width, int height, int[]... pictures) throws IOException {
        this.width = width;
        this.height = height;
        this.pictures.addAll(Arrays.asList(pictures));
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(ip), 20000));
        Thread receiver = new Thread(this::receive, "goplus-camera");
        receiver.setDaemon(true);
        receiver.start();
    }

    void receive() {
        byte[] buf = new byte[64];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            synchronized (packets) {
                packets.add(data);
            }
            if (data.length == 7 && data[6] == 1 && !streaming) {
                streaming = true;
                sender = new Thread(() -> stream(packet.getAddress().getHostAddress()), "goplus-rtp");
                sender.setDaemon(true);
                sender.start();
            } else if (data.length == 7 && data[6] == 2) {
                streaming = false;
            }
        }
    }

    public List<byte[]> packets() {
        synchronized (packets) {
            return new ArrayList<>(packets);
        }
    }

    void stream(String phoneIp) {
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder("rtp://" + phoneIp + ":10900", width, height, 0);
        recorder.setFormat("rtp");
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_MJPEG);
        recorder.setPixelFormat(avutil.AV_PIX_FMT_YUVJ420P);
        recorder.setFrameRate(25);
        recorder.setVideoQuality(2);
        // RTP/JPEG (RFC 2435) needs the standard Huffman tables and both quantisation tables
        recorder.setVideoOption("huffman", "default");
        recorder.setVideoOption("force_duplicated_matrix", "1");
        try {
            recorder.startUnsafe();
            int index = 0;
            while (streaming && !closed) {
                recorder.record(toFrame(pictures.get(index++ % pictures.size())), avutil.AV_PIX_FMT_BGRA);
                Thread.sleep(40);
            }
            recorder.releaseUnsafe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Frame toFrame(int[] argb) {
        Frame frame = new Frame(width, height, Frame.DEPTH_UBYTE, 4);
        ByteBuffer bgra = (ByteBuffer) frame.image[0];
        for (int y = 0; y < height; y++) {
            bgra.position(y * frame.imageStride);
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                bgra.put((byte) c).put((byte) (c >> 8)).put((byte) (c >> 16)).put((byte) (c >>> 24));
            }
        }
        bgra.rewind();
        return frame;
    }

    @Override
    public void close() throws InterruptedException {
        closed = true;
        streaming = false;
        socket.close();
        if (sender != null) {
            sender.join(3000);
        }
    }
}
