/*
 * Carries a three-byte payload for the firmware-version module. readPayload fills it only from a
 * REPLY, storing the three bytes in order as a ThreeByteData, and sets it to null for any other
 * message type. getPayloadLength reports 3 or 0 depending on whether a payload is present, and
 * writePayload puts the same three bytes back in the same order. equals and isPayloadEqual both
 * compare the payloads field by field, but only equals handles a null payload.
 */
package unnamed;

import java.nio.ByteBuffer;

public class FirmwareVersionMessage extends ModuleData {

    public FirmwareVersionMessage() {
        super(ModuleId.FIRMWARE_VERSION, null);
    }

    @Override
    public final short getPayloadLength() {
        // A null payload puts nothing on the wire, so the length must be 0 to match writePayload
        // returning early.
        if (getPayload() == null) return 0;
        return 3;
    }

    @Override
    protected final byte[] writePayload(ByteBuffer dst) {
        ThreeByteData payload = (ThreeByteData) super.getPayload();
        if (payload == null) return null;
        dst.put(payload.first);
        dst.put(payload.second);
        dst.put(payload.third);
        // Returns the whole backing array of dst, not just the three bytes written here.
        return dst.array();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FirmwareVersionMessage) {
            FirmwareVersionMessage message = (FirmwareVersionMessage) o;
            ThreeByteData thisPayload = (ThreeByteData) super.getPayload();
            ThreeByteData objectPayload = (ThreeByteData) message.getPayload();
            // Two messages with no payload, such as non-REPLY messages read by readPayload, count
            // as equal.
            if (thisPayload == null && objectPayload == null) {
                return true;
            } else if (thisPayload == null || objectPayload == null) {
                return false;
            } else {
                if (thisPayload.first != objectPayload.first) return false;
                if (thisPayload.second != objectPayload.second) return false;
                if (thisPayload.third != objectPayload.third) return false;
                return true;
            }
        }
        return false;
    }

    @Override
    public final void readPayload(ByteBuffer src, MessageType messageType) {
        if (messageType == MessageType.REPLY) {
            byte first = src.get();
            byte second = src.get();
            byte third = src.get();
            payload = new ThreeByteData(first, second, third);
        } else {
            payload = null;
        }
    }

    @Override
    protected final boolean isPayloadEqual(ModuleData data) {
        ThreeByteData thisPayload = (ThreeByteData) super.getPayload();
        ThreeByteData objectPayload = (ThreeByteData) data.getPayload();
        if (thisPayload.first != objectPayload.first) return false;
        if (thisPayload.second != objectPayload.second) return false;
        if (thisPayload.third != objectPayload.third) return false;
        return true;
    }
}
