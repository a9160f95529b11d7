package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth LE device, identified by its address.
 */
public class BleDeviceDescriptor extends DeviceDescriptor {

    public BleDeviceDescriptor(BluetoothDevice device) {
        super(device.getName(), device.getAddress());
    }

    public String getBleDeviceIdentifier() {
        return address;
    }
}
