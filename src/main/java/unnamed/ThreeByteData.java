package unnamed;

/**
 * Three raw bytes, such as a firmware version's major, minor and patch parts.
 */
public final class ThreeByteData {
    public final byte first;
    public final byte second;
    public final byte third;

    public ThreeByteData(byte first, byte second, byte third) {
        this.first= first;
        this.second= second;
        this.third= third;
    }
}
