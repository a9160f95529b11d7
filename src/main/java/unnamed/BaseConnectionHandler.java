package unnamed;

/**
 * Turns a link into a device: creates the device of its class once the link is up, and decodes
 * the bytes the device sends into packets for it.
 */
public abstract class BaseConnectionHandler {

    protected static final String logTag = BaseConnectionHandler.class.getSimpleName();

    /** Registers the device with the ConnectionRegistry once it is connected. */
    protected boolean registerOnConnect = true;
    protected boolean registered = false;

    private final Class<? extends BaseDevice> deviceClass;
    final MessageSerializer serializer;
    private final MessageDecoder decoder;
    private final RingBuffer buffer = new RingBuffer();

    BaseDevice device = null;

    public BaseConnectionHandler(Class<? extends BaseDevice> deviceClass, MessageSerializer serializer, MessageDecoder decoder) {
        this.deviceClass = deviceClass;
        this.serializer = serializer;
        this.decoder = decoder;
    }

    protected abstract void onConnected(BaseDevice device);

    final void onLinkUp(DeviceConnector connection, DeviceDescriptor descriptor) throws ReflectiveOperationException {
        device = deviceClass.getConstructor(DeviceDescriptor.class).newInstance(descriptor);
        device.connection = connection;
        onConnected(device);
    }

    /**
     * Decodes while the decoder makes progress: each complete packet goes to the device, then,
     * unless it is an ERROR or STREAM packet, to the listeners.
     */
    final synchronized void onReceived(byte[] bytes) {
        buffer.put(bytes, 0, bytes.length);
        int before;
        do {
            before = buffer.count;
            DataChannel packet = decoder.decodePacket(buffer);
            if (packet != null) {
                device.processMessage(packet);
                // The listeners act on the event the device recorded, which only REQUEST, REPLY
                // and NOTIFY packets record; the device reports ERROR packets itself.
                MessageType type = ((Packet) packet).messageType;
                if (type == MessageType.REQUEST || type == MessageType.REPLY || type == MessageType.NOTIFY) {
                    ConnectionRegistry.getInstance().messageProcessed(device, packet);
                }
            }
        } while (buffer.count > 0 && buffer.count < before);
    }
}
