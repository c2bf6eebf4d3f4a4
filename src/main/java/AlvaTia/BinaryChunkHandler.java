/*
 * Collects the bytes of a binary chunk across several reads, using the reader to find where each
 * piece ends and appending that piece to data; finished follows the reader's state.
 */
package AlvaTia;

class BinaryChunkHandler extends ChunkHandler {
    byte[] data = null;
    ChunkReader source = new ChunkReader();

    @Override
    public void writeTo(ChunkWriter writer) throws AuthException {
        if (this.data != null) {
            writer.write(data);
        } else {
            source.writeTo(writer);
        }
    }

    @Override
    public int readFrom(byte[] head, int startIndex) throws AuthException {
        // A finished chunk consumes nothing, so the caller's index is returned unchanged.
        if (this.finished) return startIndex;

        int initialStart = startIndex;
        int index = source.readFrom(head, startIndex);

        if (this.data == null) {
            this.data = NameUtil.copyOfRange(head, initialStart, index - initialStart);
        } else {
            // Grows by copying. For example, 10 bytes already held plus 4 newly consumed gives a
            // 14-byte array with the new bytes at the end.
            byte[] holder = new byte[data.length + (index - initialStart)];

            ArrayUtil.copy(data, 0, holder, 0, data.length);
            ArrayUtil.copy(head, initialStart, holder, data.length, index - initialStart);

            this.data = holder;
        }
        this.finished = source.finished;

        return index;
    }
}
