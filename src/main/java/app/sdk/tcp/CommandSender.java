package app.sdk.tcp;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;

/**
 * bl板子指令发送任务
 *
 */
public class CommandSender implements Runnable {
 
	 public final TcpSession session;

	 public final int cmd;

	 public CommandSender(TcpSession session, int cmd, int priority) {
		 this.session = session;
		 this.cmd = cmd;
	 }

	 @Override
	 public void run() {
		 // -1 is the initial lastSentCmd value and is never sent.
		 if (cmd == -1) return;
		 // Repeating the last command is skipped, except 0, which is always resent. The check and
		 // the update are one step under the session lock, so two quick repeats send it once.
		 synchronized (session) {
			 if (cmd == session.lastSentCmd && cmd != 0) {
				 return;
			 }
			 session.lastSentCmd = cmd;
		 }
		 if (cmd == 0) {
			 VLog.v("CmdDataServer", "send cmd:" +cmd);
			 // Command 0 first sends code 1, then sends 0 after 200 ms. The checksum is XOR of
			 // bytes 2..4: 0x0a^0^0x01 = 0x0b.
			 byte[] takePhoto = {(byte) 0xff, 0x04, 0xa, 0, (byte) 0x01, 0};
			takePhoto[5] = (byte) (takePhoto[2] ^ takePhoto[3] ^ takePhoto[4]);
			session.send(takePhoto);
			VThreadUtil.sleep(200);
		 } 
		 VLog.v("CmdDataServer", "send cmd:" +cmd);
		 byte[] cmds = {(byte) 0xff, 0x04, 0xa, 0, (byte) cmd, 0};
		 cmds[5] = (byte) (cmds[2] ^ cmds[3] ^ cmds[4]);
		 //发送指令
		 session.send(cmds);
	 }
}
