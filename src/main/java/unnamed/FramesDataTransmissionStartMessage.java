/*
 * Holds the slot and frame count that open a multi-frame transmission, stored together as a
 * ByteShortPair whose tag is the slot and whose length is the frame count. readPayload fills the
 * pair only from a REQUEST. The private getSlot and getFrameCount read the pair back for
 * writePayload and isPayloadEqual, so both of those need a payload to be set.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Start info is the slot byte and the short frame count, 3 bytes on the wire.
 */
public class FramesDataTransmissionStartMessage extends ModuleData {

    private byte getSlot() {
        ByteShortPair data = (ByteShortPair) super.getPayload();

        return data.tag;
    }

    private short getFrameCount() {
        ByteShortPair data = (ByteShortPair) super.getPayload();

        return data.length;
    }

    public FramesDataTransmissionStartMessage(byte slot, short frameCount) {
        super(ModuleId.FRAMES_DATA_TRANSMISSION_START, new ByteShortPair(slot, frameCount));
    }

    public FramesDataTransmissionStartMessage() {
        super(ModuleId.FRAMES_DATA_TRANSMISSION_START, null);
    }

    @Override
    public final byte[] writePayload(ByteBuffer dst) {
        // Slot byte first, then the frame count in dst's byte order, matching readPayload and the 3
        // from getPayloadLength.
        dst.put(getSlot());
        dst.putShort(getFrameCount());

        return dst.array();
    }

    @Override
    public final short getPayloadLength() {
        // Example: slot 2 with a count of 10 still takes 3 bytes, because the count is always
        // written as a full short.
        if (super.getPayload() == null) {
            return 0;
        }
        return 3;
    }

    @Override
    public final void readPayload(ByteBuffer src, MessageType messageType) {
        if (messageType == MessageType.REQUEST) {
            byte first = src.get();
            // getShort reads in src's byte order, which must match the writer's for the count to
            // round-trip.
            short second = src.getShort();
            payload = new ByteShortPair(first, second);
        }
    }

    @Override
    protected final boolean isPayloadEqual(ModuleData data) {
        // Casts data to this class, so the other message must be a
        // FramesDataTransmissionStartMessage.
        FramesDataTransmissionStartMessage message = (FramesDataTransmissionStartMessage) data;
        if (message.getSlot() != getSlot()) return false;
        if (message.getFrameCount() != getFrameCount()) return false;
        return true;
    }

    public final ByteShortPair getStartInfo() {
        return (ByteShortPair) super.getPayload();
    }

}
