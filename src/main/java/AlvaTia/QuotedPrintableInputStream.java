package AlvaTia;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Provides a stream that encodes the data read from a source stream into MIME Quoted-Printable form.
 * </p>
 */
public class QuotedPrintableInputStream extends InputStream
{

	private byte[] buffer;

	private int readPos;

	private int available;

	private int pushedBack;

	private byte[] lineBuffer;

	private int lineLength;

	private InputStream source;

	private static final byte[] hexDigits = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70 };

	/**
	 * Constructor.
	 * 
	 * @param src Source input stream
	 */
	public QuotedPrintableInputStream(InputStream src)
	{
		this.buffer = new byte[16384];
		this.readPos = 0;
		this.available = 0;
		this.pushedBack = -1;
		this.lineBuffer = new byte[128];
		this.lineLength = 0;

		this.source = null;

		this.source = src;
	}

	/*--(InputStream methods)----------------------------------------------------------------------------------------*/
	/**
	 * Override of InputStream.read(). Reads a block of bytes to fill the given buffer.
	 * 
	 * @param dest Destination buffer
	 * @param off Offset in buffer
	 * @param len Requested number of bytes
	 * @return Number of bytes transferred, or -1 if EOF
	 */
	@Override
	public int read(byte[] dest, int off, int len) throws IOException
	{
		if (this.available == 0)
		{
			this.readPos = 0;
			fillBuffer();
			if (this.available == 0)
				return -1;
		}
		int amt = this.available > len ? len : this.available;
		System.arraycopy(this.buffer, this.readPos, dest, off, amt);
		this.readPos += amt;
		this.available -= amt;

		return amt;
	}

	/**
	 * Override of {@link java.io.InputStream#read(byte[])}. Reads a block of bytes to fill the given buffer.
	 * 
	 * @param p0 Destination buffer
	 * @return Number of bytes transferred, or -1 if EOF
	 */
	@Override
	public int read(byte[] p0) throws IOException
	{
		return read(p0, 0, p0.length);
	}

	/**
	 * Override of InputStream.read() Reads a single byte and returns it in the lower 8 bits of an <code>int</code>.
	 * 
	 * @return The byte value, or -1 if EOF reached
	 */
	@Override
	public int read() throws IOException
	{
		if (this.available == 0)
		{
			this.readPos = 0;
			fillBuffer();
			if (this.available == 0)
				return -1;
		}
		--this.available;
		return this.buffer[(this.readPos++)] & 0xFF;
	}

	/**
	 * Override of InputStream.close() Closes the source stream.
	 */
	@Override
	public void close() throws IOException
	{
		this.source.close();
	}

	/**
	 * Flushes the current buffered line and ensures that it is no longer than 76 bytes (75 plus soft break '=' if
	 * necessary)
	 * 
	 * @exception IOException if an I/O error occurs
	 */
	private void flushLine() throws IOException
	{
		if (this.lineLength > 76)
		{
			// break before an escape sequence near the end of the line so it is not split
			int i = 75;
			for (int j = 73; j < this.lineLength - 2; ++j)
			{
				if (this.lineBuffer[j] == '=')
				{
					i = j;
					break;
				}
			}
			System.arraycopy(this.lineBuffer, 0, this.buffer, this.available, i);
			this.available += i;
			this.lineLength -= i;
			this.buffer[(this.available++)] = 61;
			System.arraycopy(this.lineBuffer, i, this.lineBuffer, 0, this.lineLength);
		}
		else if (this.lineLength > 0)
		{
			System.arraycopy(this.lineBuffer, 0, this.buffer, this.available, this.lineLength);
			this.available += this.lineLength;
			this.lineLength = 0;
			byte b = this.buffer[(this.available - 1)];
			// trailing space or tab must be encoded
			if ((b == 32) || (b == 9))
			{
				this.buffer[(this.available - 1)] = 61;
				this.buffer[(this.available++)] = hexDigits[(b >> 4 & 0xF)];
				this.buffer[(this.available++)] = hexDigits[(b & 0xF)];
			}

		}

		this.buffer[(this.available++)] = 13;
		this.buffer[(this.available++)] = 10;
	}

	/**
	 * Main encoding loop: read characters from the source stream and append them to the output buffer
	 * 
	 * @exception IOException if an I/O error occurs
	 */
	private void fillBuffer() throws IOException
	{
		int data = -1;
		int i = -1;

		if (this.pushedBack == -1)
			data = this.source.read();
		else
		{
			data = this.pushedBack;
			this.pushedBack = -1;
		}

		while (data != -1)
		{
			if ((data == 13) && (//CR
			(i = this.source.read()) == 10))
			{ //LF
				flushLine();
				i = -1;
				data = this.source.read();
				if (this.available > 16284)
				{
					this.pushedBack = data;
					break;
				}

			}
			else
			{
				if (((data >= 32) && (data <= 60)) || ((data >= 62) && (data <= 126)) || (data == 9)) //TAB
				{
					this.lineBuffer[(this.lineLength++)] = (byte) data;
					if (this.lineLength > 76)
						flushLine();
				}
				else
				{
					this.lineBuffer[(this.lineLength++)] = 61;
					this.lineBuffer[(this.lineLength++)] = hexDigits[(data >> 4 & 0xF)];
					this.lineBuffer[(this.lineLength++)] = hexDigits[(data & 0xF)];
					if (this.lineLength > 76)
						flushLine();
				}

				if (i == -1)
					data = this.source.read();
				else
				{
					data = i;
					i = -1;
				}
				if (this.available <= 16284)
					continue;
				this.pushedBack = data;
				break;
			}
		}
		if ((this.pushedBack == -1) && (this.lineLength > 0))
		{
			System.arraycopy(this.lineBuffer, 0, this.buffer, this.available, this.lineLength);
			this.available += this.lineLength;
			this.lineLength = 0;
		}
	}

}
