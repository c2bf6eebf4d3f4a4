/*
 * Input stream that passes the bytes of a wrapped stream through a CipherEngine set to CBC mode,
 * PKCS7 padding and the IncludeIV=true option. fillBuffer reads data in blocks of up to 8192
 * bytes, and transformBuffer processes each block as one unit. The result is handed out from
 * outBuffer, with outPos tracking how much of it has been returned. finished records that the
 * source is exhausted, so the next transform is flagged as the last.
 */
package AlvaTia;

import java.io.IOException;
import java.io.InputStream;

class CbcCipherStream extends BaseInputStream {
    private InputStream stream;
    protected CipherEngine cipher;
    private byte[] inBuffer;
    private byte[] outBuffer;
    private int inLength;
    private int outPos;
    private boolean finished;

    public CbcCipherStream(InputStream stream, byte[] key) {
        this.stream = stream;
        this.cipher = new CipherEngine();
        this.cipher.setMode("CBC");
        this.cipher.setPadding("PKCS7");
        this.cipher.setKey(key);
        this.cipher.setOptions("IncludeIV=true");
        this.inBuffer = new byte[8192];
    }

    private void fillBuffer() throws IOException {
        int readCount = 0;
        this.inLength = 0;
        // Keeps reading until the buffer is full or the source returns 0 or -1, because one read
        // may return fewer bytes than asked.
        while (this.inLength < this.inBuffer.length && (readCount = this.stream.read(this.inBuffer, this.inLength,
                this.inBuffer.length - this.inLength)) > 0) {
            this.inLength += readCount;
        }
        // finished is set only when the last read reached the end; a buffer that fills exactly
        // leaves it false, so another, possibly empty, block is transformed on the next fill.
        if (readCount <= 0) {
            this.finished = true;
        }
    }

    private void transformBuffer() {
        // A short final block is copied so that the cipher sees exactly inLength bytes and not
        // stale data at the end of the buffer.
        if (this.inLength < this.inBuffer.length) {
            byte[] calcBuffer = new byte[this.inLength];
            System.arraycopy(this.inBuffer, 0, calcBuffer, 0, this.inLength);
            this.outBuffer = this.cipher.process(calcBuffer, this.finished);
        } else {
            this.outBuffer = this.cipher.process(this.inBuffer, this.finished);
        }
        this.outPos = 0;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        if (read(b) == -1) {
            return -1;
        }
        // Masks the byte to 0..255 so that a data byte of 0xFF is not taken as end of stream.
        return b[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (count == 0) {
            return 0;
        }
        // Reports end of stream only once the source is exhausted and all transformed output has
        // been handed out.
        if (this.finished && this.outPos == this.outBuffer.length) {
            return -1;
        }
        int totalRead = 0;
        // Output left over from an earlier call is returned first.
        if (this.outBuffer != null && this.outPos < this.outBuffer.length) {
            totalRead = Math.min(this.outBuffer.length - this.outPos, count - 0);
            System.arraycopy(this.outBuffer, this.outPos, buffer, offset, totalRead);
            this.outPos += totalRead;
        }
        while (totalRead < count && !this.finished) {
            fillBuffer();
            transformBuffer();
            // Only what fits in the caller's buffer is copied; outPos keeps the position of the
            // rest for the next call.
            int readlen = Math.min(this.outBuffer.length, count - totalRead);
            System.arraycopy(this.outBuffer, 0, buffer, offset + totalRead, readlen);
            this.outPos += readlen;
            totalRead += readlen;
        }
        return totalRead;
    }

    @Override
    public void close() throws IOException {
        this.stream.close();
        super.close();
    }
}
