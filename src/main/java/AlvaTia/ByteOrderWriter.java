/*
 * Base for byte writers that turns numbers, floats, doubles and strings into bytes in big- or
 * little-endian order and hands them to the subclass's writeBytes. Each per-value method fills the
 * shared scratch buffer from index 0 and then passes the leading bytes on, so that buffer is
 * reused by every call. The static put helpers apply the same layouts to a caller's array at a
 * given offset, and the static conversion helpers can be used without an instance.
 */
package AlvaTia;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A reused base-implementation for kinds of bytes-writers
 */
public abstract class ByteOrderWriter
        implements ByteWriter {
    /**
     * Scratch space that single-value writes reuse; at most 8 bytes of it are used. A writeBytes
     * override must copy the bytes before returning, because the next write overwrites them.
     */
    private byte[] buffer = new byte[255];

    protected ByteOrderWriter() {
    }

    abstract public void writeBytes(byte[] buf, int offset, int len) throws IOException;

    abstract public byte[] takeBytes() throws IOException;

    /**
     * Least significant byte first, e.g. 0x12345678 at pos 0 gives 78 56 34 12; the caller must
     * leave room for 4 bytes from pos.
     */
    public static void putIntLittle(byte[] buffer, int pos, int value) {
        buffer[0 + pos] = (byte) (0xff & (value));
        buffer[1 + pos] = (byte) (0xff & (value >>> 8));
        buffer[2 + pos] = (byte) (0xff & (value >>> 16));
        buffer[3 + pos] = (byte) (0xff & (value >>> 24));
    }

    /**
     * Only the low 16 bits are kept, most significant first, e.g. 0x1234 gives 12 34.
     */
    public static void putShortBig(byte[] buffer, int pos, int value) {
        buffer[1 + pos] = (byte) (0xff & (value));
        buffer[0 + pos] = (byte) (0xff & (value >>> 8));
    }

    /**
     * Most significant byte first, e.g. 0x12345678 gives 12 34 56 78.
     */
    public static void putIntBig(byte[] buffer, int pos, int value) {
        buffer[3 + pos] = (byte) (0xff & (value));
        buffer[2 + pos] = (byte) (0xff & (value >>> 8));
        buffer[1 + pos] = (byte) (0xff & (value >>> 16));
        buffer[0 + pos] = (byte) (0xff & (value >>> 24));
    }

    /**
     * Write Byte into stream.
     *
     * @param value The value.
     * @throws IOException If problems occur while writing the buffer.
     */
    public void writeByte(int value) throws IOException {
        buffer[0] = (byte) (0xff & (value));
        writeBytes(buffer, 0, 1);
    }

    /**
     * Writes a short value to stream (big-endian)
     *
     * @param value the short value
     * @throws IOException         if an I/O error occurred
     */
    public void writeShortBE (int value)
            throws IOException {
        buffer[1] = (byte) (0xff & (value));
        buffer[0] = (byte) (0xff & (value >>> 8));
        writeBytes(buffer, 0, 2);
    }

    public void writeIntBE (int value)
            throws IOException {
        buffer[3] = (byte) (0xff & (value));
        buffer[2] = (byte) (0xff & (value >>> 8));
        buffer[1] = (byte) (0xff & (value >>> 16));
        buffer[0] = (byte) (0xff & (value >>> 24));
        writeBytes(buffer, 0, 4);
    }

    public void writeLongBE(long value)
            throws IOException {
        buffer[7] = (byte) (0xff & (value));
        buffer[6] = (byte) (0xff & (value >>> 8));
        buffer[5] = (byte) (0xff & (value >>> 16));
        buffer[4] = (byte) (0xff & (value >>> 24));
        buffer[3] = (byte) (0xff & (value >>> 32));
        buffer[2] = (byte) (0xff & (value >>> 40));
        buffer[1] = (byte) (0xff & (value >>> 48));
        buffer[0] = (byte) (0xff & (value >>> 56));
        writeBytes(buffer, 0, 8);
    }

    /**
     * Low 16 bits, least significant first, e.g. 0x1234 writes 34 12.
     */
    public void writeShortLE(int value)
            throws IOException {
        buffer[0] = (byte) (0xff & (value));
        buffer[1] = (byte) (0xff & (value >>> 8));
        writeBytes(buffer, 0, 2);
    }

    /**
     * Writes three bytes, least significant first, and drops the top byte, e.g. 0x01020304 writes
     * 04 03 02.
     */
    public void writeMediumLE(int value)
            throws IOException {
        buffer[0] = (byte) (0xff & (value));
        buffer[1] = (byte) (0xff & (value >>> 8));
        buffer[2] = (byte) (0xff & (value >>> 16));
        writeBytes(buffer, 0, 3);
    }

    public void writeIntLE(int value)
            throws IOException {
        buffer[0] = (byte) (0xff & (value));
        buffer[1] = (byte) (0xff & (value >>> 8));
        buffer[2] = (byte) (0xff & (value >>> 16));
        buffer[3] = (byte) (0xff & (value >>> 24));
        writeBytes(buffer, 0, 4);
    }

    public void writeLongLE(long value)
            throws IOException {
        buffer[0] = (byte) (0xff & (value));
        buffer[1] = (byte) (0xff & (value >>> 8));
        buffer[2] = (byte) (0xff & (value >>> 16));
        buffer[3] = (byte) (0xff & (value >>> 24));
        buffer[4] = (byte) (0xff & (value >>> 32));
        buffer[5] = (byte) (0xff & (value >>> 40));
        buffer[6] = (byte) (0xff & (value >>> 48));
        buffer[7] = (byte) (0xff & (value >>> 56));
        writeBytes(buffer, 0, 8);
    }

    /**
     * Write all bytes into stream.
     *
     * @param bytes The bytes to write.
     * @throws IOException If problems occur while writing the buffer.
     */
    @Override
    public void writeBytes(byte[] bytes) throws IOException {
        writeBytes(bytes, 0, bytes.length);
    }

    public int writeString  (String value, Charset charset) throws IOException {
        byte[] bytes = stringToBytes(value, charset);
        writeBytes(bytes);
        return bytes.length;
    }

    /**
     * ByteBuffer yields big-endian bytes and reversing them gives little-endian output, e.g. 1.0f
     * is 3F 80 00 00, which is written as 00 00 80 3F.
     */
    public void writeFloat(float value)
            throws IOException {
        byte[] bytes =  floatToBytes(value);
        byte[] invert = reverse(bytes);
        writeBytes(invert);
    }


    /**
     * Same reversal as writeFloat on the 8-byte big-endian form, so the double is written
     * little-endian.
     */
    public void writeDouble(double value)
            throws IOException {
        byte[] bytes =  doubleToBytes(value);
        byte[] invert = reverse(bytes);
        writeBytes(invert);
    }

    /**
     * Converts a float into its big-endian bytes.
     * @param value The value.
     * @return The 4 bytes of the value.
     */
    public static byte[] floatToBytes(float value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putFloat(value);
        return byteBuffer.array();
    }

    /**
     * Converts a double into its big-endian bytes.
     * @param value The value.
     * @return The 8 bytes of the value.
     */
    static public byte[] doubleToBytes(double value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.putDouble(value);
        return byteBuffer.array();
    }

    /**
     * A null string maps to null, and any encoding failure is rethrown as an IOException that
     * carries the original exception as its cause.
     */
    static public byte[] stringToBytes(String value, Charset charset) throws IOException {
        if (value == null) {
            return null;
        }

        try {
            return value.getBytes(charset.name());
        } catch (Exception ex) {
            throw new IOException(null, ex);
        }
    }

    /**
     * Always throws: it either keeps the given exception's message or uses a fixed message when no
     * exception is passed.
     */
    protected void throwWriteError(Exception ex) throws IOException {
        if (ex != null) {
            String exMessage = "";
            String exStr = ex.getMessage();

            throw new IOException(exStr);
        } else {
            throw new IOException("Cannot write bytes to the stream.");
        }
    }

    /**
     * Returns a new array in reverse order and leaves the input unchanged, e.g. 01 02 03 gives 03
     * 02 01.
     */
    public static byte[] reverse(byte[] buffer) {
        byte[] invert = new byte[buffer.length];

        int i = invert.length - 1;
        for (byte b : buffer) {
            invert[i--] = b;
        }

        return invert;
    }
}
