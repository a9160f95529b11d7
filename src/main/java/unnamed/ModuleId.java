/*
 * Gives each module the two-byte code written before it in a packet body, and turns a code read
 * back into its constant.
 */
package unnamed;

public enum ModuleId {


    /**
     * The codes are not contiguous: 0x0004, 0x000F and 0x0011 to 0x0013 have no constant, so
     * fromCode gives UNKNOWN_MODULE_ID for them.
     */
    RESERVED                                    ( (short)0x0000 ),
    STATUS                                      ( (short)0x0001 ),
    POWER_OFF                                   ( (short)0x0002 ),          // 디바이스에 이 패킷을 보내면 전원이 꺼진다.
    BATTERY_LEVEL                               ( (short)0x0003 ),  // 1바이트
    FRAME_DATA_TRANSMISSION_END                 ( (short)0x0005 ),
    FRAME_DATA_TRANSMISSION                     ( (short)0x0006 ),
    GET_DEVICE_IDENTIFIER                       ( (short)0x0007 ),  // 장치 식별자.
    FIRMWARE_VERSION                            ( (short)0x0008 ),  // major,minor,patch version, 3바이트
    HEARTBEAT                                   ( (short)0x0009 ),
    SET_DEVICE_IDENTIFIER                       ( (short)0x000A ),
    FRAMES_DATA_TRANSMISSION_START              ( (short)0x000B ),
    FRAMES_DATA_TRANSMISSION_END                ( (short)0x000C ),
    FRAMES_DATA_TRANSMISSION                    ( (short)0x000D ),
    FRAMES_DATA_RECEIVING_FROM_SLOT_START       ( (short)0x000E ),
    PLAY_FRAMESDATA_ON_SLOT                     ( (short)0x0010 ),
    DELETE_SLOT_DATA                            ( (short)0x0014 ),
    FREE_SLOT_SPACE                             ( (short)0x0015 ),


    START_DFU                                   ( (short)0x0100 ),
    /**
     * 0xFFFF cast to short is -1, so a code of -1 read from a packet matches this constant.
     */
    UNKNOWN_MODULE_ID                           ( (short)0xFFFF );


    public short code= 0x0000;

    ModuleId( short value ) {
        this.code= value;
    }

    /**
     * Searches every constant in turn and returns UNKNOWN_MODULE_ID for an unmatched code, so
     * callers never get null.
     */
    public static ModuleId fromCode( short code ) {

        ModuleId moduleId= UNKNOWN_MODULE_ID;
        ModuleId[] moduleIds= ModuleId.values();
        for( ModuleId mi : moduleIds ) {
            if( code == mi.code ) {
                moduleId= mi;
                break;
            }
        }

        return moduleId;
    }
}
