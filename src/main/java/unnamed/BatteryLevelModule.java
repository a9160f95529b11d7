/*
 * Holds the one-byte battery level module. A request carries no payload, while a reply carries a
 * single byte that readPayload stores as a Byte and writePayload puts back.
 */
package unnamed;

import java.nio.ByteBuffer;

public class BatteryLevelModule extends ModuleData {

    public BatteryLevelModule() {
        super( ModuleId.BATTERY_LEVEL, null );
    }

    @Override
    public final byte[] writePayload(ByteBuffer buffer) {
        // getPayloadLength is 1 only for a non-null payload, so a null payload writes nothing
        // after the module ID that Packet.read has already put.
        if( this.getPayloadLength() != 0 ) {
            buffer.put((byte) this.getPayload());
        }
        return buffer.array();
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
    public final void readPayload( ByteBuffer buffer, MessageType messageType) {
        // Only a REPLY carries the level byte; any other message type reads nothing from the
        // buffer and clears the payload.
        if( messageType == MessageType.REPLY ) {
            this.payload= buffer.get();
        } else {
            this.payload= null;
        }
    }

    @Override
    public final boolean isPayloadEqual(ModuleData module) {
        // Reached only when both payloads are non-null, and module must hold a Byte.
        Byte thisPayload= (Byte) getPayload();
        Byte anotherPayload= (Byte) module.getPayload();
        return thisPayload.byteValue() == anotherPayload.byteValue();
    }


}
