package AlvaTia;

import java.io.ByteArrayOutputStream;

/**
 * Reply buffer filled by the connection's reader thread and drained by the thread that sent the
 * request. head is the reply length, tail the number of bytes handed to the consumer.
 */
class SharedChunkBuffer extends ChunkBuffer {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] data = new byte[0];
    private int readPos = 0;
    // set when the last wait ended because the server did not answer within timeoutMillis
    boolean timedOut;

    SharedChunkBuffer(ChunkContext ctx) {
        super(ctx);
        this.head = -1;
    }

    @Override
    public void setHead(int anIndex) {
        synchronized (this.lock) {
            super.setHead(anIndex);
            notifyWaiters(this.lock);
        }
    }

    // producer side: the reply router appends received bytes
    @Override
    public int readChunk(byte[] buffer, int offset, int length) {
        synchronized (this.lock) {
            this.pending.write(buffer, offset, length);
            notifyWaiters(this.lock);
        }
        return length;
    }

    // consumer side: copies up to dst.length bytes, -1 once the whole reply was read
    @Override
    public int writeChunk(byte[] dst) {
        synchronized (this.lock) {
            if (!awaitData()) {
                return -1;
            }
            int count = Math.min(dst.length, this.data.length - this.readPos);
            System.arraycopy(this.data, this.readPos, dst, 0, count);
            this.readPos += count;
            this.tail += count;
            return count;
        }
    }

    // consumer side: reads exactly data.length bytes unless the reply ends or the wait times out
    @Override
    public void fill(byte[] dst) {
        int filled = 0;
        synchronized (this.lock) {
            while (filled < dst.length && awaitData()) {
                int count = Math.min(dst.length - filled, this.data.length - this.readPos);
                System.arraycopy(this.data, this.readPos, dst, filled, count);
                this.readPos += count;
                this.tail += count;
                filled += count;
            }
            this.mark = filled;
        }
    }

    // waits until unread bytes exist; false at the end of the reply, on timeout or when the connection closed
    private boolean awaitData() {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            if (this.readPos < this.data.length) {
                return true;
            }
            if (this.pending.size() > 0) {
                this.data = this.pending.toByteArray();
                this.pending.reset();
                this.readPos = 0;
                continue;
            }
            if (this.head >= 0 && this.tail >= this.head) {
                return false;
            }
            long wait = deadline - System.currentTimeMillis();
            if (wait <= 0 || (this.context != null && !this.context.isOpen())) {
                this.timedOut = wait <= 0;
                return false;
            }
            waitOn(this.lock, (int) Math.min(wait, 100));
        }
    }
}
