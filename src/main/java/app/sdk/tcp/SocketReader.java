package app.sdk.tcp;

import app.common.io.CloseUtils;

import com.dalterex.libs.comnutils.utils.VLog;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects the session socket and passes each read to TcpSession.onPacket until EOF, an exception
 * or stop.
 */
public class SocketReader implements Runnable {

	public final TcpSession session;

	/**
	 * 连接地址
	 */
	public final String host;

	/**
	 * This reader's own socket; a later start gives the session a new one.
	 */
	public final Socket socket;

	public SocketReader(TcpSession session, String host) {
		this.session = session;
		this.host = host;
		this.socket = session.socket;
	}

	@Override
	public void run() {
		// send also needs outputStream, which is set only after connect succeeds.
		session.connected = true;
		byte[] buf = new byte[38];
		try {
			// Port 2271, with a 10-second connect timeout.
			InetSocketAddress address = new InetSocketAddress(host, 2271);
			socket.connect(address, 10 * 1000);
			this.session.inputStream = socket.getInputStream();
			this.session.outputStream = socket.getOutputStream();
			while (true) {
				if (!this.session.stopRequested) {
					// One read may hold part of a frame or several frames. Only the first rec
					// bytes are valid.
					int rec = this.session.inputStream.read(buf, 0, 38);
					if (-1 == rec) {
						VLog.v("CmdDataServer", "pear socket closed exception.");
						return;
					} else {
						TcpSession.onPacket(session, buf, rec);
					}
				} else {
					VLog.v("CmdDataServer", "HgTcpServer msg thread is stoped");
					return;
				}
			}
		} catch (Exception e) {
			VLog.e("CmdDataServer", e.getMessage());
		} finally {
			// Runs on every exit. Only this reader's socket is closed, and the session's state is
			// cleared only while a later start has not replaced the socket. inputStream stays
			// non-null, so stop may close it again.
			CloseUtils.closeQuietly(socket);
			if (session.socket == socket) {
				session.connected = false;
				CloseUtils.closeQuietly(session.inputStream);
				CloseUtils.closeQuietly(session.outputStream);
				session.outputStream = null;
			}
		}
	}

}
