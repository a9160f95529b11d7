package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the devices a search finds, and the search's end.
 */
public interface DeviceFinderListener {

    int onDeviceFound(BluetoothDevice device);

    int onSearchFinished();
}
