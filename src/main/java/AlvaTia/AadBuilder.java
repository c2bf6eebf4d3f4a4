package AlvaTia;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes appended to it.
 */
class AadBuilder {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void append(byte[] data) {
        bytes.writeBytes(data);
    }
}
