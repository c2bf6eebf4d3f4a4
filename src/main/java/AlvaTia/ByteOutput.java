package AlvaTia;

import java.io.IOException;

/**
 * Destination that a finished BSON document is copied to.
 */
public interface ByteOutput {
    void write(byte[] bytes) throws IOException;
}
