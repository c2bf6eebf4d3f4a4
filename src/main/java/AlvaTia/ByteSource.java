package AlvaTia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Implements reading a byte array from a source, either a file, the specified
 * stream or the memory.  The flexibility of the bson parser to supports reading from
 * the multiple sources requires implementing the functions called by the parser
 * on each call.
 */
class ByteSource {
    /**
     * The file which we're reading from or null if the source is something else.
     */
    private RandomAccessFile file = null;

    /**
     * The stream from which we're reading or null if the source is something else.
     */
    private InputStream stream = null;

    /**
     * The buffer which contains the data which we're reading from or
     * nulls if the source is something else.
     */
    private byte[] buffer = null;

    /**
     * Current position in the buffer that contains the data which we
     * are reading from.
     */
    private int position = 0;

    /**
     * Current position in the stream in which we are reading from, used
     * only when we use the stream as a source, otherwise not used;
     */
    private long streamPosition = 0;

    /**
     * Cached length of the stream we are reading, set by
     * <code>cacheLength</code>.
     * Otherwise it is -1 to show we haven't set this value.
     */
    private long streamLength = -1;

    /**
     * Creates a new byte source from the specified file.
     * @param fileName The name of the file.
     * @param mode The mode e.g. "r", "rw".
     * @throws java.io.IOException If problems occur while reading the file.
     */
    public ByteSource(String fileName, String mode) throws IOException {
        this.file = new RandomAccessFile(fileName, mode);
    }

    /**
     * Creates a new byte source from the specified file.
     * @param inputFile The input file.
     * @param mode The mode e.g. "r", "rw".
     * @throws java.io.IOException If problems occur while reading the file.
     */
    public ByteSource(File inputFile, String mode) throws IOException {
        this.file = new RandomAccessFile(inputFile, mode);
    }

    /**
     * Creates a new byte source from the byte array.
     * @param buffer The buffer containing the data which will be parsed.
     * @throws java.io.IOException If problems occur while reading the buffer.
     */
    public ByteSource(byte[] buffer) throws IOException {
        this.buffer = NameUtil.copyOf(buffer);
    }

    /**
     * Creates a new byte source from the stream.
     * @param inputStream The input stream which is read.
     * @throws java.io.IOException If problems occur while reading the buffer.
     */
    public ByteSource(InputStream inputStream) throws IOException {
        this.stream = inputStream;
        if (this.stream != null && this.stream.markSupported()) {
            this.stream.mark(Integer.MAX_VALUE);
        }
    }

    /**
     * Returns true if this byte source is file backed.
     * @return A value indicating the file was set.
     */
    public boolean isFileBacked() {
        return (this.file != null);
    }

    /**
     * Reads a byte from the source.
     * @return The value of the read byte.
     * @throws IOException If problems occur while reading the source.
     */
    public int read() throws IOException {
        int result;

        if (this.file != null) {
            result = this.file.read();
        } else if (this.stream != null) {
            result = this.stream.read();

            // if we've read an actual value, advance the stream position pointer
            if (result > -1) {
                this.streamPosition += 1;
            }
        } else {
            if (this.position >= this.buffer.length) {
                return -1;
            }

            return (int) this.buffer[this.position++] & 0xff;
        }

        return result;
    }

    /**
     * Reads len bytes from this source and stores the data in
     * buffer, starting at off.
     * @param fileBuffer The buffer.
     * @param off The offset.
     * @param len The length.
     * @return The number of bytes read or -1 if the end of the file is reached.
     * @throws IOException If problems occur while reading the source.
     */
    public int read(byte[] fileBuffer, int off, int len) throws IOException {
        int result;

        if (this.file != null) {
            result = this.file.read(fileBuffer, off, len);
        } else {
            if (this.stream != null) {
                result = this.stream.read(fileBuffer, off, len);

                // if we've read an actual value, advance the stream position pointer
                if (result > 0) {
                    this.streamPosition += result;
                }
            } else {
                if (this.position >= this.buffer.length) {
                    return -1;
                }

                // check how much space is left in our buffer
                if (len > (this.buffer.length - this.position)) {
                    len = this.buffer.length - this.position;
                }

                System.arraycopy(this.buffer, this.position, fileBuffer, off, len);

                this.position += len;

                result = len;
            }
        }

        return result;
    }

    /**
     * Reads len bytes from this source and stores the data in
     * buffer, starting at off.
     * @param fileBuffer The buffer.
     * @return The number of bytes read.
     * @throws IOException If problems occur while reading the source.
     */
    public int read(byte[] fileBuffer) throws IOException {
        return this.read(fileBuffer, 0, fileBuffer.length);
    }

    /**
     * Returns the number of bytes left to read from the source.
     * @return The length less the current position.
     * @throws IOException If problems occur while reading the source.
     */
    public int available() throws IOException {
        return (int) Math.min(Integer.MAX_VALUE, this.length() - this.getPosition());
    }

    /**
     * Returns the location of the file pointer. That is, the
     * offset, measured in bytes from the beginning of the file, at
     * which the next write or read occurs.
     * @return The current file pointer location.
     * @throws IOException If problems occur while seeking a position.
     */
    public long getPosition() throws IOException {
        if (this.file != null) {
            return this.file.getFilePointer();
        } else if (this.stream != null) {
            return this.streamPosition;
        } else {
            return this.position;
        }
    }

    /**
     * Sets the file-pointer offset, measured from the beginning of
     * this file, at which the next read or write occurs.
     * @param pos The offset position, measured in bytes from the beginning of the file, at which to set the file pointer.
     * @throws IOException If problems occur while writing the source.
     */
    public void seek(long pos) throws IOException {
        if (this.file != null) {
            this.file.seek(pos);
        } else if (this.stream != null) {
            if (this.stream.markSupported() == true) {
                this.stream.reset();
            } else if (this.stream.skip(-this.streamPosition) != -this.streamPosition) {
                throw new AuthException(130, "The specified stream does not support seeking.");
            }

            this.stream.skip(pos);
            this.streamPosition = pos;
        } else {
            if (pos < 0 || pos > this.buffer.length) {
                throw new IOException("Array index out of bounds.");
            }

            this.position = (int) pos;
        }
    }

    /**
     * Returns the length of this file.
     * @return The length of this file, measured in bytes.
     * @throws IOException If problems occur while returning the length.
     */
    public long length() throws IOException {
        if (this.file != null) {
            return this.file.length();
        } else if (this.stream != null) {
            if (this.streamLength > 0) {
                return this.streamLength;
            } else {
                return this.streamPosition + this.stream.available();
            }
        } else {
            return this.buffer.length;
        }
    }

    /**
     * Caches length value of the wrapped stream if no method is supported by
     * underlying stream to detect, does nothing if the source is not a stream.
     * @throws java.io.IOException If error occurs during determining. 
     */
    public void cacheLength() throws IOException {
        if (this.stream == null) {
            return;
        }

        long length = this.streamPosition;
        while (stream.available() > 0) {
            long skipped = this.stream.skip(stream.available());

            if (skipped <= 0) {
                break;
            }

            length += skipped;
        }

        this.streamLength = length;

        if (this.stream.markSupported()) {
            this.stream.reset();
            this.stream.skip(this.streamPosition);
        } else {
            this.stream.skip(this.streamPosition - length);
        }
    }

    /**
     * Closes this source, releasing all system resources
     * associated with the source, such as file locks. Note that the
     * existence of a <code>ByteSource</code> object does not prevent its
     * being garbage collected.
     * @throws IOException If problems occur while closing the source.
     */
    public void close() throws IOException {
        if (this.file != null) {
            this.file.close();
        }
    }

    /**
     * Reads a byte of data from the source. For a buffer source an
     * <code>IOException</code> is thrown when the end of the input has been reached.
     * @return The next byte of data from the source.
     * @throws IOException If problems occur while reading the source.
     */
    public byte readByte() throws IOException {
        byte result;
        int temp;

        if (this.file != null) {
            result = this.file.readByte();
        } else if (this.stream != null) {
            temp = this.stream.read();

            // if we've read an actual value, advance the stream position pointer
            if (temp > -1) {
                this.streamPosition += 1;
            }

            result = (byte) temp;
        } else {
            if (this.position == this.buffer.length) {
                throw new IOException("End of input reached.");
            }
            result = this.buffer[this.position++];
        }

        return result;
    }
}
