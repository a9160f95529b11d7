/*
 * Reads and writes the start message for receiving frame data from a slot, whose payload size
 * depends on direction. In this class only readPayload sets payloadLength, and both writePayload
 * and getPayloadLength go by that field rather than by the payload itself. readPayload also
 * updates totalLength from the same value.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Payload type depends on direction: a Byte for REQUEST, a Short for REPLY. payloadLength records
 * which one writePayload must emit, and readPayload sets totalLength from it.
 */
public class FramesDataReceivingFromSlotStartMessage extends ModuleData {

    public FramesDataReceivingFromSlotStartMessage() {
        super(ModuleId.FRAMES_DATA_RECEIVING_FROM_SLOT_START, null);
    }

    @Override
    public final void readPayload(ByteBuffer src, MessageType messageType) {
        if (messageType == MessageType.REQUEST) {
            byte value = src.get();
            payload = value;
            payloadLength = 1;
        } else if (messageType == MessageType.REPLY) {
            short value = src.getShort();
            payload = value;
            payloadLength = 2;
        } else {
            payload = null;
        }
        // Example: a REPLY gives HEADER_LENGTH + 2. Any other type nulls the payload but keeps
        // whatever payloadLength held before.
        totalLength = (short) (HEADER_LENGTH + getPayloadLength());
    }

    @Override
    protected final boolean isPayloadEqual(ModuleData data) {
        // Objects.equals handles null payloads and tells a Byte from a Short of the same number,
        // because Byte.equals needs a Byte.
        return Objects.equals(getPayload(), data.getPayload());
    }

    @Override
    public final short getPayloadLength() {
        return payloadLength;
    }

    @Override
    protected final byte[] writePayload(ByteBuffer dst) {
        if (payloadLength == 1) {
            Byte payload = (Byte)getPayload();
            if (payload == null) { return null; }
            dst.put(payload);

            return dst.array();
        } else if (payloadLength == 2) {
            Short payload = (Short)getPayload();
            if (payload == null) return null;
            dst.putShort(payload);

            return dst.array();
        }

        // Any other payloadLength, such as 0, writes nothing and returns null.
        return null;
    }
}
