/*
 * Keeps a device tilt angle that setData updates and getAngle only reads. Frames starting with
 * ASCII '+' or '-' hold decimal X and Z digits and set the angle from atan2. Other buffers are
 * scanned from offset for 0xFF and read as 17-byte binary records. Their signed 16-bit X and Z
 * give atan2 minus 90 degrees, applied only on a change above one degree. The binary path needs
 * the Device to report a G-sensor.
 */
package app.sdk.tcp;

import android.graphics.Bitmap;
import android.util.Log;

import app.sdk.core.impl.base.sensor.AngleSensorBase;
import app.util.hex.HexUtil;

import com.dralezo.app.sdk.SdkLib;
import com.dralezo.app.sdk.soc.bean.Device;

public class DeviceAngleSensor extends AngleSensorBase {
	public final String tag = DeviceAngleSensor.class.getSimpleName();
 
 	public int rawX;
	public int rawZ;
	public final Device device;

	public DeviceAngleSensor(Device dev) {
		this.device = dev;
	}
	
	@Override
	public float getAngle() {
		return this.angle;
	}

	@Override
	public void setData(byte[] buf, int len, int offset) {
		if (buf[0] == 0x2b || buf[0] == 0x2d) {// 2b:+; 2d:-
			String str = HexUtil.toHex(buf);
			String[] hexStr = new String[str.length() / 2];
			for (int i = 0; i < (str.length() / 2); i++) {
				if (i * 2 + 2 >= str.length())
					hexStr[i] = str.substring(i * 2);
				else
					hexStr[i] = str.substring(i * 2, i * 2 + 2);
			}
			StringBuilder x = new StringBuilder();
			StringBuilder z = new StringBuilder();
			int valueX = 1;
			int valueZ = 1;
			for (int i = 0; i < hexStr.length; i++) {
				if (i == 0) {
					if (hexStr[i].equalsIgnoreCase("2d")) {
						valueX = -1;
					}
				}
				if (i == 6) {
					if (hexStr[i].equalsIgnoreCase("2d")) {
						valueZ = -1;
					}
				}
				if (i > 0 && i < 5) {
					x.append(hexStr[i].charAt(1));
				} else if (i > 6) {
					z.append(hexStr[i].charAt(1));
				}
			}
			// -1 marks a failed parse, leaving the angle as it was.
			float tempDif = -1;
			try {
				// x和z的值，直接取的x/z比值算出的值 Arctan(x/z)
				// 计算角度：值*180/PI
				tempDif = (float) (Math.atan2(Integer.parseInt(x.toString()) * valueX, Integer.parseInt(z.toString())* valueZ)
						* 180 / Math.PI);
			} catch (Exception e) {
				// 解析失败时不更新角度
			}
			 if (tempDif != -1) {
			 	this.angle = tempDif;
			 }
		} else {
			// 查找帧头0xFF，找不到则从起始位置开始
			int index = offset;
			int pos = offset;
			while (pos < len) {
				if ((buf[pos] & 0xff) == 0xFF) {
					index = pos;
					break;
				}
				pos++;
			}
			pos = index;
			// Each pass needs six bytes left and at least the count in the byte after pos plus
			// two.
			while (pos + 6 <= len && len - pos >= (buf[1 + pos] & 0xff) + 2) {
				// Leaves the angle unchanged when the device has no G-sensor.
				if (!Device.isGSensor(device.devType)) {
					return;
				}
				if (pos + 17 > len) {
					return;
				}
				rawZ = (short) (((buf[9 + pos] & 0xff) << 8) | (buf[10 + pos] & 0xff));
				// Example: bytes 5-6 FF 9C and 9-10 00 64 give X -100 and Z 100, so atan2 is -45
				// and the angle -135.
				rawX = (short) (((buf[5 + pos] & 0xff) << 8) | (buf[6 + pos] & 0xff));
				float temp = (float)(Math.atan2(rawX, rawZ) * 180 / Math.PI) - 90.0f;
				if (Math.abs(temp - this.angle) > 1.0f) {
					this.angle = temp;
				}
				if (SdkLib.isJniDebug) {
					Log.e(tag, "x/y/z :" + rawX + "/" + 0 + "/" + rawZ);
					Log.w(tag, "angle:" + angle);
				}
				pos += 17;
			}
		}
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

}
