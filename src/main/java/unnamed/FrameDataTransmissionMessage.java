/*
 * Wraps one FrameData frame for the frame-data transmission module. On read, only STREAM messages
 * carry a payload: readPayload copies exactly 54 LED bytes into a FrameData with interval 0, and
 * any other type leaves the payload null. writePayload emits only the LED bytes, without the
 * interval, and getPayloadLength reports 54 or 0 to match. equals and isPayloadEqual compare the
 * interval, the array lengths, the LED bytes and the total length, and equals also treats two null
 * payloads as equal.
 */
package unnamed;

import com.obbenex.smartledglasses.message.module.data.FrameData;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FrameDataTransmissionMessage extends ModuleData {

    public FrameDataTransmissionMessage() {
        super(ModuleId.FRAME_DATA_TRANSMISSION, null);
    }

    public FrameDataTransmissionMessage(FrameData data) {
        super(ModuleId.FRAME_DATA_TRANSMISSION, data);
    }

    @Override
    public final byte[] writePayload(ByteBuffer dst) {
        // Only getLedData goes out and the interval is not written, so a frame read back by
        // readPayload gets interval 0.
        dst.put(((FrameData) super.getPayload()).getLedData());

        // ByteBuffer.array() throws for a buffer without an accessible backing array, so null is
        // returned in that case instead.
        if (dst.hasArray()) return dst.array();
        else return null;
    }

    @Override
    public final short getPayloadLength() {
        if (super.getPayload() == null) {
            return 0;
        }
        // Fixed at 54, the same byte count that readPayload consumes for a STREAM message.
        return 54;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FrameDataTransmissionMessage) {
            ModuleData data = (FrameDataTransmissionMessage) o;
            if (super.getPayload() == null && data.getPayload() == null) {
                return true;
            } else if (super.getPayload() == null || data.getPayload() == null) {
                return false;
            } else {
                if (((FrameData) super.getPayload()).getInterval() != ((FrameData) data.getPayload()).getInterval())
                    return false;
                if (((FrameData) super.getPayload()).getLedArrayLength() != ((FrameData) data.getPayload()).getLedArrayLength())
                    return false;
                if (((FrameData) super.getPayload()).getLedDataLength() != ((FrameData) data.getPayload()).getLedDataLength())
                    return false;
                // Arrays.equals compares the LED bytes by content rather than by array identity.
                if (!Arrays.equals(((FrameData) super.getPayload()).getLedData(), ((FrameData) data.getPayload()).getLedData()))
                    return false;
                if (((FrameData) super.getPayload()).getLength() != ((FrameData) data.getPayload()).getLength())
                    return false;
                return true;
            }
        }
        return false;
    }

    @Override
    public final void readPayload(ByteBuffer src, MessageType messageType) {
        if (messageType == MessageType.STREAM) {
            // Exactly 54 bytes are taken; src.get(byte[]) throws BufferUnderflowException if fewer
            // remain.
            byte[] ledData = new byte[54];
            src.get(ledData);
            // The stream layout holds no interval byte, so 0 is used.
            payload = new FrameData((byte)0, ledData);
        } else {
            payload = null;
        }
    }

    @Override
    protected final boolean isPayloadEqual(ModuleData data) {
        if (((FrameData) super.getPayload()).getInterval() != ((FrameData) data.getPayload()).getInterval())
            return false;
        if (((FrameData) super.getPayload()).getLedArrayLength() != ((FrameData) data.getPayload()).getLedArrayLength())
            return false;
        if (((FrameData) super.getPayload()).getLedDataLength() != ((FrameData) data.getPayload()).getLedDataLength())
            return false;
        if (!Arrays.equals(((FrameData) super.getPayload()).getLedData(), ((FrameData) data.getPayload()).getLedData()))
            return false;
        if (((FrameData) super.getPayload()).getLength() != ((FrameData) data.getPayload()).getLength())
            return false;
        return true;
    }
}
