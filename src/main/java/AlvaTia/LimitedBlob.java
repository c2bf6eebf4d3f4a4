/*
 * Exposes a Blob so that reads see at most limit bytes. length and getBytes clip against the
 * limit, and both stream methods wrap the underlying stream in a LimitedInputStream with the same
 * limit. truncate only replaces the limit. Write and search methods throw, and free leaves the
 * wrapped blob untouched.
 */
package AlvaTia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * BLOB wrapper for length limitation.
 */
public class LimitedBlob implements Blob {
    private int limit;
    private int bytesRead;
    private Blob blob;

    /**
     * Constructs the wrapper.
     *
     * @param b blob
     * @param limit max blob length
     */
    public LimitedBlob(Blob b, int limit) {
        blob = b;
        this.limit = limit;
        bytesRead = 0;
    }

    @Override
    public long length() throws SQLException {
        // Reports the smaller of the real length and the limit; for example, a 500-byte blob with
        // limit 100 reports 100.
        return blob.length() > limit ? limit : blob.length();
    }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException {
        byte[] bytes;

        // pos is 1-based as in JDBC, so pos - 1 + length is the end offset of the request. With
        // limit 100, pos 91 and length 20 the end is 110, so only max(0, 100 - 90) = 10 bytes are
        // read; pos 150 asks the blob for 0 bytes.
        if (pos - 1 + length <= limit) {
            bytes = blob.getBytes(pos, length);
            bytesRead += length;
        } else {
            int bytesToRead = (int) Math.max(0, limit - (pos - 1));
            bytes = blob.getBytes(pos, bytesToRead);
            bytesRead = limit;
        }

        return bytes;
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        // The underlying stream must be a ByteArrayInputStream, or the cast throws
        // ClassCastException.
        return new LimitedInputStream((ByteArrayInputStream) blob.getBinaryStream(), limit);
    }

    @Override
    public long position(byte[] pattern, long start)
            throws SQLException {
        throw ConnectionHelper.createException("position() is not supported.");
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        throw ConnectionHelper.createException("position() is not supported.");
    }

    @Override
    public int setBytes(long pos, byte[] bytes)
            throws SQLException {
        throw ConnectionHelper.createException("setBytes() is not supported.");
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len)
            throws SQLException {
        throw ConnectionHelper.createException("setBytes() is not supported.");
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw ConnectionHelper.createException("setBinaryStream() is not supported.");
    }

    @Override
    public void truncate(long len) throws SQLException {
        // Narrowing to int wraps lengths above Integer.MAX_VALUE; the wrapped blob itself is not
        // changed.
        limit = (int) len;
    }

    @Override
    public void free() throws SQLException {
        // Noop
    }

    @Override
    public InputStream getBinaryStream(long pos, long len) throws SQLException {
        return new LimitedInputStream((ByteArrayInputStream) blob.getBinaryStream(pos, len),
                limit);
    }
}
