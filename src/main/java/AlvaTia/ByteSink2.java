/*
 * Extends ByteStream with per-stream-id output: opening streams, writing bytes or integers, and
 * readiness checks.
 */
package AlvaTia;

import java.io.OutputStream;

interface ByteSink2 extends ByteStream {
    OutputStream openStream(int streamId, boolean concurrent);
    void writeBytes(int streamId, byte[] b, int off, int len);
    void writeValue(int streamId, int value);
    boolean isReady(int bounds);
}
