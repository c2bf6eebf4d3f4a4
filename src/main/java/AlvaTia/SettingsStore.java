/*
 * Reads and writes connection settings as attributes named "settings:" plus the setting name,
 * sending requests through the connection context and caching the latest settings item per port in
 * a static map. Reads go through loadSettings, which sends GET when nothing is cached and GETIFNEW
 * otherwise, then reads the cache that accept fills. Writes send SET or DELETE and then evict the
 * entry, so the next read fetches everything again. The static lock serializes requests and cache
 * access across all instances.
 */
package AlvaTia;

import java.util.HashMap;
import java.util.Vector;

public class SettingsStore extends BaseSettings implements Visitable {

	private static final Object lock = new Object();
	/**
	 * Keyed by cacheKey, so every store for the same port id shares one entry.
	 */
	private static HashMap<String, AttributeItem> cache = new HashMap<String, AttributeItem>();
	private static String defaultKey = null;
	
	private ConnectionContext2 context;
	public SettingsStore(ConnectionContext2 ctx) {
		super();
		
		context = ctx;
		prefix = "_settings";
	}
	
	@Override
	public AttributeItem getChild(String name, boolean deep)
			throws DriverException {
		// Ignores name and deep; every child is a new store on the same context.
		return new SettingsStore(context);
	}

	@Override
	public String getString(String name, boolean resolve)
			throws DriverException {
		// An optional "#n" suffix selects the 1-based value index, so "color#2" reads the second
		// value of "color"; a missing or unparsable index stays 1.
		int index = 1;
		if (StringUtils.isBlank(name) == false) {
			String []values = StringUtils.split(name, true, '#');
			name = values[0];
			if (values.length > 1) {
				try {
					index = StringUtils.toInt(values[1], index);
				}
				catch (Exception e) {
				}
			}
		}

		return getStringValue(name, resolve, index);	
	}

	@Override
	public String getStringValue(String name, boolean resolve, int index)
			throws DriverException {
		AttributeItem att = loadSettings(context, this);
		return att.getValueAt("settings:"+name, index);
	}
	
	@Override
	public Vector getValues(String name, boolean resolve) {
		try {
			AttributeItem att = loadSettings(context, this);
			return att.getValues("settings:"+name, resolve);
		} 
		catch (DriverException e) {
			((LogService)(context.getService("log.service"))).log(e);
		}
		
		return null;
	}	

	@Override
	public void setValue(String name, String value) throws DriverException {
		AttributeItem att = context.newItem();
		att.setValue("action", "SET");
		att.setValue("settings:"+name, value);
		synchronized (lock){
			sendRequest(context, att, this);
			evict(cacheKey(context));
		}
	}
	
	@Override
	public Vector getNames(String name, boolean resolve)
	{
		Vector result = new Vector();
		
		if (StringUtils.isBlank(name))
			name = "*";
		
		try {
			AttributeItem att = loadSettings(context, this);
			Vector names = att.findAll("settings:"+name);
			for(Object key:names) {
				// Strips the 9-character "settings:" prefix, so "settings:color" yields "color";
				// on any error the failure is logged and the names gathered so far are returned.
				result.add(key.toString().substring("settings".length()+1));
			}
		} catch (Exception e) {
			((LogService)(context.getService("log.service"))).log(e);
		}
		
		return result;
	}

	@Override
	public void deleteValue(String name) throws DriverException {
		// Names containing ':' are refused so that each call deletes only one attribute.
		if (name.indexOf(':') > -1) {
			throw new DriverException("clearAttr", "The Settings item only supports delete one attribute at one time.");
		}
		
		AttributeItem att = context.newItem();
		att.setValue("action", "DELETE");
		att.setValue("settings:"+name, "");
		synchronized (lock){
			sendRequest(context, att, this);
			evict(cacheKey(context));
		}
	}

	@Override
	public void putAll(AttributeItem item, boolean resolve)
			throws DriverException {
		AttributeItem att = context.newItem();
		att.setValue("action", "SET");
		// Gather information from item
		Vector keys = item.findAll("*");
		for(Object key:keys) {
			// Value indexes are 1-based, hence i+1, and each value is set under the prefixed key
			// with "#" appended.
			for (int i = 0; i < item.getCount(key.toString()); i++) {
				String value = item.getValueAt(key.toString(), i+1);
				att.setValue("settings:"+key + "#", value);
			}
		}
		synchronized (lock){
			sendRequest(context, att, this);
			evict(cacheKey(context));
		}
	}

	@Override
	public int getCount(String name, boolean resolve) throws DriverException {
		AttributeItem att = loadSettings(context, this);
		return att.getCount("settings:"+name);
	}	

	@Override
	public void accept(ConnectionContext2 ctx, AttributeItem att) throws DriverException {
		synchronized(lock){
			AttributeItem cached = context.newItem();
			cached.putAll(att, false);
			cache.put(cacheKey(ctx), cached);
		}
	}
	
	private static AttributeItem loadSettings(ConnectionContext2 ctx, Visitable visitor) throws DriverException {
		AttributeItem cached;
		synchronized(lock)
		{
			AttributeItem att = ctx.newItem();
			// The cache lookup, the request and the re-read share one lock, so no write can evict
			// the entry between them.
			att.setValue("action", (getCached(cacheKey(ctx)) == null ? "GET" : "GETIFNEW"));
			sendRequest(ctx, att, visitor);
			cached = getCached(cacheKey(ctx));
		}

		AttributeItem att = AttributeItem.getValueWith(cached, false);
		return att;
	}

	/**
	 * A request is executed only when ConnectionSettings4.sslProtocols is non-blank; otherwise
	 * nothing is sent and reads see whatever is already cached.
	 */
	private static void sendRequest(ConnectionContext2 ctx, AttributeItem request, Visitable visitor) throws DriverException {
		// Set unchanged info to request
		if(StringUtils.isBlank(ConnectionSettings4.sslProtocols) == false)
			ctx.execute(ConnectionSettings4.sslProtocols, request, visitor, ctx.newItem(), null);
	}

	private static AttributeItem getCached(String key) {
		return (cache.containsKey(key) ? cache.get(key) : null);
	}

	private static void evict(String key) {
		synchronized (lock){
			if(cache.containsKey(key))
			{
				cache.remove(key);
			}
		}
	}

	private static String cacheKey(ConnectionContext2 ctx) throws DriverException {
		AttributeItem config = ctx.getConfig();
		// The key is the config's "connect:portid" value followed by ":GLOBAL:".
		return StringUtils.concat(config.getString("connect:portid"), ":GLOBAL:");
	}
}
