package AlvaTia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charsets of wire text.
 */
class TextEncodings {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
