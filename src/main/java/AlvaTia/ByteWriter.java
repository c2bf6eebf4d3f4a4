package AlvaTia;

import java.io.IOException;

/**
 * Writer of bytes.
 */
public interface ByteWriter {
    void writeBytes(byte[] bytes) throws IOException;
}
