/*
 * A CompiledScript that forwards getLocation and execute to another script, found by a name
 * derived from the namespace. bind must run first, because target stays null until then. bind also
 * points the found script's location at the resolved path through setRedirectHeaders.
 */
package AlvaTia;

class ForwardedResource implements CompiledScript
{
	private String qualifiedName;
	private String namespace;
	private String fieldPath;
	private CompiledScript target = null;

	public ForwardedResource(String namespace, String fieldPath) throws DriverException
	{
		this.namespace = namespace;
		this.fieldPath = fieldPath;

		// The lookup key is the normalized namespace path, a dot, and the class name derived from
		// the namespace.
		qualifiedName = ClassPathNames.normalizePath(namespace) + "." + ClassPathNames.getClassName(namespace);
	}

	public boolean isBound()
	{
		return (target != null);
	}

	public void bind(ConnectionContext2 context1) throws DriverException
	{
		target = context1.findScript(qualifiedName);
		ForwardedResource.setRedirectHeaders(context1, target, fieldPath, namespace);
	}

	@Override
	public ScriptLocation getLocation()
	{
		return target.getLocation();
	}

	@Override
	public void execute(ConnectionContext2 context1) throws DriverException
	{
		target.execute(context1);
	}	

	/**
	 * Resolves fieldPath against the namespace into a slash-separated path. It then sets the
	 * script's path to that value and its directory to the text before the last '/'. For example,
	 * a/b/c gives directory a/b. A path with no slash, or with its only slash at index 0, gets an
	 * empty directory. Resolution failures become a DriverException.
	 */
	public static void setRedirectHeaders(ConnectionContext2 context1, CompiledScript script1, String fieldPath, String namespace) throws DriverException
	{
		try {
			String resolvedUrl = ConfigUtil.resolvePath(context1, fieldPath, namespace);
			namespace = ConfigUtil.toSlashPath(resolvedUrl);
			
			int slash = namespace.lastIndexOf('/');
			fieldPath = "";
			if (slash > 0) {
	        	fieldPath = namespace.substring(0, slash);
	        }
		} 
		catch (Exception ex) {
			throw new DriverException("rsb:load_compiled_script", "Could not resolve path: " + fieldPath, ex);
		}
			
		// Point the script at the resolved path and its directory.
		script1.getLocation().setDirectory(fieldPath);
		script1.getLocation().setPath(namespace);	
	}
}
