// Stand-in for the native engine side of CommunicationManagerJNI: each call is recorded in
// NativeCallbacks; isDFUModeEntering() answers a flag the test sets.
package stubs.jni;

import com.obbenex.smartledglasses.CommunicationManagerJNI;
import com.obbenex.smartledglasses.data.DeviceInfo;
import com.obbenex.smartledglasses.message.module.data.FrameData;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CommunicationManagerJNI.class)
public class ShadowCommunicationManagerJNI {

  private static volatile boolean dfuModeEntering = false;

  public static void setDFUModeEntering(boolean entering) {
    dfuModeEntering = entering;
  }

  @Implementation
  protected static boolean isDFUModeEntering() {
    return dfuModeEntering;
  }

  @Implementation
  protected static void notifyPowerOffRequestOperated() {
    NativeCallbacks.record("notifyPowerOffRequestOperated");
  }

  @Implementation
  protected static void notifyPowerOff() {
    NativeCallbacks.record("notifyPowerOff");
  }

  @Implementation
  protected static void deliverSearchedDeviceInfoToUI(DeviceInfo deviceInfo) {
    NativeCallbacks.record("deliverSearchedDeviceInfoToUI", deviceInfo);
  }

  @Implementation
  protected static void devicesDisoveryFinished() {
    NativeCallbacks.record("devicesDisoveryFinished");
  }

  @Implementation
  protected static void notifyBluetoothEnableRequestFinished(int nResult) {
    NativeCallbacks.record("notifyBluetoothEnableRequestFinished", nResult);
  }

  @Implementation
  protected static void notifyDeviceIsConnected(String deviceName, String deviceMacAddress) {
    NativeCallbacks.record("notifyDeviceIsConnected", deviceName, deviceMacAddress);
  }

  @Implementation
  protected static void notifyDeviceIsFailedToConnect(String deviceMacAddress) {
    NativeCallbacks.record("notifyDeviceIsFailedToConnect", deviceMacAddress);
  }

  @Implementation
  protected static void notifyDeviceIsDisconnected(String deviceName, String deviceMacAddress) {
    NativeCallbacks.record("notifyDeviceIsDisconnected", deviceName, deviceMacAddress);
  }

  @Implementation
  protected static void deliverFirmwareInfoToUI(int major, int minor, int batch, String revision) {
    NativeCallbacks.record("deliverFirmwareInfoToUI", major, minor, batch, revision);
  }

  @Implementation
  protected static void deliverBatteryLevelToUI(int nBatteryLevel) {
    NativeCallbacks.record("deliverBatteryLevelToUI", nBatteryLevel);
  }

  @Implementation
  protected static void deliverFramesDataToUI(int nSlot, FrameData[] slotData) {
    NativeCallbacks.record("deliverFramesDataToUI", nSlot, slotData);
  }

  @Implementation
  protected static void notifyFramesDataTransmissionFinishedToUI(int nDataLength) {
    NativeCallbacks.record("notifyFramesDataTransmissionFinishedToUI", nDataLength);
  }

  @Implementation
  protected static void notifyFrameDataTransmissionFinishedToUI(int nDataLength) {
    NativeCallbacks.record("notifyFrameDataTransmissionFinishedToUI", nDataLength);
  }

  @Implementation
  protected static void deliverDeviceIdentifierToUI(byte[] address) {
    NativeCallbacks.record("deliverDeviceIdentifierToUI", address);
  }

  @Implementation
  protected static void notifySlotDataDeleted(int nNumOfDeletedSlot) {
    NativeCallbacks.record("notifySlotDataDeleted", nNumOfDeletedSlot);
  }

  @Implementation
  protected static void deliverFreeSlotSpace(short nFreeSpace) {
    NativeCallbacks.record("deliverFreeSlotSpace", nFreeSpace);
  }

  @Implementation
  protected static void notifyBeganToPlaySlot() {
    NativeCallbacks.record("notifyBeganToPlaySlot");
  }
}
