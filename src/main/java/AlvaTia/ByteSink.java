package AlvaTia;

/**
 * Receiver of encoded bytes.
 */
public interface ByteSink {
    void write(byte[] buffer, int offset, int count) throws Exception;
}
