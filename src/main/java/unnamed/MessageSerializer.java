package unnamed;

/**
 * Encoding delegates entirely to DataChannel.read(), so the packet must already produce its own
 * framed bytes.
 */
public final class MessageSerializer extends MessageEncoder {

    @Override
    public final byte[] encode(DataChannel packet) {    // 사실 별도의 기능은 없고, Packet클래스에 이미 키 숫자가 채워져 있음을 상정한다.

        return packet.read();
    }

}
