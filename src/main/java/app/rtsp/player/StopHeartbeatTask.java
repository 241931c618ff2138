/*
 * Sends the peer a stop packet from the player's socket on a pool thread, then closes that socket
 * and clears socketOpen, which ends the last wait in RtspPlayer.stop().
 */
package app.rtsp.player;

import app.common.io.CloseUtils;
import app.task.pool.NamedRunnable;
import app.util.hex.HexUtil;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;

import java.net.DatagramPacket;

public class StopHeartbeatTask extends NamedRunnable {

    public final RtspPlayer player;

    @Override
    public void execute() {
        byte[] bytes = {74, 72, 67, 77, 68, -48, 2};
        try {
            DatagramPacket packet = new DatagramPacket(bytes, 7, player.address, 20000);
            player.socket.send(packet);
            VLog.v("GoPlusSdk", "UDP SEND STOP CMD:" + HexUtil.toHex(bytes));
            VThreadUtil.sleep(100);
        } catch (Exception e) {
            VLog.e("GoPlusSdk", e);
        } finally {
            // Done in finally so that the socket is closed and socketOpen is cleared even when
            // building or sending the packet throws.
            CloseUtils.closeQuietly(player.socket);
            player.socketOpen = false;
            VLog.i("GoPlusSdk", "close udp beatheart.");
        }
    }

    public StopHeartbeatTask(RtspPlayer player, String name) {
        super(name);
        this.player = player;
    }
}
