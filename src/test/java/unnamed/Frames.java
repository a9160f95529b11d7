package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Builds frames as the glasses send them: FA, type, 2-byte big-endian body length, body, XOR of
 * the body, 55 A9.
 */
public final class Frames {

    public static byte[] frame(int type, byte... body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFA);
        out.write(type);
        out.write(body.length >> 8);
        out.write(body.length);
        out.write(body, 0, body.length);
        byte sum = 0;
        for (byte b : body) sum ^= b;
        out.write(sum);
        out.write(0x55);
        out.write(0xA9);
        return out.toByteArray();
    }

    public static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
