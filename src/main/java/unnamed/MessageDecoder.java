package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes frames laid out as sync 0xFA, type byte, 2-byte payload size, payload, XOR checksum
 * byte, then footer 0x55A9.
 */
public class MessageDecoder extends BaseMessageDecoder {

    private static final String TAG = MessageDecoder.class.getSimpleName();


    public MessageDecoder(MessageTypeResolver typeResolver) {
        super(typeResolver);

    }

    /**
     * 매번 버퍼에 새 데이터가 채워질 때마다 호출된다.
     * @param buffer 바이트 스트림 데이터
     * @return 메시지 지정(분석) 에러 발생시 null, 정해진 메시지 타입을 따르지 않는 경우에도 null
     *  아직 데이터가 모자라서 메시지를 여러개 디코드 할 경우, 메시지 디코드가 한번 성공할 때마다 리턴 후 다시 호출될 때까지 기다린다.
     *  (디코드할 수 있는 데이터가 남아 있어도, 까먹지만 않는다면 다음 루프에서 또 이 함수가 호출될 것이다.)
     */

    @Override
    public final DataChannel decodePacket(RingBuffer buffer) {

        DataChannel packet= null;

        // 버퍼에 들어있는 바이트 스트림(연결이 불안정해 부분적으로 들어있을 수 있음) 중에서
        // 어디까지가 이번에 처리할 패킷(메시지)인지 알 수 없으므로, 일단 더 버퍼에 메시지가 들어있다고 가정하고 한바이트씩 가져온다.
        // 아래 루틴에서 메시지가 모두 갖춰졌을 때만 해당 바이트만큼 버퍼를 비우고 리턴한다. 메시지 구조가 갖춰지지 않았으면 리턴되는 패킷 객체는 null이다.
        int possibleLength= buffer.count;

        if( possibleLength > buffer.count ) {
            throw new ArrayIndexOutOfBoundsException("Possible length=" + buffer.count + ", but requested=" + possibleLength);
        }

        // Everything buffered is peeked, not taken. The ring buffer is consumed only by the
        // decisions below.
        byte[] rawBytes= new byte[possibleLength];
        buffer.peek( rawBytes, 0, possibleLength );
        // ByteBuffer defaults to big-endian, so the size and the footer are read high byte first.
        ByteBuffer frameBuffer= ByteBuffer.wrap(rawBytes);

        int rawBytesLength= frameBuffer.array().length;

        // The scan leaves the position just past the first 0xFA, or at the end when there is none.
        // consume(position) therefore drops every byte scanned.
        if( !containsSyncByte(frameBuffer) ) {      // 패킷 도입부, 시작을 알리는 바이트 스트림이 안보이면
            buffer.consume(frameBuffer.position());            // 들어온 데이터를 모두 버리고 (스트림의 끝이기 때문에 더이상 의미가 없다)
        } else if( frameBuffer.remaining() < 1 + 2 ) {         // The type and size bytes have not all arrived yet.
            Logger.verbose( TAG, "need more gathering data to read the message header" );
        } else {                                                // 그런데 만약 스트림이 나왔다면
            byte messageType= frameBuffer.get();       // 다음에 붙는 메시지 타입 식별자를 읽는다.
            short payloadSize= frameBuffer.getShort();
            // Worked example: with sync at index 0, the position is 4 after the type and size. A
            // payload size of 5 needs at least 4+5+1+2 = 12 bytes.
            if( payloadSize < 0 ) {                             // A size of 0x8000 or more never fits the 2048-byte ring buffer: the sync byte was noise.
                buffer.consume(frameBuffer.position());        // The sync, type and size bytes are dropped, as after a bad footer.
            } else if( rawBytesLength < frameBuffer.position() + payloadSize + 1 + 2 ) {          // 페이로드 길이 + 푸터 식별자 길이 + 체크섬 길이 의 합만큼 바이트가 남아 있는지 확인한다.
                Logger.verbose( TAG, "need more gathering data to complete message" );      // 그러나 데이터가 부족하다면 다음 스트림을 기다린다.
            } else {                                            // 그런데 데이터(페이로드 부분)가 충분히 있다면
                boolean footerChecked= false;                   // 푸터 시그니처를 확인한다.
                int savedPosition= frameBuffer.position();     // 푸터 확인 및 체크섬 작업에 앞서 포지션 마커를 저장해둔다.
                int checkFooterPosition= savedPosition + payloadSize;
                // The checksum byte sits right after the payload, so the footer starts one byte
                // later.
                frameBuffer.position(checkFooterPosition + 1);                 // 페이로드와 체크섬 다음, 푸터 위치로 이동
                short footerSignature= frameBuffer.getShort();

                if( footerSignature != 0x55A9 ) {                       // 그러나 패킷 끝에 달린 푸터 시그니처가 옳지 않다면
                    // Rewinding to the payload start means consume drops only the sync, type and
                    // size bytes and anything before them. The next call rescans from the payload.
                    frameBuffer.position(savedPosition);
                    Logger.error(TAG, "checkFooterAndChecksum() - invalid footer signature " + String.format("%#x", footerSignature) + ", " + HexUtils.bytesToHex(HexUtils.intToBytes(footerSignature, ByteOrder.BIG_ENDIAN)));
                } else {                                                // 푸터 식별자까지 분석 완료해야 이 패킷이 유효하다고 판단할 수 있다.
                    footerChecked= true;
                    frameBuffer.position(checkFooterPosition);                     // 체크섬도 확인
                    byte checksumReceived= frameBuffer.get();

                    frameBuffer.position(savedPosition);                           // position 값을 되돌린다. 이번에는 계산을 위해 잠시 전진
                    byte[] bodyBytes= new byte[payloadSize];
                    frameBuffer.get(bodyBytes);
                    // The checksum covers the payload only, not the header.
                    byte checksumCalculated= computeChecksum(bodyBytes);
                    if( checksumReceived != checksumCalculated ) {                 // 체크섬이 다르다면
                        footerChecked= false;                                       // 에러이다.
                        frameBuffer.position(savedPosition);
                        Logger.error(TAG, "checkFooterAndChecksum() - invalid checksum calcurated= " + HexUtils.byteToHex(checksumCalculated) + ", extracted= " + HexUtils.byteToHex(checksumReceived));
                    }
                    else {
                        frameBuffer.position(savedPosition);                       // position 값을 페이로드 시작으로 되돌린다.
                    }
                }

                if( !footerChecked ) {                     // 잘못된 데이터가 포함되어 있거나, 잘못된 메시지가 오는 게 확인되었다면
                    buffer.consume(frameBuffer.position());                        // 일단 데이터를 버린다.
                } else {                                // 그런데 검증이 끝났다면
                    packet= buildPacket( new byte[]{messageType}, frameBuffer.array(), frameBuffer.position(), payloadSize );
                    // Consumes this frame through its footer; any bytes after it stay for the next call.
                    buffer.consume(checkFooterPosition + 1 + 2);                // 이 패킷의 푸터까지 비우고 리턴한다.
                }
            }
        }

        // Returns null whenever no complete, verified frame was found.
        return packet;
    }

    /**
     * 가져온 데이터가 시작알림 플래그(0xFA)를 포함하고 있다면 참을 리턴한다.
     * @param buffer
     * @return true: 시작점 플래그가 보인다.
     *         false: 시작점 플래그가 안보인다.
     */
    private static boolean containsSyncByte(ByteBuffer buffer) {
        boolean contains= false;
        int length= buffer.array().length;
        while( length > buffer.position() ) {
            byte tempByte= buffer.get();

            if( tempByte == (byte)0xFA ) {         // 시작 지정자는 0xFA
                contains= true;
                break;
            }
        }

        return contains;
    }

    /**
     * XOR of all bytes; an empty array gives 0. Example: {0x01, 0x02, 0x04} gives 0x07.
     */
    private static byte computeChecksum(byte[] bytes) {

        byte checksum= 0;

        int length= bytes.length;
        if( length != 0 ) {
            checksum = bytes[0];

            int i=1;
            while( i < length ) {        // 나머지 바이트를 모두 순회한다.
                checksum= (byte)( checksum ^ bytes[i] );   // 배타적 논리합 (XOR)
                ++i;
            }
        }

        return checksum;
    }

}
