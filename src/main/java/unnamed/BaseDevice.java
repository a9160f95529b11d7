package unnamed;

/**
 * A connected device: its identity, its link and its readiness.
 */
public abstract class BaseDevice {

    public String deviceId;
    public boolean ready = false;
    public String deviceName;
    public DeviceConnector connection;

    public BaseDevice(DeviceDescriptor descriptor) {
        this.deviceName = descriptor.name;
    }

    /**
     * Handles one packet received from the device.
     */
    protected abstract boolean processMessage(DataChannel message);

    /**
     * Encodes the message with the connection handler's serializer and writes it to the device.
     */
    public void send(DataChannel message) {
        connection.write(connection.handler.serializer.encode(message));
    }
}
