/*
 * Keeps one shared list of the devices that have become ready and passes connection events to a
 * static listener list that every caller shares. Both lists are copy-on-write, so a listener may
 * register or unregister while an event is being delivered without breaking the loop. remove
 * notifies only for a device that is in the list, which ties each disconnection notice to an
 * earlier register.
 */
package unnamed;

import com.obbenex.communicator.CommunicationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the ready devices and tells the registered listeners about connections and messages.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ConnectionRegistry {

    private static final ConnectionRegistry instance = new ConnectionRegistry();
    // Static, unlike the device list, so listeners added through the static methods hear the
    // events of the single instance.
    private static final List<CommunicationListener> listeners = new CopyOnWriteArrayList<CommunicationListener>();

    private final List<BaseDevice> devices = new CopyOnWriteArrayList<BaseDevice>();

    public static ConnectionRegistry getInstance() {
        return instance;
    }

    public static void register(CommunicationListener listener) {
        listeners.add(listener);
    }

    public static void unregister(CommunicationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Disconnects the device and releases its link; the listeners hear of it as a disconnection.
     */
    public static void close(BaseDevice device) {
        // The connector ignores a second close, so calling this twice gives the listeners one
        // notice at most.
        device.connection.close();
    }

    public void register(BaseDevice device) {
        devices.add(device);
        for (CommunicationListener listener : listeners) {
            listener.onDeviceReady(device, false);
        }
    }

    /**
     * Tells the listeners of a device's disconnection, once.
     */
    void remove(BaseDevice device) {
        // List.remove returns false for a device that was never registered or is already gone,
        // which is what keeps the notice to one.
        if (devices.remove(device)) {
            for (CommunicationListener listener : listeners) {
                listener.onDeviceDisconnected(device);
            }
        }
    }

    void startConnecting(DeviceAddress address) {
        for (CommunicationListener listener : listeners) {
            listener.onStartConnecting(address);
        }
    }

    void failedToConnect(DeviceAddress address, Exception e) {
        for (CommunicationListener listener : listeners) {
            listener.onFailedToConnect(address, e);
        }
    }

    void messageProcessed(BaseDevice device, DataChannel packet) {
        for (CommunicationListener listener : listeners) {
            listener.onDeviceMessageProcessed(device, packet);
        }
    }
}
