/*
 * Holds a device's name, MAC address and type, each type carrying a fixed int code that
 * getDeviceTypeIntValue returns.
 */
package com.obbenex.smartledglasses.data;

public class DeviceInfo {
	
	public String name = new String();
	public String macAddress = new String();
	public DeviceType deviceType;
	
	public enum DeviceType {
		UNKOWN(0),
		BLUETOOTH(1),
		@Deprecated
		AUDIO_JACK(2);
		
		int intValue;

		private DeviceType(int val) {
			intValue = val;
		}
	}
	
	
	public DeviceInfo(String name, String addr, DeviceType type) {
		this.name = name;
		this.macAddress = addr;
		this.deviceType = type;
	}
	
	public int getDeviceTypeIntValue() {
		return deviceType.intValue;
	}
}
