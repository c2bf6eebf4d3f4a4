package AlvaTia;

/**
 * Little-endian reads of fixed-size numbers.
 */
class LittleEndian {
    public static int readInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
    }

    public static long readLong(byte[] b, int offset) {
        return (readInt(b, offset) & 0xFFFFFFFFL) | ((long) readInt(b, offset + 4)) << 32;
    }
}
