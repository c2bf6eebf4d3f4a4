/*
 * Database adapter reporting the provider name Dynamics365. Initialization runs the base setup
 * first and then replaces the options with a fresh set marked enabled.
 */
package AlvaTia;

public class Dynamics365Connection extends BaseDatabaseAdapter
{
	public Dynamics365Connection(ConnectionSettings2 baseSettings)
	{
		super(baseSettings);
	}

	@Override
	public String getProviderName()
	{
		return "Dynamics365";
	}
	
	@Override
	protected void initialize(boolean createPhysicalDatabase) throws Exception
	{
		super.initialize(createPhysicalDatabase);
		initConnection();
	}
	
	public static boolean acceptsUrl(String url)
	{
		// Null or empty URLs are rejected before the case-insensitive substring checks run.
		if (StringUtils.isNullOrEmpty(url))
			return false;

		return StringUtils.containsIgnoreCase(url, "Dynamics365")
			|| StringUtils.containsIgnoreCase(url, "cdata.jdbc.dynamics365.Dynamics365Driver");
	}

	private void initConnection()
	{
		options = createOptions();
		options.enabled = true;
	}


}
