/*
 * Sends each byte range to the digest before handing the same range to the wrapped sink, so the
 * digest covers every offered byte even when the sink returns false.
 */
package AlvaTia;

final class DigestingSink
implements ByteSink {
    private ByteSink delegate;
    private DigestUpdater digest;

    public DigestingSink(ByteSink delegate, DigestUpdater digest) {
        this.delegate = delegate;
        this.digest = digest;
    }

    @Override
    public boolean consume(byte[] data, int offset, int length) throws Exception {
        this.digest.update(data, offset, length);
        return this.delegate.consume(data, offset, length);
    }
}
