package app.sdk.tcp;

import app.sdk.core.impl.soc.SdkListener;

import com.dralezo.app.sdk.SdkConstants;
import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.soc.bean.DevRspMsg;
import com.dralezo.app.sdk.ui.ISdkUiListener;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * State shared by the reader thread, command threads and HgTcpServer. The flags and streams that
 * these threads read are volatile.
 */
public class TcpSession {

	public volatile boolean stopRequested = false;
	public Socket socket;
	public Thread readerThread;
	public SdkListener sdkListener;
	public volatile InputStream inputStream;
	public volatile OutputStream outputStream;
	public volatile boolean connected = false;
	public int lastSentCmd = -1; // 上次发送指令
	public boolean typeReceived = false;
	public HgTcpServer hgServer;

	/**
	 * 处理设备发来的数据包
	 */
	public static void onPacket(TcpSession session, byte[] buf, int len) {
		if (!session.typeReceived) {
			// The first read of at least 6 bytes starting with 0xFF sets devType from byte 2.
			// Codes not listed map to UNKNOWN_DEV_TYPE.
			if (len >= 6 && (buf[0] & 0xff) == 0xFF) {
				int t = buf[2] & 0xff;
				session.hgServer.device.devType = (t == 0x55) ? SdkConstants.SMART_EAR_SCOOP
						: (t == 0x56) ? SdkConstants.SMART_SEX : (t == 0x57) ? SdkConstants.SMART_TEETH_CLEAN
						: (t == 0x10) ? SdkConstants.SMART_BLACKHEAD_METER : SdkConstants.UNKNOWN_DEV_TYPE;
				VLog.i("SdkLib", "device type from sdk is :" + session.hgServer.device.devType);
				ISdkUiListener ui = SdkLib.uiListener;
				if (ui != null) { 
					ui.onDeviceType(session.hgServer.device.devType);
				}
				session.typeReceived = true;
			}
			// A handshake is sent for every packet before the type is known, including the packet
			// that sets it.
			synchronized (session) { 
				new Thread(new HandshakeTask(session)).start();
			}
		} else if (len >= 5 && session.hgServer.device.isSex()) {
			// Afterwards only isSex() devices are handled. Byte 4 of a read of at least five bytes,
			// 0x90 or 0x91, gives DevRspMsg 1 or 2.
			byte data = buf[4]; 
			if ((data & 0xff)  == 0x90) {
				session.sdkListener.onMessage(new DevRspMsg(1));
			} else if ((data & 0xff) == 0x91) {
				session.sdkListener.onMessage(new DevRspMsg(2));
			}
		}
	}

	public TcpSession(HgTcpServer hgTcpServer) {
		this.hgServer = hgTcpServer;
	}

	/**
	 * 发送数据到设备
	 * 
	 * @param buf 要发送的数据
	 * @return 是否发送成功
	 */
	public boolean send(byte[] buf) {
		// Returns false without writing when not connected. Write errors are logged, not thrown.
		if (connected && outputStream != null) {
			try {
				outputStream.write(buf);
				outputStream.flush();
				return true;
			} catch (IOException exception) {
				VLog.e("CmdDataServer", "send data failed:" + exception.getMessage(), exception);
			}
		}
		return false;
	}

}
