package IxneVex;

import java.util.ArrayList;

/**
 * A "[name]" section of a krb5.conf file, or a "name = { ... }" block inside one (such as a realm
 * in [realms]): its "name = value" lines in file order and its nested blocks.
 */
public class Krb5Section
{
	private final String name;
	private final ArrayList<Krb5Property> properties = new ArrayList<Krb5Property>();
	private final ArrayList<Krb5Section> children = new ArrayList<Krb5Section>();

	Krb5Section(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public ArrayList<Krb5Property> getProperties()
	{
		return properties;
	}

	public boolean hasChildren()
	{
		return !children.isEmpty();
	}

	public ArrayList<Krb5Section> getChildren()
	{
		return children;
	}

	/**
	 * Adds to values, in file order, the value of every "key = value" line in the blocks named
	 * block (realm names compared without regard to case), e.g. the kdc lines of a realm.
	 */
	public void collectValues(String block, String key, ArrayList<String> values)
	{
		for (Krb5Section child : children)
		{
			if (child.name.equalsIgnoreCase(block))
			{
				for (Krb5Property prop : child.properties)
				{
					if (prop.getName().equals(key))
					{
						values.add(prop.getValue());
					}
				}
			}
		}
	}

	void add(Krb5Property property)
	{
		properties.add(property);
	}

	void add(Krb5Section child)
	{
		children.add(child);
	}
}
