/*
 * Declares static native methods that CommunicationManager calls to push events out, such as each
 * newly found device through deliverSearchedDeviceInfoToUI and the end of a search through
 * devicesDisoveryFinished; the others cover connection, firmware, battery, slot and playback
 * notifications. The library implementing them must be loaded before the first call, or the JVM
 * throws UnsatisfiedLinkError.
 */
package com.obbenex.smartledglasses;

import com.obbenex.smartledglasses.data.DeviceInfo;
import com.obbenex.smartledglasses.message.module.data.FrameData;

public class CommunicationManagerJNI {
	
	// Functions
	
	public static native void notifyPowerOffRequestOperated();
	public static native void notifyPowerOff();
	
	/**
	 * The only declaration that returns a value into Java.
	 */
	public static native boolean isDFUModeEntering();
	
	public static native void deliverSearchedDeviceInfoToUI(DeviceInfo deviceInfo);
	public static native void devicesDisoveryFinished();
	public static native void notifyBluetoothEnableRequestFinished(int nResult);
	public static native void notifyDeviceIsConnected(String deviceName, String deviceMacAddress);
	public static native void notifyDeviceIsFailedToConnect(String deviceMacAddress);
	public static native void notifyDeviceIsDisconnected(String deviceName, String deviceMacAddress);
	
	public static native void deliverFirmwareInfoToUI(int major, int minor, int batch, String Revision);
	public static native void deliverBatteryLevelToUI(int nBatteryLevel);
	public static native void deliverFramesDataToUI(int nSlot, FrameData[] slotData); 
	public static native void notifyFramesDataTransmissionFinishedToUI(int nDataLength);
	public static native void notifyFrameDataTransmissionFinishedToUI(int nDataLength);

	public static native void deliverDeviceIdentifierToUI(byte[] address);
	
	public static native void notifySlotDataDeleted(int nNumOfDeletedSlot);
	public static native void deliverFreeSlotSpace(short nFreeSpace);

	public static native void notifyBeganToPlaySlot();
	
	
}
