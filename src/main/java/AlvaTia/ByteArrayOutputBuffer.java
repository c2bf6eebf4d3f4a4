/*
 * Collects written bytes in memory. Writes append to an internal ByteArrayOutputStream, and
 * takeBytes returns a copy of everything written so far without clearing it. The buffer is emptied
 * only by reset.
 */
package AlvaTia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteArrayOutputBuffer extends ByteOrderWriter {
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public ByteArrayOutputBuffer(){
        super();
    }

    @Override
    public void writeBytes(byte[] src, int startAt, int len) throws IOException {
        try{
            buffer.write(src,startAt,len);
        }catch (Exception e){
            // Any failure from the stream is passed to the inherited throwWriteError instead of
            // escaping directly.
            throwWriteError(e);
        }
    }

    public int size() throws IOException {
        return buffer.size();
    }

    @Override
    public byte[] takeBytes() throws IOException {
        return buffer.toByteArray();
    }

    public void reset() throws IOException {
        buffer.reset();
    }
}
