package unnamed;

/**
 * A REQUEST packet. The decoder creates it empty and fills it through write().
 */
public class RequestPacket extends Packet {

    public RequestPacket() {
        super(MessageType.REQUEST);
    }

    public RequestPacket(ModuleData module) {
        super(MessageType.REQUEST, module);
    }
}
