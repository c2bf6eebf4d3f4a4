package IxneVex;

/**
 * One "name = value" line of a krb5.conf section or block.
 */
public class Krb5Property
{
	private final String name;
	private final String value;

	Krb5Property(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
