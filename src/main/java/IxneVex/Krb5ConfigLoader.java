package IxneVex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Reads a krb5.conf (krb5.ini) file into a Krb5Config. The format: "[name]" starts a section;
 * in a section, "name = value" lines and "name = {" blocks closed by "}" (blocks nest, and the
 * "{" may stand alone on the next line); a value in double quotes may hold \" \\ \n \t escapes;
 * lines starting with # or ; are comments; "include FILE" and "includedir DIR" (the files of DIR
 * whose names are made of letters, digits, - and _, or end in ".conf") read other files into the
 * same sections. A trailing "*" (the "final" mark) after "]" or "}" is ignored.
 */
public class Krb5ConfigLoader
{
	private static final int MAX_INCLUDE_DEPTH = 8;

	private final Krb5Config config;

	public Krb5ConfigLoader(Krb5Config config)
	{
		this.config = config;
	}

	/** Reads the file; a malformed line throws an IOException naming the file and line. */
	public void load(String path) throws IOException
	{
		load(new File(path), 0);
	}

	private void load(File file, int depth) throws IOException
	{
		if (depth > MAX_INCLUDE_DEPTH)
		{
			throw new IOException("krb5 config " + file + ": includes nested too deep.");
		}

		String[] lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r\n|\r|\n");
		Krb5Section section = null;
		ArrayDeque<Krb5Section> blocks = new ArrayDeque<Krb5Section>();
		Krb5Section pendingParent = null;
		String pendingName = null;

		for (int i = 0; i < lines.length; i++)
		{
			String line = (i == 0 && lines[i].startsWith("\uFEFF") ? lines[i].substring(1) : lines[i]).trim();

			if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
			{
				continue;
			}

			if (pendingName != null)
			{
				// "name =" with nothing after it: a block when "{" follows, else an empty value
				if (line.equals("{"))
				{
					Krb5Section child = new Krb5Section(pendingName);
					pendingParent.add(child);
					blocks.push(child);
					pendingName = null;
					continue;
				}
				pendingParent.add(new Krb5Property(pendingName, ""));
				pendingName = null;
			}

			if (blocks.isEmpty() && (line.startsWith("include ") || line.startsWith("include\t")))
			{
				load(new File(line.substring("include".length()).trim()), depth + 1);
				continue;
			}

			if (blocks.isEmpty() && (line.startsWith("includedir ") || line.startsWith("includedir\t")))
			{
				includeDirectory(new File(line.substring("includedir".length()).trim()), depth);
				continue;
			}

			if (line.startsWith("["))
			{
				int end = line.indexOf(']');

				if (end < 0 || !blocks.isEmpty())
				{
					throw error(file, i, end < 0 ? "a section name without ]" : "a section inside a { } block");
				}

				section = config.openSection(line.substring(1, end).trim());
				continue;
			}

			if (line.startsWith("}"))
			{
				if (blocks.isEmpty())
				{
					throw error(file, i, "} without {");
				}

				blocks.pop();
				continue;
			}

			int eq = line.indexOf('=');

			if (section == null || eq <= 0)
			{
				throw error(file, i, section == null ? "a line before the first [section]" : "expected name = value");
			}

			String name = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			Krb5Section parent = blocks.isEmpty() ? section : blocks.peek();

			if (value.equals("{"))
			{
				Krb5Section child = new Krb5Section(name);
				parent.add(child);
				blocks.push(child);
			}
			else if (value.isEmpty())
			{
				pendingParent = parent;
				pendingName = name;
			}
			else
			{
				parent.add(new Krb5Property(name, unquote(value)));
			}
		}

		if (pendingName != null)
		{
			pendingParent.add(new Krb5Property(pendingName, ""));
		}

		if (!blocks.isEmpty())
		{
			throw error(file, lines.length - 1, "a { block without }");
		}
	}

	private void includeDirectory(File dir, int depth) throws IOException
	{
		String[] names = dir.list();

		if (names == null)
		{
			throw new IOException("krb5 config: cannot read the directory " + dir + ".");
		}

		Arrays.sort(names);

		for (String name : names)
		{
			File file = new File(dir, name);

			if (!name.startsWith(".") && (name.matches("[A-Za-z0-9_-]+") || name.endsWith(".conf")) && file.isFile())
			{
				load(file, depth + 1);
			}
		}
	}

	/** The text of a "quoted value" with its escapes undone; an unquoted value as it is. */
	private static String unquote(String value)
	{
		if (!value.startsWith("\""))
		{
			return value;
		}

		StringBuilder out = new StringBuilder();

		for (int i = 1; i < value.length(); i++)
		{
			char c = value.charAt(i);

			if (c == '"')
			{
				break;
			}

			if (c == '\\' && i + 1 < value.length())
			{
				c = value.charAt(++i);
				c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'b' ? '\b' : c;
			}

			out.append(c);
		}

		return out.toString();
	}

	private static IOException error(File file, int index, String what)
	{
		return new IOException("krb5 config " + file + ", line " + (index + 1) + ": " + what + ".");
	}
}
