/*
 * Checks the glasses' packet codec against hand-built frames from Frames. Packets must encode to
 * exact wire bytes through read(). Bytes put into a RingBuffer must decode through MessageDecoder
 * into the packet class that the frame type picks (1 request, 2 reply, 5 error), holding the
 * module class that the two-byte module id picks. Decoding must also cope with frames split across
 * arrivals, corrupt frames and leading noise. Each test makes its own RingBuffer and decoder, so
 * no state passes between tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Frames.b;
import static unnamed.Frames.concat;
import static unnamed.Frames.frame;

import com.obbenex.smartledglasses.message.module.data.FrameData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    private static void put(RingBuffer rb, byte[] bytes) {
        rb.put(bytes, 0, bytes.length);
    }

    /** Decodes like BaseConnectionHandler.onReceived: repeat while the buffer keeps shrinking. */
    private static List<DataChannel> decodeAll(RingBuffer rb) {
        // A new decoder is made on every call, so a partly arrived frame can only survive between
        // calls inside the buffer itself.
        MessageDecoder decoder = new MessageDecoder(new PacketClassResolver());
        List<DataChannel> packets = new ArrayList<>();
        int before;
        // The loop stops once the buffer is empty or a call consumed nothing. A call that only
        // drops bad bytes returns null but still shrinks count, so the loop goes on to the frame
        // behind them.
        do {
            before = rb.count;
            DataChannel p = decoder.decodePacket(rb);
            if (p != null) packets.add(p);
        } while (rb.count > 0 && rb.count < before);
        return packets;
    }

    /**
     * Fails unless the bytes give exactly one decoded item, which is then cast to Packet.
     */
    private static Packet decodeOne(byte[] bytes) {
        RingBuffer rb = new RingBuffer();
        put(rb, bytes);
        List<DataChannel> packets = decodeAll(rb);
        assertEquals(1, packets.size());
        return (Packet) packets.get(0);
    }

    /**
     * Compares exact classes, so a subclass of the expected packet or module class fails.
     */
    private static ModuleData onlyModule(Packet p, Class<?> packetClass, Class<?> moduleClass) {
        assertEquals(packetClass, p.getClass());
        assertEquals(1, p.modules.size());
        ModuleData m = p.modules.get(0);
        assertEquals(moduleClass, m.getClass());
        return m;
    }

    @Test
    public void encodesBatteryRequest() {
        // Body 01 00 03 is a module count of 1 and module id 0x0003. The length field is 00 03,
        // and the XOR is 01^00^03 = 02.
        assertArrayEquals(b(0xFA, 0x01, 0x00, 0x03, 0x01, 0x00, 0x03, 0x02, 0x55, 0xA9),
                new RequestPacket(new BatteryLevelModule()).read());
    }

    @Test
    public void decodesPacketClassesAndModules() {
        // The payload 75 is compared as a byte, so this module's payload is the single byte after
        // its id.
        ModuleData m = onlyModule(decodeOne(frame(2, b(1, 0x00, 0x03, 75))),
                ReplyPacket.class, BatteryLevelModule.class);
        assertEquals((byte) 75, m.payload);

        ThreeByteData fw = (ThreeByteData) onlyModule(decodeOne(frame(2, b(1, 0x00, 0x08, 1, 2, 3))),
                ReplyPacket.class, FirmwareVersionMessage.class).payload;
        assertEquals(1, fw.first);
        assertEquals(2, fw.second);
        assertEquals(3, fw.third);

        // The body is module 0x000D with a frame count of 2, then an interval byte and 54 LED
        // bytes for each frame: 5 + 54 + 1 + 54 = 114 bytes. led2 runs from 200 down to 147, so
        // its values wrap to negative bytes and must still come back unchanged.
        byte[] led1 = new byte[54], led2 = new byte[54];
        for (int i = 0; i < 54; i++) { led1[i] = (byte) i; led2[i] = (byte) (200 - i); }
        byte[] body = concat(b(1, 0x00, 0x0D, 2, 10), led1, b(20), led2);
        List<FrameData> frames = ((FramesDataTransmissionMessage) onlyModule(decodeOne(frame(1, body)),
                RequestPacket.class, FramesDataTransmissionMessage.class)).getFrames();
        assertEquals(2, frames.size());
        assertEquals(10, frames.get(0).getInterval());
        assertArrayEquals(led1, frames.get(0).getLedData());
        assertEquals(20, frames.get(1).getInterval());
        assertArrayEquals(led2, frames.get(1).getLedData());

        // Read big-endian, 0x01 0x2C gives 0x012C = 300.
        m = onlyModule(decodeOne(frame(2, b(1, 0x00, 0x15, 0x01, 0x2C))),
                ReplyPacket.class, FreeSlotSpaceMessage.class);
        assertEquals((short) 300, m.payload);

        m = onlyModule(decodeOne(frame(2, b(1, 0x00, 0x07, 'A', 'B', '1', '2'))),
                ReplyPacket.class, DeviceIdentifierRequestModule.class);
        assertArrayEquals("AB12".getBytes(), (byte[]) m.payload);

        // Type 5 decodes to ErrorMessage rather than to a packet with modules. Id 0x000B maps to
        // FRAMES_DATA_TRANSMISSION_START, and the next byte is the error code.
        byte[] errorFrame = frame(5, b(1, 0x00, 0x0B, 2));
        Packet p = decodeOne(errorFrame);
        assertEquals(ErrorMessage.class, p.getClass());
        assertEquals(ModuleId.FRAMES_DATA_TRANSMISSION_START, ((ErrorMessage) p).moduleId);
        assertEquals(2, ((ErrorMessage) p).errorCode);
        // Encoding the same error again must give back this exact frame.
        assertArrayEquals(errorFrame,
                new ErrorMessage(ModuleId.FRAMES_DATA_TRANSMISSION_START, (byte) 2).read());
    }

    @Test
    public void streamHandlesSplitsBadFramesAndLeadingNoise() {
        byte[] good = frame(2, b(1, 0x00, 0x03, 75));

        // Every split point: nothing until the frame is complete, then exactly one packet.
        for (int cut = 1; cut < good.length; cut++) {
            // good is 11 bytes (4 header, 4 body, sum, 2 footer), so cuts 1 to 10 cover every
            // split.
            RingBuffer rb = new RingBuffer();
            put(rb, Arrays.copyOfRange(good, 0, cut));
            assertTrue("cut " + cut, decodeAll(rb).isEmpty());
            // The first part must still be in the buffer, because a separate decoder reads the
            // completed frame.
            put(rb, Arrays.copyOfRange(good, cut, good.length));
            List<DataChannel> packets = decodeAll(rb);
            assertEquals("cut " + cut, 1, packets.size());
            assertEquals((byte) 75, ((Packet) packets.get(0)).modules.get(0).payload);
        }

        byte[] badSum = good.clone();
        // good.length - 3 is the XOR byte just before 55 A9, and flipping one of its bits breaks
        // the check.
        badSum[good.length - 3] ^= 0x10;
        byte[] badFooter = good.clone();
        // The last footer byte, A9, becomes 00.
        badFooter[good.length - 1] = 0x00;
        for (byte[] bad : new byte[][] {badSum, badFooter}) {
            RingBuffer rb = new RingBuffer();
            put(rb, bad);
            assertTrue(decodeAll(rb).isEmpty());
            // The bad frame must be dropped rather than left blocking the buffer, or the good
            // frame after it would not decode.
            put(rb, good);
            assertEquals(1, decodeAll(rb).size());
        }

        // None of the three leading bytes is FA, so they are skipped until the frame start.
        Packet p = decodeOne(concat(b(0x00, 0x11, 0x22), good));
        assertEquals((byte) 75, p.modules.get(0).payload);

        // A size with its high bit set is noise; the frame after it is still read.
        p = decodeOne(concat(b(0xFA, 0x02, 0x80, 0x00), good));
        assertEquals((byte) 75, p.modules.get(0).payload);

        RingBuffer rb = new RingBuffer();
        // Two frames in one put must come out as two packets, in order. The loop carries on
        // because count shrank after the first frame.
        put(rb, concat(good, frame(2, b(1, 0x00, 0x08, 1, 2, 3))));
        List<DataChannel> packets = decodeAll(rb);
        assertEquals(2, packets.size());
        assertEquals(FirmwareVersionMessage.class, ((Packet) packets.get(1)).modules.get(0).getClass());
    }

    @Test
    public void slotFrameCountReply() throws Exception {
        byte[] wire = frame(2, b(1, 0x00, 0x0E, 0x01, 0x2C));
        Packet p = decodeOne(wire);
        ModuleData m = onlyModule(p, ReplyPacket.class, FramesDataReceivingFromSlotStartMessage.class);
        assertEquals((short) 300, m.payload);
        // Encoding the decoded packet again must reproduce the exact wire bytes.
        assertArrayEquals(wire, p.read());
        // The short payload has to keep its value through setPayload on an EventMessage built from
        // the module id.
        EventMessage event = new EventMessage(MessageType.REPLY, m.moduleId);
        event.setPayload(m.payload);
        assertEquals((short) 300, event.payload);

        // The module after it starts right after its two bytes.
        p = decodeOne(frame(2, b(2, 0x00, 0x0E, 0x01, 0x2C, 0x00, 0x03, 75)));
        assertEquals((byte) 75, p.modules.get(1).payload);
    }

    @Test
    public void packetsWithoutModules() {
        // One packet is built without a module list and the other with an empty list. Both must
        // encode as body 00, a module count of zero whose XOR is also 00.
        Packet none = new Packet(MessageType.REQUEST), empty = new Packet(MessageType.REQUEST, new ArrayList<ModuleData>());
        assertArrayEquals(frame(1, b(0)), none.read());
        assertArrayEquals(frame(1, b(0)), empty.read());
        // Equality treats a packet built without a list the same as one built with an empty list.
        assertEquals(none, new Packet(MessageType.REQUEST));
        assertEquals(empty, none);
    }

    @Test
    public void protocolErrorCodesRoundTrip() {
        // Each protocol code from 301 to 304 is encoded to a byte and translated back under the
        // PROTOCOL category with the device source, which must give the same number.
        for (int c = 301; c <= 304; c++) {
            assertEquals(c, ErrorCodes.translate(ErrorCodes.Category.PROTOCOL,
                    ErrorCodes.translate(ErrorCodes.Source.DEVICE), (byte) ErrorCodes.encode(c)));
        }
    }
}
