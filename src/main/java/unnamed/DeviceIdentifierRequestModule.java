package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The device identifier bytes. Only messages of the carrier type hold them: a REPLY for
 * GET_DEVICE_IDENTIFIER. The length is not on the wire: the identifier runs to the end of the
 * packet body.
 */
public class DeviceIdentifierRequestModule extends ModuleData {

    private final MessageType carrier;

    public DeviceIdentifierRequestModule() {
        this(ModuleId.GET_DEVICE_IDENTIFIER, null, MessageType.REPLY);
    }

    protected DeviceIdentifierRequestModule(ModuleId moduleId, byte[] identifier, MessageType carrier) {
        super(moduleId, identifier);
        this.carrier= carrier;
    }

    @Override
    public final short getPayloadLength() {
        byte[] identifier= (byte[]) getPayload();
        return (short) (identifier == null ? 0 : identifier.length);
    }

    @Override
    protected final byte[] writePayload(ByteBuffer buffer) {
        buffer.put((byte[]) getPayload());
        return buffer.array();
    }

    @Override
    public final void readPayload(ByteBuffer buffer, MessageType messageType) {
        if( messageType == carrier ) {
            byte[] identifier= new byte[buffer.remaining()];
            buffer.get(identifier);
            this.payload= identifier;
        } else {
            this.payload= null;
        }
    }

    @Override
    protected final boolean isPayloadEqual(ModuleData module) {
        return Arrays.equals((byte[]) getPayload(), (byte[]) module.getPayload());
    }
}
