package unnamed;

/**
 * A REPLY packet. The decoder creates it empty and fills it through write().
 */
public class ReplyPacket extends Packet {

    public ReplyPacket() {
        super(MessageType.REPLY);
    }

    public ReplyPacket(ModuleData module) {
        super(MessageType.REPLY, module);
    }
}
