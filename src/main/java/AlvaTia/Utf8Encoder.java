package AlvaTia;

import java.nio.charset.Charset;

/**
 * Encodes text with a charset and hands the bytes to a sink.
 */
class Utf8Encoder {
    private final Charset charset;
    private final ByteSink sink;

    public Utf8Encoder(String charsetName, ByteSink sink) {
        this.charset = Charset.forName(charsetName);
        this.sink = sink;
    }

    public void encode(String text) throws Exception {
        if (text == null) {
            return;
        }
        byte[] bytes = text.getBytes(this.charset);
        this.sink.write(bytes, 0, bytes.length);
    }

    public void finish() {
    }
}
