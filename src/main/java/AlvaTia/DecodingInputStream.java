package AlvaTia;

import java.io.IOException;
import java.io.InputStream;

public class DecodingInputStream extends InputStream implements CountingStream
{
	protected boolean closed;
	protected DecoderBuffer buffer;
	protected byte[] chunk;
	protected int count;
	protected long position = 0;
	protected ChecksumAlgorithm checksum = null;
	int expectedCrc = 0;
	private byte[] singleByteBuffer = new byte[1];
	protected boolean closeUnderlying = false;
	
	public void setCloseUnderlying(boolean value)
	{
		closeUnderlying = value;
	}

	/** The underlying input stream where data is pulled from. */
	protected InputStream underlying;

	/**
	 * Indicates if length of 0 should be returned
	 * if reading a chunk from the underlying stream yields no data
	 * (otherwise reading continues).
	 */
	private boolean returnZeroOnEmpty = false;

	/** When set, a chunk read that yields no data reports 0 instead of ending the decoder. */
	private boolean endOfStream = false;

	public DecodingInputStream(InputStream underlying)
	{
		this.underlying = underlying;
		buffer = new DecoderBuffer();
		count = 0;
		chunk = new byte[4096];
		closed = false;
	}

	public DecodingInputStream(InputStream underlying, DecoderBuffer buffer, int chunkSize)
	{
		this.underlying = underlying;
		this.buffer = buffer;
		this.count = 0;
		this.chunk = new byte[chunkSize];
		expectedCrc = 0;
		closed = false;
	}

	public DecodingInputStream(InputStream underlying, DecoderBuffer buffer, int chunkSize, int crc, boolean checkCrc)
	{
		this.underlying = underlying;
		this.buffer = buffer;
		this.count = 0;
		this.chunk = new byte[chunkSize];
		if (checkCrc)
		{
			this.checksum = new Crc32Algorithm();
			expectedCrc = crc;
		}
		closed = false;
	}

	/** Returns <tt>true</tt> if the stream has been closed. */
	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * Returns 0 when the decoder has ended, otherwise 1.
	 *
	 * @throws IOException
	 * 		if the stream is closed.
	 */
	public int available() throws IOException
	{
		if (closed)
			throw new IOException("Input stream was already closed.");

		if (buffer.isEnded())
			return 0;
		else
			return 1;
	}

	public void close() throws IOException
	{
		if (closed)
			return;

		try
		{
			if (expectedCrc != 0 && checksum != null &&
					expectedCrc != checksum.getValue())
					throw new AuthException(127, "The CRC checksum is incorrect.");
			if (buffer.isEnded())
				onClose();
		}
		finally
		{
			closed = true;
			if (closeUnderlying)
				underlying.close();
		}
	}
	
	/**
	 * Enables the end-of-stream flag; the argument is ignored.
	 */
	public void setEndOfStream(boolean endOfStream)
	{
		this.endOfStream = true;
	}

	/**
	 * Reads the next chunk from the underlying input stream and passes it to the decoder.
	 *
	 * @return
	 * 		the number of bytes read, or 0 when no data was read and the end-of-stream flag is set.
	 * @throws IOException
	 */
	protected int readChunk() throws IOException
	{
		count = underlying.read(chunk, 0, chunk.length);
		if (count > 0)
			position += count;
		if (endOfStream && count <= 0)
		{
			return 0;
		}
		if (count < 0)
			buffer.endInput();
		else if (count > -1)
			buffer.write(chunk, 0, count);
		return count;
	}

	/**
	 * Reads a single byte of data from the decoded uninterrupted sequence of bytes. This may block
	 * until input data is available, the end of the stream is detected, or an exception is thrown.
	 *
	 * @return
	 * 		the read byte.
	 * @throws IOException
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException
	{
		if (read(singleByteBuffer, 0, 1) > 0)
			return (singleByteBuffer[0] & 0xff);
		else
			return -1;
	}

	/**
	 * Reads up to len bytes of data from the pipe into an array of bytes.
	 *
	 * @param b
	 * 		the buffer into which the data is read.
	 * @param off
	 * 		the start offset of the data.
	 * @param len
	 * 		the maximum number of bytes read.
	 * @return
	 * 		the total number of bytes read into the buffer, or <code>-1</code> if
	 * 		there is no more data because the end of the stream has been reached.
	 * @throws IOException
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (closed)
			throw new IOException("Input stream was already closed.");

		if (off < 0 || off + len > b.length)
			throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
		while (true)
		{
			int result = buffer.read(b, off, len);
			if (checksum != null)
				checksum.update(b, off, result);
			if (result > 0)
				return result;
			if (buffer.isEnded())
				return -1;
			if (!buffer.needsInput())
				throw new AuthException(199,
						"Internal error.");
			try
			{
				int isClosed = readChunk();
				if (isClosed == 0 && returnZeroOnEmpty)
					return 0;
			}
			catch (AuthException oe)
			{
				// If we read at least one byte before an exception, return it; otherwise throw it.
				if (result > 0)
					return result;
				throw oe;
			}
		}
	}

	/**
	 * Reads up to n bytes of data from the pipe.
	 *
	 * @param n
	 * @return
	 * @throws IOException
	 */
	public long skip(long n) throws IOException
	{
		byte[] tmp = new byte[1000];
		int read;
		long totalBytesToRead = n;
		while (n > 0
				&& (read = read(tmp, 0,
				(int)(n > tmp.length ? tmp.length : n))) > 0)
		{
			n = n - read;
			if (n == 0)
				return totalBytesToRead;
		}
		return totalBytesToRead - n;
	}

	/**
	 * How much has been read from the underlying stream.
	 */
	@Override
	public long getBytesRead()
	{
		return position;
	}
	
	
	/** If set to true, zero is returned when a chunk read from the underlying input stream yields no data. */
	public void setReturnZeroOnEmpty(boolean returnZeroOnEmpty)
	{
		this.returnZeroOnEmpty = returnZeroOnEmpty;
	}

	/**
	 * Reads four bytes as a 32-bit signed little endian integer.
	 *
	 * @return
	 * @throws IOException
	 */
	protected int readLength() throws IOException
	{
		byte[] tmp = new byte[4];
		int i, bytesRead;
		for (i = 0; i < tmp.length; i++)
		{
			bytesRead = underlying.read();
			position++;
			if (bytesRead == -1)
				throw new IOException("Could not read from underlying input stream.");
			tmp[i] = (byte)bytesRead;
		}
		return decodeLittleEndian(tmp, 0, tmp.length);
	}

	/**
	 * Decodes the given bytes as a little-endian integer and returns it.
	 */
	protected int decodeLittleEndian(byte[] bytes, int offset, int length) throws IOException
	{
		int value = 0;
		for (int i = length - 1; i >= 0; i--)
		{
			value <<= 8;
			value += (bytes[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * Called on close when the decoder has ended. Subclasses may override this.
	 *
	 * @throws IOException
	 */
	protected void onClose() throws IOException
	{
	}
	
	protected void readHeader() throws IOException
	{
		int header = underlying.read();
		if (header == -1)
			throw new AuthException(102, "The header is invalid.");
		position++;
	}
	
	protected byte[] readFooter(int footerSize) throws AuthException
	{
		byte[] footer = new byte[footerSize];
		byte[] footerBytesLeft = buffer.takeRemaining(footerSize);
		System.arraycopy(footerBytesLeft, 0, footer, 0, footerBytesLeft.length);
		if (footerBytesLeft.length < footerSize)
		{
			try
			{
				for (int i = footerBytesLeft.length; i < footerSize; i++)
				{
					int bytesRead = underlying.read();
					position++;
					if (bytesRead == -1)
					{
						throw new AuthException(127, "The footer is truncated or absent.");
					}
					footer[i] = (byte)bytesRead;
				}
			}
			catch (IOException ioe)
			{
				throw new AuthException(127, "The footer is truncated or absent.");
			}
		}
		return footer;
	}
}
