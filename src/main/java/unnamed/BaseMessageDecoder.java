package unnamed;

import java.util.Arrays;

public abstract class BaseMessageDecoder {

    private static final String TAG= BaseMessageDecoder.class.getSimpleName();

    private final MessageTypeResolver typeResolver;

    public BaseMessageDecoder(MessageTypeResolver typeResolver) {
        this.typeResolver= typeResolver;
    }

    /**
     * Takes the next complete frame out of the buffer, or returns null.
     */
    public abstract DataChannel decodePacket(RingBuffer buffer);

    /**
     * Creates the packet class that the resolver gives for the type and hands it the body.
     * @return null when the type is unknown
     */
    protected DataChannel buildPacket(byte[] type, byte[] data, int offset, short length) {
        Class<? extends DataChannel> packetClass= typeResolver.resolveType(type);
        if( packetClass == null ) {
            Logger.error(TAG, "buildPacket() - unknown message type " + HexUtils.bytesToHex(type));
            return null;
        }
        DataChannel packet;
        try {
            packet= packetClass.newInstance();
        } catch( ReflectiveOperationException e ) {
            Logger.error(TAG, "buildPacket() - cannot create " + packetClass.getSimpleName(), e);
            return null;
        }
        // Only the body is handed on, so a module can read to the body's end.
        packet.write(Arrays.copyOfRange(data, offset, offset + length), 0, length);
        return packet;
    }
}
