package unnamed;

/**
 * Error codes shown to the UI are the category's base plus the error's number within it, so
 * 301 to 304 are the protocol errors. Only the number travels on the wire, in one byte, and the
 * receiving side adds the base back, so the UI gets the same code whichever side found the error.
 */
public final class ErrorCodes {

    public enum Source {
        /**
         * Errors the glasses report share the phone's numbering, so they add nothing.
         */
        DEVICE(0);

        final int offset;

        Source(int offset) {
            this.offset= offset;
        }
    }

    public enum Category {
        PROTOCOL(300);

        final int base;

        Category(int base) {
            this.base= base;
        }
    }

    public static int translate(Source source) {
        return source.offset;
    }

    public static int translate(Category category, int source, byte code) {
        return category.base + source + (code & 0xFF);
    }

    /**
     * The number of the error within its category, the value sent in an ERROR packet.
     */
    public static int encode(int code) {
        return code % 100;
    }
}
