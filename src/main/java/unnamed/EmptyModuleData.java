/*
 * Base for modules with no payload: the length is 0 and nothing is written or read, and the final
 * overrides keep subclasses from changing that.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * ModuleData 클래스를 상속하면서, 페이로드가 따로 없는 자식 모듈들을 위한 추상 클래스이다.
 */
public abstract class EmptyModuleData extends ModuleData {

    public EmptyModuleData(ModuleId moduleId) {
        super(moduleId, null);
    }

    @Override
    public final short getPayloadLength() {
        return 0;
    }

    @Override
    public final byte[] writePayload(ByteBuffer buffer) {
        return null;
    }

    @Override
    public final void readPayload(ByteBuffer buffer, MessageType messageType) {
        this.payload = null;
    }

    @Override
    public final boolean isPayloadEqual(ModuleData module) {
        // Never reached through ModuleData.equals, which treats two null payloads as equal before
        // it would call this.
        return false;
    }
}
