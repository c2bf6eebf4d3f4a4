/*
 * Read-only java.sql.Clob backed by a char array that is held as given, so later changes to that
 * array show through. Positions follow the JDBC 1-based convention, and checkRange validates them
 * before they are shifted to 0-based array offsets. Every method that would modify or search the
 * content throws a driver exception instead.
 */
package AlvaTia;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

class CharArrayClob implements Clob {
	private char[] chars;

	public CharArrayClob(char[] chars) {
		this.chars = chars;
	}

	@Override
	public long length() throws SQLException	{
		return this.chars.length;
	}

	@Override
	public String getSubString(long pos, int length) throws SQLException {
		checkRange(pos, length);
		return new String(this.chars, (int)pos - 1, length);
	}

	@Override
	public Reader getCharacterStream() throws SQLException {
		return new CharArrayReader(this.chars);
	}

	@Override
	public InputStream getAsciiStream() throws SQLException	{
		// Returns null rather than throwing when the ASCII conversion fails.
		String s = new String(this.chars);
		try {
			return new ByteArrayInputStream(StringUtils.toAsciiBytes(s));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public long position(String pattern, long start) throws SQLException {
		throw ConnectionHelper.createException("position() is not supported.");
	}

	@Override
	public long position(Clob searchstr, long start) throws SQLException	{
		throw ConnectionHelper.createException("position() is not supported.");
	}

	@Override
	public int setString(long pos, String str)  throws SQLException {
		throw ConnectionHelper.createException("setString() is not supported.");
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		throw ConnectionHelper.createException("setString() is not supported.");
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw ConnectionHelper.createException("setAsciiStream() is not supported.");
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
		throw ConnectionHelper.createException("setCharacterStream() is not supported.");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw ConnectionHelper.createException("truncate() is not supported.");
	}

	@Override
	public void free() throws SQLException {		
	}

	@Override
	public Reader getCharacterStream(long pos, long len) throws SQLException {
		checkRange(pos, len);
		return new CharArrayReader(this.chars, (int)pos - 1, (int)len);
	}

	/**
	 * Checks a 1-based pos and a len against the array. pos may run from 1 to length+1, and the
	 * top value allows an empty range at the end. pos-1+len must not pass the length. Example with
	 * 5 chars: pos 2 with len 4 passes (1+4=5), but len 5 fails (6>5).
	 */
	private void checkRange(long pos, long len) throws SQLException {
		int i = (int) pos - 1;
		if (i < 0 || i > chars.length) {
			throw ConnectionHelper.createException(Messages.format("{0} out of range: The '{1}' must be between {2} and {3}.", "Index", "pos", 1, length()));
		} else if (i + len > chars.length) {
			throw ConnectionHelper.createException(Messages.format("{0} out of range: The '{1}' must be less than {2}.", "Length", "length", chars.length));
		}
	}
}
