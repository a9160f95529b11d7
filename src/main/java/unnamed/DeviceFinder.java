/*
 * Base for transport-specific scanners: create picks the subclass from the config, and startSearch
 * checks the adapter before it delegates to startScan. create returns null for any transport other
 * than BLUETOOTH_LOW_ENERGY.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Searches for devices of one transport. State codes: -7 Bluetooth is off, -8 it is on.
 */
public abstract class DeviceFinder {

    protected final Context context;
    protected final DeviceFinderListener listener;

    public DeviceFinder(Context context, DeviceFinderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static DeviceFinder create(DeviceFinderConfig config) {
        DeviceFinder finder = null;
        if (config.transportType == TransportType.BLUETOOTH_LOW_ENERGY) {
            finder = new BleDeviceFinder(config.context, config.listener);
        }
        return finder;
    }

    public final int getBluetoothState() {
        BluetoothAdapter adapter = getAdapter();
        // A null adapter, as on hardware without Bluetooth, reads as off, giving -7.
        return adapter != null && adapter.isEnabled() ? -8 : -7;
    }

    /**
     * Returns -7 when Bluetooth is off, otherwise the result of startScan.
     */
    public final int startSearch() {
        return getBluetoothState() == -7 ? -7 : startScan();
    }

    /**
     * Unlike startSearch, stopping does not check the adapter state first.
     */
    public final int stopSearch() {
        return stopScan();
    }

    public abstract void release();

    public abstract BluetoothAdapter getAdapter();

    public abstract int startScan();

    public abstract int stopScan();
}
