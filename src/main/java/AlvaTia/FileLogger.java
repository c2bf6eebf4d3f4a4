/*
 * Writes log text and byte ranges both to a file on disk and to an optional LogSink. open() must
 * run first: it expands the base name into a directory, creates it, and claims a new file named
 * from the file-name pattern, stepping to numbered variants when the name is taken; only then does
 * logPath turn on file output. Each write appends to logPath plus a suffix, then forwards the same
 * bytes to the sink under the suffix upper-cased without its dot. Failures raise AuthException 701
 * unless ignoreErrors is set, in which case open() returns leaving logPath empty and file writes
 * stay off.
 */
package AlvaTia;

import java.io.File;
import java.io.FileOutputStream;

class FileLogger implements LogWriter
{
	/**
	 * Static, so every instance shares it and two loggers cannot claim the same numbered file at
	 * once.
	 */
	private static Object LOCK = new Object();

	private String logPath = "";
	private String logDir = "";
	private String baseName = "";
	private boolean enabled = false;
	private String fileNamePattern = "%Timestamp%";
	private boolean deleteOnStart = false;
	private LogSink writer = null;
	private boolean ignoreErrors = false;

	private static String lastPath = "";
	private static int instanceCount = 0;

	public static String timestamp()
	{
		return DateUtil.formatNow("yyyy-MM-dd-HH-mm-ss-SSS");
	}

	public FileLogger(LogSink writer)
	{
		this.writer = writer;
	}

	public void clearPath()
	{
		logPath = "";
	}

	public boolean hasPath()
	{
		return !logPath.equals("");
	}

	public boolean isBaseNameEmpty()
	{
		return baseName.length() == 0;
	}

	public boolean isIgnoreErrors()
	{
		return ignoreErrors;
	}

	public void setIgnoreErrors(boolean ignore)
	{
		ignoreErrors = ignore;
	}

	public String getPath()
	{
		return logPath;
	}

	public String getTarget()
	{
		// Once open() has set logPath this is the expanded directory; before that it is the raw
		// base name.
		if (hasPath())
			return logDir;
		else
			return baseName;
	}

	public String getBaseName()
	{
		return baseName;
	}

	public void setBaseName(String name)
	{
		baseName = name;
	}

	public String getFileNamePattern()
	{
		return fileNamePattern;
	}

	public void setFileNamePattern(String pattern)
	{
		fileNamePattern = pattern;
	}

	public boolean isDeleteOnStart()
	{
		return deleteOnStart;
	}

	public void setDeleteOnStart(boolean delete)
	{
		deleteOnStart = delete;
	}

	public void writeText(String suffix, String text) throws AuthException
	{
		if (text == null || text.length() == 0)
			return;

		byte[] bytes = StringUtils.toBytes(text);
		appendToFile(suffix, bytes, 0, bytes.length);
		// Text goes to the sink with leading and trailing line-break pairs trimmed, while the file
		// gets the bytes as they are.
		sendToWriter(suffix, bytes, 0, bytes.length, true);
	}

	public void writeBytes(String suffix, byte[] bytes) throws AuthException
	{
		writeRange(suffix, bytes, 0, bytes.length);
	}

	public void writeRange(String suffix, byte[] bytes, int offset, int length) throws AuthException
	{
		if (bytes == null || offset >= bytes.length || length <= 0)
			return;

		// Clamps the range to the array end, e.g. a 10-byte array with offset 4 and length 20
		// writes 6 bytes.
		length = Math.min(bytes.length - offset, length);
		if (length <= 0)
			return;

		appendToFile(suffix, bytes, offset, length);
		sendToWriter(suffix, bytes, offset, length, false);
	}

	public void open() throws AuthException
	{
		logDir = expandPattern(writer, baseName);

		String dir;
		dir = logDir;

		try
		{
			dir = new File(dir).getCanonicalPath();
			// Adds a trailing separator so the file name can be appended straight onto the
			// directory.
			if (!dir.endsWith(((char)File.separatorChar) + ""))
			{
				dir += File.separatorChar;
			}

			new File(dir).mkdirs();
		}
		catch (Exception e)
		{
            if (ignoreErrors)
                return;

            String msg = "Cannot create log directory \"" + dir + "\": " + StringUtils.errorMessage(e);
			throw new AuthException(701, msg);
		}

		String pattern = fileNamePattern;
		if (pattern == null || pattern.length() <= 0)
			pattern = "%Timestamp%";
		String path = dir + expandPattern(writer, pattern);

		synchronized(LOCK)
		{
			File file;

			file = new File(path + ".log");
			try
			{
				if (file.exists()|| !file.createNewFile())
				{
					// try numbered duplicates until a new file can be created
					boolean created = false;
					int i;
					// Tries path-2.log up to path-2000.log; the first name that does not exist and
					// can be created wins, and its number is kept in path.
					for (i = 2; i <= 2000; ++i)
					{
						file = new File(path + "-" + i + ".log");
						if (file.exists()|| !file.createNewFile())
							continue;
						created = true;
						break;
					}
					if (!created)
					{
						if (ignoreErrors)
							return;

						String msg = "Cannot create log file in directory \"" + dir
								+ "\": access denied or too many duplicate logs detected.";
						throw new AuthException(701, msg);
					}
					path = path + "-" + i;
				}
			}
			catch (Exception e)
			{
				if (ignoreErrors)
					return;

				String msg = "Cannot create log file in directory \"" + dir + "\": " + StringUtils.errorMessage(e);
				throw new AuthException(701, msg);
			}
		}

		// logPath has no extension; each write appends its own suffix such as ".log".
		logPath = path;
		if (deleteOnStart)
		{
			try
			{
				new File(logPath + ".log").delete();
			}
			catch (Exception ex)
			{
			}
		}
	}

	private String expandPattern(LogSink reader, String s)
	{
		// Strings shorter than two characters cannot hold a %name% pair and are returned
		// unchanged.
		if (s == null || s.length() <= 1)
			return s;

		StringBuffer buf = new StringBuffer();
		StringBuffer escBuf = new StringBuffer();
		boolean inEscape = false;

		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; ++i)
		{
			char c = chars[i];
			if (inEscape)
			{
				if (c == '%')
				{
					inEscape = false;
					String name = escBuf.toString();
					escBuf.setLength(0);

					if (name.equalsIgnoreCase("Timestamp"))
					{
						buf.append(timestamp());
					}
					else if (name.equalsIgnoreCase("Date"))
					{
						buf.append(DateUtil.formatNow("yyyy-MM-dd"));
					}
					else if (name.toLowerCase().startsWith("date:"))
					{
						buf.append(DateUtil.formatNow(name.substring(5)));
					}
					else
					{
						// A name the reader cannot resolve is written back with its leading
						// percent sign and scanning stays in escape mode, so "a%X%b" comes back as
						// "a%X%b" once the tail is flushed below.
						if (!reader.resolveVariable(buf, name))
						{
							buf.append('%' + name);
							inEscape = true;
						}
					}
				}
				else
				{
					escBuf.append(c);
				}
			}
			else
			{
				if (c == '%')
				{
					inEscape = true;
				}
				else
				{
					buf.append(c);
				}
			}
		}

		// Restores the percent sign of an unclosed escape, e.g. "ab%cd" gives "ab" here and then
		// "%", "cd" after.
		if (inEscape)
			buf.append('%');

		// append any incomplete escape ...
		if (escBuf.length() > 0)
			buf.append(escBuf.toString());

		return buf.toString();
	}

	private String toUpperExtension(String s)
	{
		// Turns ".log" into "LOG" and ".dat.log" into "DAT.LOG"; only one leading dot is removed.
		if (s.charAt(0) == '.')
			return s.substring(1).toUpperCase();
		else
			return s.toUpperCase();
	}

	private void appendToFile(String suffix, byte[] bytes, int offset, int length)
	{
		// Does nothing until open() has set a path.
		if (logPath.length() == 0)
			return;

		FileOutputStream os = null;

		try
		{
			// Opened in append mode and closed again on every call, so nothing stays open between
			// writes.
			os = new FileOutputStream(logPath + suffix, true);
			os.write(bytes, offset, length);
		}
		catch (Exception e)
		{
            if (ignoreErrors)
                return;

			String msg = "Unable to write log file " + logPath + ": " + StringUtils.errorMessage(e);
			throw new AuthException(701, msg);
		}
		finally
		{
			if (os != null)
				try
				{
					os.close();
				}
				catch (Exception ex1)
				{
				}
		}
	}

	private void sendToWriter(String suffix, byte[] bytes, int offset, int length, boolean trimLineBreaks)
	{
		if (writer == null)
		{
			return;
		}

		if (trimLineBreaks)
		{
			// Strips two-byte pairs matching the first two bytes of Defaults.CRLF from the front
			// first, then from the back, e.g. a pair, "abc", a pair becomes "abc"; a range holding
			// only pairs is dropped.
			while (length >= 2)
			{
				if (bytes[offset] == Defaults.CRLF[0] && bytes[offset+1] == Defaults.CRLF[1])
				{
					offset += 2;
					length -= 2;
				}
				else if (bytes[offset+length-2] == Defaults.CRLF[0] && bytes[offset+length-1] == Defaults.CRLF[1])
				{
					length -= 2;
				}
				else
					break;
			}

			if (length <= 0)
				return;
		}

		// A copy is made only when the range is part of the array; a whole array is passed as is.
		if (offset == 0 && length == bytes.length)
		{
			writer.write(toUpperExtension(suffix), bytes);
		}
		else
		{
			byte[] array = new byte[length];
			System.arraycopy(bytes, offset, array, 0, length);
			writer.write(toUpperExtension(suffix), array);
		}
	}

	// LogWriter interface

	@Override
	public void writeDataFile(String suffix, byte[] bytes, int offset, int length)
	{
		// Prefixes ".dat", so a suffix ".x" goes to the file logPath.dat.x.
		writeRange(".dat" + suffix, bytes, offset, length);
	}

	@Override
	public void writeFrom(String suffix, byte[] bytes, int offset, int length)
	{
		writeRange(suffix, bytes, offset, length);
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enable)
	{
		enabled = enable;
	}

	@Override
	public int getLevel()
	{
		// Reports level 3 while enabled and 1 otherwise.
		return enabled ? 3 : 1;
	}

	@Override
	public void log(int level, String message, String source)
	{
		if (enabled)
		{
			// Appends a line break unless the message already ends with a newline.
			if (!message.endsWith("\n"))
				message += "\r\n";
			writeBytes(".log", StringUtils.toLineBytes(message));
		}
	}
}
