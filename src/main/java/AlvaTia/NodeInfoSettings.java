/*
 * Answers lookups on the "_about" item with facts about the running node: node id, serial number,
 * application paths, environment and cloud instance ids, drawn from SystemInfo, InstanceInfo and
 * the owner's settings. forName returns a fresh instance sharing the same owner, and the key list
 * is fixed at construction.
 */
package AlvaTia;

import java.util.Vector;

class NodeInfoSettings extends BaseAttributeItem
{
	private ConnectionContext2 owner = null;
	public String name = "*";
	Vector keys = new Vector();
	public NodeInfoSettings(ConnectionContext2 owner)
	{
		this.itemName = "_about";
		this.owner = owner;
		keys.add("nodeid");
		keys.add("ec2nodeid");
		keys.add("ec2instanceid");
		keys.add("sno");
		keys.add("approot");
		keys.add("appbin");
		keys.add("env");
	}

	public AttributeItem forName(String name, boolean refresh)
	{
		NodeInfoSettings settings = new NodeInfoSettings(owner);
		settings.name = name;
		return settings;
	}

	/**
	 * Keys match case-insensitively; missing values come back as "", except ec2instanceid,
	 * returned as is, and unknown keys, which give null.
	 */
	public String getValue(String key, boolean refresh)
	{
		if (key.equalsIgnoreCase("nodeid"))
		{
			return SystemInfo.getNodeId() == null ? "" : SystemInfo.getNodeId();
		}
		if (key.equalsIgnoreCase("sno"))
		{
			return owner.settings.serialNumber == null ? "" : owner.settings.serialNumber;
		}
		if (key.equalsIgnoreCase("approot"))
		{
			return owner.settings.appRoot == null ? "" : owner.settings.appRoot;
		}
		if (key.equalsIgnoreCase("appbin"))
		{
			return owner.settings.appBin == null ? "" : owner.settings.appBin;
		}
		if (key.equalsIgnoreCase("env"))
		{
			return "jdbc" == null ? "" : "jdbc";
		}
		if (key.equalsIgnoreCase("ec2nodeid"))
		{
			String instanceId = InstanceInfo.getInstanceId();
			return ConfigUtil.isBlank(instanceId) ? "" : SystemInfo.getNodeIdFor(instanceId);
		}
		if (key.equalsIgnoreCase("ec2instanceid"))
		{
			return InstanceInfo.getInstanceId();
		}
		return null;
	}

	public Vector getKeys(String table, boolean refresh)
	{
		if (table == null)
			table = "*";
		return keys;
	}

	/**
	 * Writes are accepted and discarded.
	 */
	public void putValue(String key, String value)
	{
	}
}
