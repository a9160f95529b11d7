/*
 * Carries the slot-deletion module, whose optional one-byte payload is read only from requests; a
 * reply is read back with no payload.
 */
package unnamed;

import java.nio.ByteBuffer;

public class DeleteSlotDataModule extends ModuleData {

    public DeleteSlotDataModule() {
        super( ModuleId.DELETE_SLOT_DATA, null);
    }

    public DeleteSlotDataModule(byte value) {
        super( ModuleId.DELETE_SLOT_DATA, value);
    }

    @Override
    public final short getPayloadLength() {
        short length=0;
        if( this.getPayload() != null ) {
            length= 1;
        }
        return length;
    }

    @Override
    public final byte[] writePayload(ByteBuffer buffer) {
        Byte payloadByte= (Byte) this.getPayload();
        byte[] bytes;
        // With no payload, nothing is written and null is returned; Packet.read calls this only
        // when payloadLength is above 0.
        if( payloadByte == null ) {
            bytes= null;
        } else {
            buffer.put(payloadByte);
            bytes= buffer.array();
        }

        return bytes;
    }

    @Override
    public final void readPayload(ByteBuffer buffer, MessageType messageType) {
        // This is the reverse of the battery module: the byte is read only from a REQUEST, and a
        // reply consumes no bytes.
        if( messageType == MessageType.REQUEST ) {
            this.payload= buffer.get();
        } else {
            this.payload= null;
        }
    }

    @Override
    public final boolean isPayloadEqual(ModuleData module) {
        // Compares references of the boxed Byte payloads; autoboxing goes through Byte.valueOf,
        // which caches every byte value, so equal bytes share one object.
        return this.getPayload() == module.getPayload();
    }
}
