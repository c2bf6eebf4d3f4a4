/*
 * Compresses data in two ways. compressChunk compresses one buffer immediately and returns the
 * bytes. compressToSink and compressToStream only accumulate input and record a destination, and
 * finish then compresses everything at once. The finishing compressor is built with this stage as
 * its listener, and onChunk forwards chunk data to whichever destinations were recorded; finish
 * then clears them and re-arms the header skip for the next round.
 */
package AlvaTia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

final class CompressionStage implements DataCompressor, CodecEventListener {
    private Compressor compressor;

    private Compressor flusher;

    /**
     * Reused across compressChunk calls and reset before each one, so every returned array holds
     * only that call's output.
     */
    private ByteArrayOutputStream compressedOut;

    private ByteArrayOutputStream pendingIn;

    /**
     * Both destinations stay set until finish, so calling both compressToSink and compressToStream
     * in one round sends output to each.
     */
    private QueryResult bufferSink;

    private AbstractDataWriter streamSink;

    private boolean headerPending = true;
    @Override
    public byte[] compressChunk(byte[] data, int off, int len) {
        if (this.compressor == null) {
            this.compressor = new Compressor(this);
            this.compressor.setConfig("CloseStreamAfterCompress=false");
            this.compressor.setConfig("WriteToProgressEvent=false");
        }
        if (this.compressedOut == null) {
            this.compressedOut = new ByteArrayOutputStream();
        } else {
            this.compressedOut.reset();
        }
        this.compressor.setInput(data, off, len);
        this.compressor.setOutputStream(this.compressedOut);
        this.compressor.compress();
        return this.compressedOut.toByteArray();
    }
    @Override
    public void compressToSink(byte[] data, int off, int len, QueryResult sink) {
        this.bufferSink = sink;
        this.appendInput(data, off, len);
    }
    @Override
    public void compressToStream(byte[] data, int off, int len, AbstractDataWriter sink) {
        this.streamSink = sink;
        this.appendInput(data, off, len);
    }

    private void appendInput(byte[] data, int off, int len) {
        if (this.pendingIn == null) {
            this.pendingIn = new ByteArrayOutputStream();
        }
        this.pendingIn.write(data, off, len);
    }

    @Override
    public void finish() {
        if (this.flusher == null) {
            this.flusher = new Compressor(this);
            this.flusher.setConfig("WriteToProgressEvent=true");
        }
        // Needs at least one compressToSink or compressToStream call first, since pendingIn is
        // created only there.
        ByteArrayInputStream in = new ByteArrayInputStream(this.pendingIn.toByteArray());
        this.flusher.setInputStream(in);
        this.flusher.compress();
        // The compressor and the buffered input are reset after each flush, so the next round
        // starts empty.
        this.flusher.reset();
        this.pendingIn.reset();
        this.headerPending = true;
        this.bufferSink = null;
        this.streamSink = null;
    }
    @Override
    public void onBlockStart(int blockType, boolean[] clean) {
    }
    @Override
    public void onBlockEnd(int blockType) {
    }
    @Override
    public void onEntry(String bindName, int tdsType, int maxLen, String collation, boolean[] flags) {
    }
    @Override
    public void onNames(String[] names, boolean[] clean) {
    }
    @Override
    public void onChunk(byte[] data, String params, long expression, int offset) {
        if (data == null)
            return;
        // The first chunk after a reset carries a 5-byte header that is skipped.
        int off = 0;
        if (this.headerPending) {
            off = 5;
            this.headerPending = false;
        }
        try {
            if (this.streamSink != null)
                this.streamSink.write(data, off, data.length - off);
            if (this.bufferSink != null)
                this.bufferSink.write(data, off, data.length - off);
        } catch (Exception e) {
            // Any write failure is wrapped with ErrorMessages and rethrown through ErrorFactory2.
            throw ErrorFactory2.errorWithCause(ErrorMessages.newErrorWithCause(e, "decompress"));
        }
    }
}
