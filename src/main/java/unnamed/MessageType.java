package unnamed;

/**
 * 메시지를 타입 식별자로 구분해서 버퍼에 쓰거나, 지금 읽은 데이터가 무엇인지 판단하는 열거형.
 */

public enum MessageType {
    RESERVED ( 0 ),
    REQUEST( 1 ),
    REPLY( 2 ),
    STREAM( 3 ),
    NOTIFY( 4 ),
    ERROR( 5 ),
    IDENTIFY( 6 ),
    /**
     * The code goes on the wire as one byte, so 0xFF is sent as (byte)0xFF.
     */
    UNKNOWN( 0xFF );

    int code= 0;

    private MessageType( int code ) {
        this.code= code;
    }
}
