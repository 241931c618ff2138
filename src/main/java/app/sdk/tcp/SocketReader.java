package app.sdk.tcp;

import app.common.io.CloseUtils;

import com.dalterex.libs.comnutils.utils.VLog;

import java.net.InetSocketAddress;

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

	public SocketReader(TcpSession session, String host) {
		this.session = session;
		this.host = host;
	}

	@Override
	public void run() {
		// Clears a stop flag left by an earlier stop. send also needs outputStream, which is set
		// only after connect succeeds.
		session.stopRequested = false;
		session.connected = true;
		byte[] buf = new byte[38];
		try {
			// Port 2271, with a 10-second connect timeout.
			InetSocketAddress address = new InetSocketAddress(host, 2271);
			session.socket.connect(address, 10 * 1000);
			this.session.inputStream = this.session.socket.getInputStream();
			this.session.outputStream = this.session.socket.getOutputStream();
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
			// Runs on every exit. inputStream stays non-null, so stop may close it again.
			session.connected = false;
			CloseUtils.closeQuietly(session.inputStream);
			CloseUtils.closeQuietly(session.outputStream);
			CloseUtils.closeQuietly(session.socket);
			session.outputStream = null;
		}
	}

}
