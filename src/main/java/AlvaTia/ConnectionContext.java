/*
 * Per-connection context that exposes settings, logger, cache, name and enabled state, looks up
 * keys and properties, and opens attribute items.
 */
package AlvaTia;

public interface ConnectionContext {
	ContextSettings getSettings();
	ContextLogger getLogger();
	Sentinel getCache();
	String getName();
	
	boolean isEnabled();
	
	boolean hasKey(String key);
	String getProperty(String name);
	
	AttributeItem openWith(String name, ConnectionContext2 context);
}
