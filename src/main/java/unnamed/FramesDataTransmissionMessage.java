/*
 * Carries a list of FrameData frames for the multi-frame transmission module. On the wire the
 * payload is one count byte, followed for each frame by an interval byte and 54 LED bytes.
 * readPayload parses that layout only for REQUEST messages, and writePayload emits it from the
 * stored list. getPayloadLength recomputes the size on each call from each frame's getLength plus
 * one interval byte, plus the count byte. equals and isPayloadEqual walk both lists in order and
 * compare every frame field by field.
 */
package unnamed;

import com.obbenex.smartledglasses.message.module.data.FrameData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FramesDataTransmissionMessage extends ModuleData {
    /**
     * Running total that getPayloadLength rebuilds from zero on every call; it holds no meaning
     * between calls.
     */
    private short framesLength = 0;

    public FramesDataTransmissionMessage() {
        super(ModuleId.FRAMES_DATA_TRANSMISSION, null);
    }

    public FramesDataTransmissionMessage(List<FrameData> frames) {
        super(ModuleId.FRAMES_DATA_TRANSMISSION, frames);
    }

    @Override
    public final byte[] writePayload(ByteBuffer dst) {
        List<FrameData> frames = (List<FrameData>) super.getPayload();
        if (frames == null) { return null; }
        // The frame count goes out as a single byte, so it holds only the low eight bits of the
        // list size.
        dst.put((byte) frames.size());
        // Each frame's interval byte comes before its LED bytes, the same order that readPayload
        // expects.
        for (FrameData data : frames) {
            dst.put(data.getInterval());
            dst.put(data.getLedData());
        }
        return dst.array();
    }

    @Override
    public final short getPayloadLength() {
        // The total is reset first so that repeated calls do not accumulate. Example: two frames
        // whose getLength is 54 give 2 × (54 + 1) + 1 = 111.
        framesLength = 0;
        if (super.getPayload() != null) {
            for (FrameData data : (List<FrameData>) super.getPayload()) {
                framesLength += data.getLength();
                framesLength++; // add interval length
            }
            framesLength++; // add frame count byte
        }
        return framesLength;
    }

    public final List<FrameData> getFrames() {
        // Casts the payload to a frame list without checking element types; returns null when no
        // payload is set.
        return (List<FrameData>) super.getPayload();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FramesDataTransmissionMessage) {
            ModuleData data = (FramesDataTransmissionMessage) o;
            if (super.getPayload() == null && data.getPayload() == null) {
                return true;
            } else if (super.getPayload() == null || data.getPayload() == null) {
                return false;
            } else {
                List<FrameData> thisPayload = (List<FrameData>) super.getPayload();
                List<FrameData> objectPayload = (List<FrameData>) data.getPayload();
                // Lists of different sizes differ; otherwise frames are compared pairwise by
                // index, so frame order matters.
                if (thisPayload.size() != objectPayload.size()) return false;
                for (int i = 0; i < thisPayload.size(); i++) {
                    FrameData thisFrameData = thisPayload.get(i);
                    FrameData objectFrameData = objectPayload.get(i);

                    if (thisFrameData.getInterval() != objectFrameData.getInterval()) return false;
                    if (thisFrameData.getLedArrayLength() != objectFrameData.getLedArrayLength())
                        return false;
                    if (thisFrameData.getLedDataLength() != objectFrameData.getLedDataLength())
                        return false;
                    if (!Arrays.equals(thisFrameData.getLedData(), objectFrameData.getLedData()))
                        return false;
                    if (thisFrameData.getLength() != objectFrameData.getLength()) return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void readPayload(ByteBuffer src, MessageType messageType) {
        if (messageType == MessageType.REQUEST) {
            // The count byte is read signed, giving -128 to 127; the loop runs zero times for zero
            // or negative values.
            int frameCount = src.get();
            List<FrameData> framesData = new ArrayList<>();
            for (int i = 0; i < frameCount; i++) {
                byte frameInterval = src.get();
                // Each frame has exactly 54 LED bytes; a buffer with fewer bytes left makes
                // src.get throw BufferUnderflowException.
                byte[] ledData = new byte[54];
                src.get(ledData);
                FrameData frameData = new FrameData(frameInterval, ledData);
                framesData.add(frameData);
            }
            // For any type other than REQUEST, the payload field is left as it was.
            payload = framesData;
        }
    }

    @Override
    protected final boolean isPayloadEqual(ModuleData data) {
        // Unlike equals, this expects both payloads to be non-null lists.
        List<FrameData> thisPayload = (List<FrameData>) super.getPayload();
        List<FrameData> objectPayload = (List<FrameData>) data.getPayload();
        if (thisPayload.size() != objectPayload.size()) return false;
        for (int i = 0; i < thisPayload.size(); i++) {
            FrameData thisFrameData = thisPayload.get(i);
            FrameData objectFrameData = objectPayload.get(i);

            if (thisFrameData.getInterval() != objectFrameData.getInterval()) return false;
            if (thisFrameData.getLedArrayLength() != objectFrameData.getLedArrayLength())
                return false;
            if (thisFrameData.getLedDataLength() != objectFrameData.getLedDataLength())
                return false;
            if (!Arrays.equals(thisFrameData.getLedData(), objectFrameData.getLedData()))
                return false;
            if (thisFrameData.getLength() != objectFrameData.getLength()) return false;
        }
        return true;
    }
}
