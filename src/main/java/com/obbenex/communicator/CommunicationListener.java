/*
 * Base listener for device connection events; every hook has an empty default, so a subclass
 * overrides only the events it needs, and T sets the device type that the hooks receive.
 */
package com.obbenex.communicator;

import unnamed.BaseDevice;
import unnamed.DataChannel;
import unnamed.DeviceAddress;

/**
 * 기기 연결 이벤트에 대한 리스너
 */
public abstract class CommunicationListener<T extends BaseDevice> {
    public void onStartConnecting(DeviceAddress deviceAddress) {}

    public void onFailedToConnect(DeviceAddress deviceAddress, Exception e) {}

    public void onDeviceConnected(T device, boolean cached) {}

    public void onDeviceDisconnected(T device) {}

    public void onDeviceReady(T device, boolean cached) {}

    public void onDeviceMessageProcessed(T device, DataChannel dataChannel) {}

    public void onDeviceUpdated(T device) {}

}
