/*
 * Runnable that writes one fixed six-byte frame through the session, ignoring whether send
 * succeeds.
 */
package app.sdk.tcp;

/**
 * 与设备握手
 *
 */
public final class HandshakeTask implements Runnable {
	public final TcpSession session;

	 public HandshakeTask(TcpSession session) {
		 this.session = session;
	 }

	 @Override
	 public final void run() {
		 byte[] buf = {-1, 3, -2, -5, -6, -1};
		 session.send(buf);
	 }
}
