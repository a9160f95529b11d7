package unnamed;

import java.nio.ByteBuffer;

/**
 *
 * "한 종류의 데이터를 담고 그걸 처리하는 동작들"에 대한 추상 클래스.
 */

public abstract class ModuleData {

    /**
     * Every module starts with a 2-byte ID on the wire.
     */
    public static short HEADER_LENGTH= 2;

    public ModuleId moduleId= ModuleId.UNKNOWN_MODULE_ID;       // 모듈을 식별하는 숫자 코드
    public Object payload= null; // 메시지를 통해 실제로 전달되는 데이터
    public short totalLength =0;                                // 이 모듈의 ID와 페이로드를 합한 크기(바이트 단위)
    public short payloadLength =0;                              // 페이로드만의 길이(바이트 단위)

    /**
     * The lengths are fixed here from the constructor's payload. getPayloadLength runs before any
     * subclass field is initialized, so it must rely only on payload. A later readPayload updates
     * neither length unless it sets them itself, as FramesDataReceivingFromSlotStartMessage does.
     */
    public ModuleData(ModuleId moduleId, Object payLoad) {
        this.moduleId= moduleId;
        this.payload= payLoad;
        this.payloadLength = this.getPayloadLength();
        this.totalLength=(short)(HEADER_LENGTH + this.payloadLength);
    }

    public abstract short getPayloadLength();

    protected abstract byte[] writePayload(ByteBuffer buffer);

    public abstract void readPayload(ByteBuffer buffer, MessageType messageType);

    protected abstract boolean isPayloadEqual(ModuleData module);

    public Object getPayload() {
        return this.payload;
    }



    /**
     * A null object is not equal. Two null payloads are equal; if only one is null, the result is
     * false. isPayloadEqual is reached only when both payloads are non-null.
     */
    public boolean equals(Object object) {
        boolean value= false;
        Class thisClass= this.getClass();
        if( object != null && object.getClass().isAssignableFrom(thisClass) ) {
            ModuleData another= (ModuleData)object;
            if( this.getPayload() == null && another.getPayload() == null ) {
                value= true;
            } else if( this.getPayload() != null && another.getPayload() != null ) {
                value= isPayloadEqual(another);
            }
        }
        return value;
    }
}
