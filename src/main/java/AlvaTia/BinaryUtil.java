package AlvaTia;

import java.nio.charset.Charset;

/**
 * Decoding of binary fields.
 */
class BinaryUtil {
    public static double readDouble(byte[] b) {
        return Double.longBitsToDouble(LittleEndian.readLong(b, 0));
    }

    public static String decodeString(byte[] buffer, int offset, int count, Charset charset) {
        return new String(buffer, offset, count, charset);
    }
}
