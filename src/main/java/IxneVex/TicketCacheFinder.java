package IxneVex;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Finds, in a collection of Kerberos credential caches, the cache whose default principal is the
 * user of a realm. The collection is a directory, given as a path or as "DIR:path" (a directory
 * collection, where the file "primary" names the cache to try first), or one cache of such a
 * collection, "DIR::path". Caches are read as credential-cache files of format version 3 or 4
 * (big-endian: version, the version 4 header, then the default principal); other files are
 * skipped.
 */
class TicketCacheFinder
{
	private static final int MAX_FIELD_LENGTH = 65536;

	/**
	 * The path of the first cache whose principal is in realm (without regard to case; any realm
	 * when none is given) and is user ("name" or "name@REALM"; any name when none is given), or
	 * null when no cache matches.
	 */
	static String find(String cache, String realm, String user) throws IOException
	{
		String location = cache;

		if (location.regionMatches(true, 0, "DIR::", 0, 5))
		{
			location = location.substring(5);
		}
		else if (location.regionMatches(true, 0, "DIR:", 0, 4))
		{
			location = location.substring(4);
		}

		for (File file : candidates(new File(location)))
		{
			String principal = readPrincipal(file);

			if (principal != null && matches(principal, realm, user))
			{
				return file.getPath();
			}
		}

		return null;
	}

	/** The caches to try: the file itself, or the files of the directory with the primary one first. */
	private static ArrayList<File> candidates(File location) throws IOException
	{
		ArrayList<File> files = new ArrayList<File>();

		if (!location.isDirectory())
		{
			if (location.isFile())
			{
				files.add(location);
			}
			return files;
		}

		String[] names = location.list();

		if (names == null)
		{
			throw new IOException("Cannot read the ticket cache directory " + location + ".");
		}

		Arrays.sort(names);
		File primary = new File(location, "primary");

		if (primary.isFile())
		{
			String first = new String(Files.readAllBytes(primary.toPath()), StandardCharsets.UTF_8).trim();

			if (!first.isEmpty() && new File(location, first).isFile())
			{
				files.add(new File(location, first));
			}
		}

		for (String name : names)
		{
			File file = new File(location, name);

			if (!name.equals("primary") && file.isFile() && !files.contains(file))
			{
				files.add(file);
			}
		}

		return files;
	}

	/** The default principal of a cache file, "name/instance@REALM", or null when it is not a cache of version 3 or 4. */
	private static String readPrincipal(File file)
	{
		try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
		{
			int version = in.readUnsignedShort();

			if (version != 0x0503 && version != 0x0504)
			{
				return null;
			}

			if (version == 0x0504)
			{
				in.skipNBytes(in.readUnsignedShort());
			}

			in.readInt(); // name type
			int count = in.readInt();

			if (count < 0 || count > 64)
			{
				return null;
			}

			String realm = readString(in);
			StringBuilder name = new StringBuilder();

			for (int i = 0; i < count; i++)
			{
				name.append(i > 0 ? "/" : "").append(readString(in));
			}

			return name + "@" + realm;
		}
		catch (IOException | IllegalArgumentException e)
		{
			return null;
		}
	}

	private static String readString(DataInputStream in) throws IOException
	{
		int length = in.readInt();

		if (length < 0 || length > MAX_FIELD_LENGTH)
		{
			throw new IOException("Not a credential cache.");
		}

		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static boolean matches(String principal, String realm, String user)
	{
		int at = principal.lastIndexOf('@');
		String name = principal.substring(0, at);
		String principalRealm = principal.substring(at + 1);

		if (realm != null && !realm.isEmpty() && !principalRealm.equalsIgnoreCase(realm))
		{
			return false;
		}

		if (user == null || user.isEmpty())
		{
			return true;
		}

		int userAt = user.lastIndexOf('@');

		if (userAt >= 0)
		{
			return name.equals(user.substring(0, userAt)) && principalRealm.equalsIgnoreCase(user.substring(userAt + 1));
		}

		return name.equals(user);
	}
}
