package IxneVex;

import java.util.ArrayList;

/**
 * The sections of a krb5.conf file ([libdefaults], [realms], [domain_realm], ...), filled by a
 * Krb5ConfigLoader. A section named twice (as in an included file) is one section.
 */
public class Krb5Config
{
	private final ArrayList<Krb5Section> sections = new ArrayList<Krb5Section>();

	/** The section of that name, or null when the file has none. */
	public Krb5Section getSection(String name)
	{
		for (Krb5Section section : sections)
		{
			if (section.getName().equals(name))
			{
				return section;
			}
		}
		return null;
	}

	/** The section of that name, added when there is none yet. */
	Krb5Section openSection(String name)
	{
		Krb5Section section = getSection(name);
		if (section == null)
		{
			section = new Krb5Section(name);
			sections.add(section);
		}
		return section;
	}
}
