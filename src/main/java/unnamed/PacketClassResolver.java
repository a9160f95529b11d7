/*
 * Chooses the packet class for a received frame from its first byte, the message type code.
 */
package unnamed;

public final class PacketClassResolver implements MessageTypeResolver {


    /**
     * Only five message types have a packet class; RESERVED, IDENTIFY and UNKNOWN are not mapped.
     */
    enum PacketTypeMapping {
        REQUEST( RequestPacket.class, (byte)MessageType.REQUEST.code ),
        REPLY( ReplyPacket.class, (byte)MessageType.REPLY.code ),
        STREAM( StreamPacket.class, (byte)MessageType.STREAM.code ),
        NOTIFY( NotifyPacket.class, (byte)MessageType.NOTIFY.code ),
        ERROR( ErrorMessage.class, (byte)MessageType.ERROR.code );

        private Class<? extends DataChannel> packetClass;
        private byte typeByte;

        private PacketTypeMapping( Class<? extends DataChannel> packetClass, byte typeByte ) {
            this.packetClass= packetClass;
            this.typeByte= typeByte;
        }
    }

    @Override
    public final Class<? extends DataChannel> resolveType(byte[] bytes) {

        Class<? extends DataChannel> clazz= null;
        for( PacketTypeMapping packetTypeMapping : PacketTypeMapping.values() ) {
            // bytes must hold at least one byte; an unmatched type byte returns null.
            if( packetTypeMapping.typeByte == bytes[0] ) {
                clazz= packetTypeMapping.packetClass;
                break;
            }
        }

        return clazz;
    }

}
