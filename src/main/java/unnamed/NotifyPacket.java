package unnamed;

/**
 * A NOTIFY packet. The decoder creates it empty and fills it through write().
 */
public class NotifyPacket extends Packet {

    public NotifyPacket() {
        super(MessageType.NOTIFY);
    }
}
