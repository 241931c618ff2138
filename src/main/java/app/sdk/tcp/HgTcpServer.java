package app.sdk.tcp;

import app.common.io.CloseUtils;

import com.dralezo.app.sdk.soc.bean.Device;
import com.dalterex.libs.comnutils.utils.VLog;
import com.fenterix.beauty.lib.jpeg.BlSdk;

import java.io.InputStream;
import java.net.Socket;

/**
 * Runs a TCP session beside the BlSdk base. init must precede start because it creates the
 * session.
 */
public class HgTcpServer extends BlSdk {

	public TcpSession session;
 

	@Override
	public boolean init(Device deviceInfo) {
		boolean ret = super.init(deviceInfo);
		session = new TcpSession(this);
		return ret;
	}

	/**
	 * 开启设备连接
	 */
	@Override 
	public synchronized boolean start(String ip) {
		session.typeReceived = false;
		session.sdkListener = BlSdk.sdkListener;
		// A new socket is made per start, and an earlier start's socket is closed, which ends its
		// reader. The reader thread connects the new one, so start does not wait for the
		// connection. The stop flag is cleared here, so a stop that comes before the reader runs
		// still ends it.
		CloseUtils.closeQuietly(session.socket);
		session.stopRequested = false;
		Socket socket = session.socket = new Socket();
		try {
			socket.setSendBufferSize(44);
			session.socket.setReceiveBufferSize(44);
			// Timeout 0 means reads block until data, EOF or close.
			session.socket.setSoTimeout(0);
			session.socket.setKeepAlive(true);
		} catch (Exception e) {
			VLog.e("CmdDataServer", e);
			// If setting options fails, no reader thread starts but the base start still runs.
			return super.start(ip);
		}
		session.readerThread = new Thread(new SocketReader(session, ip), "hg_tcp_socket");
		session.readerThread.setPriority(Thread.MAX_PRIORITY);
		session.readerThread.start();
		return super.start(ip);
	}
 

	/**
	 * 停止设备连接
	 */
	@Override
	public boolean stop() {
		synchronized (this) {
			boolean ret = super.stop();
			TcpSession session = this.session;
			VLog.v("CmdDataServer", "HgTcpServer msg to stop");
			// stopRequested is only checked between reads, and interrupt does not wake a blocked
			// socket read. Closing the input stream closes the socket, and that ends the read.
			session.stopRequested = true;
			Thread readerThread = session.readerThread;
			if (readerThread != null) {
				readerThread.interrupt();
			}
			InputStream inputStream = session.inputStream;
			if (inputStream != null) {
				CloseUtils.closeQuietly(inputStream);
				session.inputStream = null;
			}
			return ret;
		}
	}

	@Override
	public boolean sendCmd(int cmd, Object obj) {
		synchronized (session) {
			// Returns true once the thread starts. Whether the command was written is not
			// reported.
			new Thread(new CommandSender(session, cmd, 10)).start();
		}
		return true;
	}

}
