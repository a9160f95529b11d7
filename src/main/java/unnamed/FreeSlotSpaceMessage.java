/*
 * Reports free slot space as a two-byte Short. A REQUEST carries no payload, while a REPLY's
 * payload is read with getShort and written with putShort, and getPayloadLength gives 2 or 0 to
 * match.
 */
package unnamed;

import java.nio.ByteBuffer;

public class FreeSlotSpaceMessage extends ModuleData {

    public FreeSlotSpaceMessage() {
        super(ModuleId.FREE_SLOT_SPACE, null);
    }

    @Override
    public final short getPayloadLength() {
        if (getPayload() == null) {
            return 0;
        }
        return 2;
    }

    @Override
    protected final byte[] writePayload(ByteBuffer dst) {
        Short payload = (Short) super.getPayload();
        if (payload == null) return null;

        dst.putShort(payload);

        return dst.array();
    }

    @Override
    public final void readPayload(ByteBuffer src, MessageType messageType) {
        if (messageType == MessageType.REQUEST) {
            payload = null;
        } else if (messageType == MessageType.REPLY) {
            // For any other message type the payload keeps its previous value.
            payload = src.getShort();
        }
    }

    @Override
    protected final boolean isPayloadEqual(ModuleData data) {
        Short s1 = (Short) data.getPayload();
        Short s2 = (Short) getPayload();
        // Compares by value with the other message's payload as the receiver, so that payload must
        // be non-null.
        return s1.equals(s2);
    }
}
