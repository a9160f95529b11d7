package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * An ERROR packet: module count 1, then the failing module's 2-byte ID and a 1-byte error code.
 */
public class ErrorMessage extends Packet {

    public ModuleId moduleId= ModuleId.UNKNOWN_MODULE_ID;
    public byte errorCode= 0;

    public ErrorMessage() {
        super(MessageType.ERROR);
    }

    public ErrorMessage(ModuleId moduleId, byte errorCode) {
        super(MessageType.ERROR, new ErrorModule(moduleId, errorCode));
        this.moduleId= moduleId;
        this.errorCode= errorCode;
    }

    /**
     * The failing module's ID has no registered payload for ERROR, so the body is read here
     * rather than through the module registry.
     */
    @Override
    public void parsePayload(ByteBuffer buffer) {
        buffer.get();       // module count, always 1
        this.moduleId= ModuleId.fromCode(buffer.getShort());
        this.errorCode= buffer.get();
        this.modules= new ArrayList<ModuleData>();
        this.modules.add(new ErrorModule(moduleId, errorCode));
    }

    /**
     * The failing module's ID with the error code as its 1-byte payload.
     */
    private static final class ErrorModule extends ModuleData {

        ErrorModule(ModuleId moduleId, byte errorCode) {
            super(moduleId, errorCode);
        }

        @Override
        public short getPayloadLength() {
            return 1;
        }

        @Override
        protected byte[] writePayload(ByteBuffer buffer) {
            buffer.put((Byte) getPayload());
            return buffer.array();
        }

        @Override
        public void readPayload(ByteBuffer buffer, MessageType messageType) {
            this.payload= buffer.get();
        }

        @Override
        protected boolean isPayloadEqual(ModuleData module) {
            return getPayload().equals(module.getPayload());
        }
    }
}
