/*
 * Parses a device frame into a tilt angle on demand: setData only stores the buffer, and each
 * getAngle call parses it again, taking sign bytes 0 and 6 and the digit bytes after each, then
 * atan2 in degrees.
 */
package app.sdk.angle;

import app.sdk.core.impl.base.sensor.AngleSensorBase;
import app.util.hex.HexUtil;

import com.dralezo.app.sdk.soc.bean.Device;

/**
 * 角度传感器数据解析
 *
 */
public class AngleSensor extends AngleSensorBase {
	public byte[] rawData;

	public AngleSensor(Device dev) {
		angle = 0;
	}
	
	@Override
	public float getAngle() {
		// With no data yet this returns 0, the value set by the constructor.
		if(rawData==null || rawData.length <= 0){
			return angle;
		}
		String str = HexUtil.toHex(rawData);
		byte b = rawData[0];
		if (b == 0x2b || b == 0x2d) {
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
					// charAt(1) is the low hex digit, so an ASCII digit byte such as 0x37 adds
					// '7'; byte 5 is skipped.
					x.append(hexStr[i].charAt(1));
				} else if (i > 6) {
					z.append(hexStr[i].charAt(1));
				}
			}
			float temp = angle;
			// Example: '+', '0012', one skipped byte, '-', '0034' gives x 12 and z -34, so atan2
			// is about 160.6 degrees.
			try {
				// x和z的值，直接取的x/z比值算出的值 Arctan(x/z)
				// 计算角度：值*180/PI
				temp = (float) (Math.atan2(Integer.parseInt(x.toString()) * valueX, Integer.parseInt(z.toString())* valueZ)
						* 180 / Math.PI);
			} catch (Exception e) {
				// 解析失败时保持原角度
			}
			// Changes of 0.5 degree or less are ignored. A failed parse keeps the previous angle.
			if (Math.abs(temp-angle) > 0.5) {
				angle = temp;
			}
		}
		
		return angle;
	}

	@Override
	public void setData(byte[] data, int start, int end) {
		this.rawData = data;
	}
}
