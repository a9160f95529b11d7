package unnamed;

/**
 * A STREAM packet. The decoder creates it empty and fills it through write().
 */
public class StreamPacket extends Packet {

    public StreamPacket() {
        super(MessageType.STREAM);
    }
}
