/*
 * Wraps a configuration item and relays flag and event notifications to a listener, which is the
 * config object itself when it implements EventListener; otherwise both notify methods do nothing.
 * It also exposes pending, completed and failed vectors through getters that recreate a vector if
 * its field is null.
 */
package AlvaTia;

import java.util.Vector;

public class EventForwarder extends BaseConfigItem<ItemConfigKey, Object, ConfigValue>
{
	/**
	 * Set only by the constructor, so it stays null for a config that is not an EventListener.
	 */
	private EventListener listener = null;
	public EventForwarder(Object config, Object key)
	{
		super(config, key, 9);
		if (config instanceof EventListener)
		{
			this.listener = (EventListener)config;
		}
	}

	protected ConfigValue newContext()
	{
		return new ConfigValue();
	}

	protected Vector getPendingItems()
	{
		if (pendingItems == null)
		{
			pendingItems = new Vector();
		}
		return pendingItems;
	}

	protected Vector getCompletedItems()
	{
		if (completedItems == null)
		{
			completedItems = new Vector();
		}
		return completedItems;
	}

	protected Vector getFailedItems()
	{
		if (failedItems == null)
		{
			failedItems = new Vector();
		}
		return failedItems;
	}
	private Vector pendingItems = new Vector();
	private Vector completedItems = new Vector();
	private Vector failedItems = new Vector();
	/**
	 * Any of the five listed names fails with error 202 quoting the name; all other properties go
	 * to the base resolver.
	 */
	protected String resolveProperty(ConfigProperty property) throws AuthException
	{
		if (property.hasProperty("EnableTransferAcceleration") || property.hasProperty("UseTransferAcceleration") || property.hasProperty("ProductToken") || property.hasProperty("UserToken") || property.hasProperty("UseServerSideEncryption"))
		{
			throw (new AuthException(202, ((("Unknown config property name \"" + property.getName()) + "\"."))));
		}
		return super.resolveProperty(property);
	}

	public void notifyFlags(int flags, int errorCode, boolean[] flagsToSet)
	{
		if (listener != null)
			listener.notifyFlags(flags, errorCode, flagsToSet);
	}

	public void notifyEvent(int errorCode, String errorMessage, String dateTime, long itemId, String itemCode, String itemName, String itemData)
	{
		if (listener != null)
			listener.notifyEvent(errorCode, errorMessage, dateTime, itemId, itemCode, itemName, itemData);
	}
}
