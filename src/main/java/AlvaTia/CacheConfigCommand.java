/*
 * Parses the options of a cache configuration statement from a ConnectionFacade into four fields:
 * connection scope, schema scope, a maximum connection count, or a cache name. Exactly one form is
 * chosen by the first token. clone and copyFrom copy all four fields, so a copy keeps the parsed
 * result.
 */
package AlvaTia;

public class CacheConfigCommand extends PropertyNode
{
	private boolean schemaScope = false;
	private boolean connectionScope = false;
	private String cacheName = null;
	/**
	 * -1 means no MAX CONNECTIONS value was parsed.
	 */
	private int maxConnections = -1;
	
	public CacheConfigCommand(ConnectionFacade p, ModelContext context1) throws Exception
	{
		super(context1);
		parseOptions(p);
	}
	
	private CacheConfigCommand(ModelContext context1)
	{
		super(context1);
	}
	
    public void parseOptions(ConnectionFacade p) throws Exception
    {
	    p.getFirstRow();

	    RowData token = p.nextRow();
	    // The token read by nextRow selects the form; each branch then moves on with getFirstRow
	    // and passes its expected keywords to setUser.
	    if (token.matches("CONNECTION")) {	    	
	    	p.getFirstRow();
	    	p.setUser("SCHEMA");
	    	p.setUser("CACHE");
	    	connectionScope = true;
	    }
	    else if (token.matches("SCHEMA")) {
	    	p.getFirstRow();
	    	p.setUser("CACHE");
    		schemaScope = true;
	    }
	    else if (token.matches("MAX")) {
	    	p.getFirstRow();
	    	p.setUser("CONNECTIONS");
	    	
	    	// Any failure while reading or parsing the number, including non-numeric text such as
	    	// abc, is reported as a syntax error naming the token.
	    	try {
	    		token = p.getFirstRow();
	    		maxConnections = Integer.parseInt(token.text);
	    	}
	    	catch (Exception e) {
	    		throw p.getError(Messages.format("Syntax error near [{0}]. Expected an integer value.",
    				new Object[] { token.text }));
	    	}
	    }
	    else {
	    	// Any other token is taken as the cache name, and a syntax error is raised when the
	    	// facade is no longer open afterwards.
	    	p.getFirstRow();
	    	cacheName = token.text;
	    	
	    	if (p.isOpen()) {
		    	
	    	}
	    	else {
		    	throw p.getError(Messages.format("Syntax error near [{0}]",
    				new Object[] { token.text }));
	    	} 
	    }
    }
    
    public boolean getSchemaScope()
    {
    	return schemaScope;
    }
    
    public boolean getConnectionScope()
    {
    	return connectionScope;
    }
    
    public String getCacheName()
    {
    	return cacheName;
    }
    
    public int getMaxConnections()
    {
    	return maxConnections;
    }

	@Override public Object clone()
	{
		// The copy is built with a null context and gets its state only through copyFrom.
		CacheConfigCommand clone = new CacheConfigCommand((ModelContext)null);
		clone.copyFrom(this);
		return clone;
    }
	
	@Override protected void copyFrom(PropertyNode source)
	{
		super.copyFrom(source);
			
		CacheConfigCommand catalogCommand = (CacheConfigCommand)source;
		
		schemaScope = catalogCommand.schemaScope;
		maxConnections = catalogCommand.maxConnections;
		connectionScope = catalogCommand.connectionScope;
		cacheName = catalogCommand.cacheName;
	}

	@Override public void accept(Visitor visitor1) throws Exception
	{
	}
}
