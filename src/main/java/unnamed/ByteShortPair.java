package unnamed;

/**
 * 바이트 값과 short 값을 묶는 페어 클래스
 */
public final class ByteShortPair {
    /**
     * Holds a tag byte and a short length with no checks.
     */
    public byte tag;
    public short length;

    public ByteShortPair(byte tag, short length) {
        this.tag= tag;
        this.length= length;
    }
}
