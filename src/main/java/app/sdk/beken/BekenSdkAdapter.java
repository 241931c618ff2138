/*
 * Adapts a device to the nvcP2PComm library: init stores the Device, and start packs the device's
 * dotted appIp into an int, passes it to InitP2PServer and then calls StartSehP2PDeviceStatus.
 * init must run before start, because start reads deviceInfo. The other driver calls do nothing.
 */
package app.sdk.beken;

import app.sdk.core.impl.soc.SdkDriver;
import app.sdk.core.impl.soc.SdkListener;

import com.g_zhang.p2pComm.nvcP2PComm;
import com.dralezo.app.sdk.libs.ota.OtaFile;
import com.dralezo.app.sdk.soc.bean.Device;
import com.dalterex.libs.comnutils.utils.VLog;

public class BekenSdkAdapter implements SdkDriver {
	 
	public BekenEventSink eventSink=new BekenEventSink() {
	
	};

	public Device deviceInfo; 
	
	@Override
	public boolean init(Device deviceInfo) {
		this.deviceInfo=deviceInfo;
		// 读取静态字段以触发类初始化
		int p2pState = nvcP2PComm.a;
		return true;
	}
	
	@Override
	public boolean stop() {
		VLog.v("BekenLXSdk", "start stop");
		VLog.v("BekenLXSdk", "device is not online."); 
		return true;
	} 
	
	@Override
	public boolean start(String ip) {
		VLog.v("BekenLXSdk", "start");
		// 点分十进制IP转为整数，有非法段时为0
		String[] ipParts = deviceInfo.appIp.split("\\.");
		int ip_int = 0;
		for (int idx = 0; idx < ipParts.length; idx++) {
			int part;
			try {
				part = Integer.parseInt(ipParts[idx]);
			} catch (NumberFormatException e) {
				part = -1;
			}
			if (part > 255 || part < 0) {
				ip_int = 0;
				break;
			}
			ip_int += part;
			if (idx < ipParts.length - 1) {
				ip_int <<= 8;
			}
		}
		nvcP2PComm.InitP2PServer("p2p-main.example", "p2p-backup.example", "", "", (short) 10101, ip_int);
		nvcP2PComm.StartSehP2PDeviceStatus();
		return true;
	}
 
	@Override
	public boolean sendCmd(int cmd, Object obj) {
		return false;
	}

	@Override
	public boolean startOTAServer(String serverIp, String deviceIp, OtaFile otaFile) {
		return false;
	}

	@Override
	public void setSdkListener(SdkListener sdkListener) {

	}

}
