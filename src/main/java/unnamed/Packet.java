package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * (사실상) 뷰 클래스. 디코딩/엔코딩된 데이터를 담은 바이트 배열을 포인팅하고, 그 각각의 바이트 의미를 분석/해석한다.
 *      엔코딩을 거친 데이터는 이 클래스의 필드값 중 일부를 바꾸기 때문에 엔코딩 전후의 바이트 배열이 달라질 수 있다.
 */
public class Packet implements DataChannel {
    public static final int HEADER_SIZE= ModuleData.HEADER_LENGTH;         // 모듈 헤더(모듈 ID)의 바이트 개수

    private static final String TAG= Packet.class.getSimpleName();

    private int state=PacketState.EMPTY;

    /**
     * Counts the module-count byte plus each module's totalLength. Example: two modules with
     * 1-byte payloads give 1 + 3 + 3 = 7.
     */
    private short bodyLength=0;

    public MessageType messageType= MessageType.UNKNOWN; //type::value
    public List<ModuleData> modules= null;

    public Packet(MessageType type) {
        this.messageType = type;
        this.updateLength();
        this.state=PacketState.READY;
    }

    public Packet(MessageType type, List<ModuleData> modules) {
        this.messageType= type;
        // A null list leaves modules null, and the body is just the count byte.
        if( modules != null ) this.modules= modules;
        this.updateLength();
        this.state= PacketState.READY;
    }

    public Packet(MessageType type, ModuleData module) {
        this.messageType= type;
        if( module != null ) {
            List<ModuleData> moduleList= new ArrayList<ModuleData>();
            moduleList.add(module);
            this.modules= moduleList;
        }
        this.updateLength();
        this.state= PacketState.READY;
    }


    private byte countModules() {
        byte moduleCount= 0;
        // The count is sent as one byte; sizes above 127 wrap negative.
        if( modules != null ) moduleCount= (byte)modules.size();
        return moduleCount;
    }

    /**
     * Compares body length, message type and module count, then each module in order.
     */
    @Override
    public boolean equals(Object object) {
        boolean value= false;
        if( object instanceof Packet ) {
            Packet another= (Packet)object;
            if( another.bodyLength == this.bodyLength &&
                another.messageType == this.messageType &&
                another.countModules() == countModules() ) {
                value= true;
                for( int i=0; another.modules != null && i<another.modules.size(); ++i ) {
                    if( !this.modules.get(i).equals( another.modules.get(i) ) ) {
                        value= false;
                        break;
                    }
                }
            }
        }
        return value;
    }

    private short computeBodyLength() {
        short length=1; // 모듈 개수 바이트
        if( modules != null && modules.size()>0 ) {
            for( ModuleData module : modules ) {
                length= (short) ( length + module.totalLength );
            }
        }

        return length;
    }

    private void updateLength() {
        this.bodyLength= computeBodyLength();
    }



    /**
     * Reads the 2-byte module ID, then lets the registered class read its own payload. On any
     * failure, including an ID with no registered class, the error is logged and null is returned.
     * The caller leaves that null out of the list.
     */
    private static ModuleData readModule(ByteBuffer buffer, MessageType messageType) {
        short idValue= buffer.getShort();
        ModuleId moduleId= ModuleId.fromCode(idValue);
        Class<? extends ModuleData> moduleClass= ModuleRegistry.getModuleClass(moduleId);
        ModuleData module= null;
        try {
            module= moduleClass.newInstance();
            module.readPayload(buffer, messageType);
        } catch( Exception e ) {
            Log.e(TAG, "", e);
        }
        return module;
    }

    public void parsePayload(ByteBuffer buffer) {

        byte moduleCount = buffer.get();      // 바디의 첫 바이트는 모듈 개수이다.

        // A count byte of 0x80 or above reads as negative. In that case, or when the count is
        // zero, modules is left unchanged.
        if( moduleCount < 0 ) {
            Log.e(TAG, "processPayload() - module num is <0");
        } else if( moduleCount == 0 ) {
            Log.w(TAG, "processPayload() - module num is 0");
        } else {
            this.modules = new ArrayList<ModuleData>();
            for (int counter = 0; counter < moduleCount; ++counter) {
                ModuleData module = readModule(buffer, this.messageType);
                if( module != null ) this.modules.add(module);
            }
        }
    }

    @Override
    public final void write(byte[] data, int offset, int length) {
        ByteBuffer buffer= ByteBuffer.wrap(data);
        // offset must point at the first body byte, which is the module count.
        buffer.position(offset);
        this.parsePayload(buffer);
        this.bodyLength= (short)length;
        // && binds before ||.
        if( this.modules != null && this.computeBodyLength() == 0 || this.bodyLength != this.computeBodyLength() ) {
            this.state= PacketState.INVALID;
        } else {
            this.state= PacketState.READY;
        }
    }

    // 프로토콜 정의에 있는 대로 패킷을 만들어서 일련의 바이트열로 리턴한다.
    @Override
    public final byte[] read() {
        // Total size is bodyLength + 7. For example, a 7-byte body gives a 14-byte frame.
        ByteBuffer byteBuffer= ByteBuffer.allocate( 1 + 1+2 + bodyLength + 1 + 2);  //sync(1), type(1), body.length(2), body, checksum(1), footer(2):: 1+1+2

        byteBuffer.put((byte) 0xFA);
        byteBuffer.put((byte) messageType.code);       // 1바이트 메시지 코드
        byteBuffer.putShort( bodyLength );
        byteBuffer.put(countModules());

        for( ModuleData module : modules != null ? modules : new ArrayList<ModuleData>() ) {
            // Each module is its 2-byte ID followed by its payload, totalLength bytes in all.
            ByteBuffer moduleBuffer= ByteBuffer.allocate( module.totalLength ); // 페이로드 외에도 모듈 ID가 매번 붙기 때문에, 페이로드 크기를 그대로 받을 수 없다.

            moduleBuffer.putShort( module.moduleId.code );   // 2바이트의 숫자로 1:1 맵핑되는 모듈 아이디를 짚어넣는다.
            // A module with no payload contributes only its ID.
            if( module.payloadLength > 0 ) {
                module.writePayload(moduleBuffer);
            }

            byte[] moduleBytes= moduleBuffer.array();

            if( moduleBytes != null ) {
                byteBuffer.put(moduleBytes);
            }
        }

        byte checksum=0;
        if( bodyLength == 0 ) {

        } else if( bodyLength < 0 ) {
            Log.e(TAG, "(bodyLength<0): " + bodyLength);
        } else {
            byte[] body= new byte[bodyLength];
            // The body starts at offset 4, after sync, type and length. The checksum covers the
            // count byte and all modules, matching the decoder's XOR over the payload.
            byteBuffer.position(4);
            byteBuffer.get(body, 0, bodyLength);

            checksum = body[0];
            for( int i=1; i<bodyLength; ++i) {
                checksum = (byte) (checksum ^ body[i]);
            }
        }

        // get left the position at the body's end, so the checksum follows the body directly.
        byteBuffer.put(checksum);

        byteBuffer.putShort((short)0x55A9);
        return byteBuffer.array();
    }

    /**
     * write() sets only READY or INVALID; the constructors set READY.
     */
    public static final class PacketState {
        public static final int EMPTY= 1;
        public static final int READY=2;
        public static final int PARSED= 3;
        public static final int INVALID= 4;
        public static final int PARTIAL= 5;
        public static final int COMPLETE= 6;

        private static final int[] ALL_STATES= { EMPTY, READY, PARSED, INVALID, PARTIAL, COMPLETE };

        protected PacketState() {

        }

    }
}
