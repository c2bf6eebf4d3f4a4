package AlvaTia;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the text of BSON names.
 */
public class OutputSettings {
    public String decode(byte[] buffer, int offset, int count) {
        return new String(buffer, offset, count, StandardCharsets.UTF_8);
    }
}
