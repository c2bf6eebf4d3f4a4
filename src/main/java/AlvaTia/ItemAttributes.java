package AlvaTia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds the named, multi-valued attributes of an item.
 */
public class ItemAttributes
{
	private boolean caseSensitive = false;
	private HashMap attributes = new HashMap();
	private Vector names = null;

	public ItemAttributes(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Returns a copy of the item attributes.
	 */
	public static ItemAttributes copy(ItemAttributes values)
			throws DriverException
	{
		if (values == null)
			return null;
		ItemAttributes result = new ItemAttributes(values.isCaseSensitive());

		Enumeration en = ConfigUtil.keys(values.attributes);
		String key;
		Vector attributeValues;

		while (en.hasMoreElements())
		{
			key = (String)en.nextElement();
			attributeValues = new Vector((Vector) values.attributes.get(key));
			result.setValues(key, attributeValues);
		}

		return result;
	}

	/**
	 * Inserts or replaces values in the current ItemAttributes object with those from the given
	 * one.
	 */
	public void mergeFrom(ItemAttributes values)
			throws DriverException
	{
		if (values == null)
			return;

		Enumeration en = ConfigUtil.keys(values.attributes);
		String key;
		Vector attributeValues;
		int i;

		while (en.hasMoreElements())
		{
			key = (String)en.nextElement();
			attributeValues = new Vector((Vector) values.attributes.get(key));

			// if collations are same, merge them by putting them in whole
			if (values.isCaseSensitive() == isCaseSensitive())
			{
				setValues(key, attributeValues);
			}
			else
			// otherwise, handle them individually
			{
				for (i = 0; i < attributeValues.size(); i++)
				{
					setValue(key + "#" + (i + 1), (String)attributeValues.elementAt(i), true);
				}
			}
		}
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	/**
	 * Sets the collation for this set of attributes.  Switching to case-insensitive is only allowed
	 * while no attributes are set.
	 */
	public void setCaseSensitive(boolean caseSensitive)
			throws DriverException
	{
		if (!caseSensitive && (attributes.size() > 0))
		{
			throw new DriverException("RSBItem",
					"An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
		}

		this.caseSensitive = caseSensitive;
	}

	public HashMap getAttributes()
	{
		return attributes;
	}

	public void setAttributes(HashMap attributes)
	{
		this.attributes = attributes;
	}

	/**
	 * Gets the name prefixes that are tried when an unqualified attribute name is looked up.
	 */
	public Vector getNames()
	{
		if (names == null)
			names = new Vector();
		return names;
	}

	/**
	 * Sets the name prefixes that are tried when an unqualified attribute name is looked up.
	 */
	public void setNames(Vector names)
	{
		this.names = names;
	}

	/**
	 * Adds all the matching attribute keys to the given table.
	 *
	 * @param nameTemplate
	 * 		an AttributeName that may include wildcards to match with.
	 * @param matchingAttributes
	 * 		the table to fill all the matches in if there is one.
	 * @param allValues
	 * 		ignored; an indexed template without an index always gets one key per value.
	 */
	public void collectMatches(AttributeName nameTemplate, HashMap matchingAttributes, boolean allValues)
	{
		Enumeration en = ConfigUtil.keys(attributes);
		String fullName;
		String name, suffix;
		int colonIdx, atIdx;
		boolean nameMatches = false;
		boolean suffixMatches = false;

		while (en.hasMoreElements())
		{
			nameMatches = false;
			suffixMatches = false;
			colonIdx = -1;  // Index of colon - relative to current portion.
			atIdx = -1;  // Index of atsign - relative to current portion.
			name = "";  // Name prefix portion of attribute name.
			suffix = "";  // Attribute name excluding the name prefix (if there was one).
			fullName = (String)en.nextElement();

			colonIdx = fullName.indexOf(':');
			// A colon after an '@' does not separate a prefix.
			if (colonIdx != -1)
			{
				atIdx = fullName.indexOf('@');
				if ((atIdx >= 0) && (colonIdx > atIdx))
					colonIdx = -1;
			}

			if (colonIdx != -1)
			{
				name = fullName.substring(0, colonIdx);
				suffix = fullName.substring(colonIdx + 1);
			}
			else
			{
				suffix = fullName;
			}

			// Check name portion of attribute name.
			if (nameTemplate.prefix != null)
			{
				if (StringUtils.matchesPattern(name, nameTemplate.prefix))
					nameMatches = true;
			}
			else
			{
				if (name.equals(""))
					nameMatches = true;
				// With option 5 enabled, a '*' local name matches any prefix.
				if ((RuntimeOptions.isEnabled(5)) && nameTemplate.localName.equals(
						"*"))
					nameMatches = true;
			}

			// Check suffix portion of attribute name.
			if (nameTemplate.localName != null)
			{
				if (nameTemplate.isPattern)  // Suffix value may contain wildcards (*).
				{
					if (StringUtils.matchesPattern(suffix, nameTemplate.localName))
						suffixMatches = true;
				}
				else if (nameTemplate.localName.equals(suffix))  // Suffix with no asterisk.
				{
					suffixMatches = true;
				}
			}

			if (nameMatches && suffixMatches)
			{
				Vector values = (Vector) attributes.get(fullName);
				if (nameTemplate.isIndexed && (nameTemplate.index == -1))
				{
					for (int i = 0; i < values.size(); i++)
					{
						matchingAttributes.put(fullName + "#" + (i + 1), "");    // Add a match.
					}
				}
				else
					matchingAttributes.put(fullName, "");    // Add a match.
			}
		}
	}

	/**
	 * Gets all values for an attribute name, trying the registered prefixes for an unqualified name.
	 * Returns null if no value is found.
	 */
	public Vector getValues(String name)
	{
		Vector result;
		result = (Vector)attributes.get(name);

		if (result == null && names != null)
		{
			int idx = name.indexOf(':');
			if (idx == -1)
			{
				String key;
				for (int i = 0; i < names.size(); i++)
				{
					key = (String)names.elementAt(i);
					result = (Vector)attributes.get(key + ':' + name);
					if (result != null)
						break;
				}
			}
		}

		return result;
	}

	/**
	 * Gets a single attribute value.
	 *
	 * @param index
	 * 		the index of the value to get.  If there is only one value, use a value of -1 as the index.
	 * @param name
	 * 		the name of the attribute to get.
	 */
	public Object getValue(String name, int index)
			throws DriverException
	{
		Vector attrValues = getValues(name);
		if (attrValues == null)
			return null;
		if ((attrValues.size() > 1) && (index < 0))
		{
			throw new DriverException("rsb:item",
					"More than one value is available for the attribute '" + name + "'. Please be explicit by using a name of the form attrname#1.");
		}

		if (index < 0)  // First and only value.
			index = 0;

		if (index < attrValues.size())  // Make sure index is valid.
			return attrValues.get(index);
		else
			return null;
	}

	/**
	 * Sets, replaces or removes an attribute value.
	 *
	 * @return whether the value was applied.
	 */
	public boolean setValue(String nameParam, String value, boolean forcePlaceholder)
			throws DriverException
	{
		AttributeName attrName = ConfigUtil.parseName(nameParam, caseSensitive);
		if (attrName == null)
		{
			if (forcePlaceholder)
				return false;
			throw new DriverException("rsb:item", "Invalid attribute name: '" + nameParam + "'.");
		}

		// Do not allow some placeholders to be set.
		if (attrName.isPattern)
		{
			if (forcePlaceholder)
				return false;
			throw new DriverException("rsb:item", "Attribute '" + nameParam + "' is a meta attribute used to find the number of values available. It cannot be set.");
		}

		String attributeName = attrName.baseName;

		if (attrName.isIndexed)
		{
			Vector attrValues = (Vector) attributes.get(attributeName);
			if (attrValues == null)
			{
				if (value == null)
					return false;
				attrValues = new Vector();
			}
			if (value != null)
			{

				if (attrName.index == -1)
					attrValues.add(value);
				else
				{
					if (attrName.index > 32768)
					{
						if (forcePlaceholder)
							return false;
						throw new DriverException("rsb:item",
								"An attribute cannot hold more than 32768 values.");
					}

					while (attrValues.size() < attrName.index)
						attrValues.insertElementAt("", attrValues.size());
					attrValues.setElementAt(value, attrName.index - 1);
				}

				attributes.put(attributeName, attrValues);
			}
			else if ((attrValues.size() >= attrName.index) && (attrName.index > 0))
			{
				attrValues.removeElementAt(attrName.index - 1);
				if (attrValues.size() == 0)
					attributes.remove(attributeName);
			}
		}
		else
			setSingleValue(attributeName, value);

		return true;
	}

	/**
	 * Sets a single value for this attribute, or removes the attribute if the value is null.
	 */
	public void setSingleValue(String name, String value)
	{
		if (value != null)
		{
			Vector valueVector = new Vector();
			valueVector.insertElementAt(value, 0);
			attributes.put(name, valueVector);
		}
		else
			attributes.remove(name);
	}

	/**
	 * Sets the values of an attribute, or removes the attribute if the values are null.
	 */
	public void setValues(String name, Vector value)
	{
		if (value != null)
			attributes.put(name, value);
		else
			attributes.remove(name);
	}

	/**
	 * Adds a single value to this property part.
	 *
	 * @param name
	 * 		the name of the property to add the value to.
	 * @param value
	 * 		the value to add to the end of the list of values.
	 */
	public void addValue(String name, String value)
			throws DriverException
	{
		if (value == null)
			return;
		AttributeName attrName = ConfigUtil.parseName(name, caseSensitive);
		if (attrName == null)
			throw new DriverException("rsb:item", "Invalid attribute name: '" + name + "'.");

		if (attrName.isPattern || attrName.isIndexed)
			throw new DriverException("rsb:item", "Attribute '" + name + "' is a meta attribute used to find the number of values available. It cannot be set.");
		else
		{
			// Store in attribute vector.
			String attributeName = attrName.baseName;
			Vector attrValues = (Vector) attributes.get(attributeName);
			if (attrValues == null)
				attrValues = new Vector();
			attrValues.add(value);  // Add new value to end.
			attributes.put(attributeName, attrValues);  // Store modified vector.
		}
	}

	/**
	 * Removes a list of names from the attribute table.
	 * If names is null, all attributes are removed.
	 */
	public void removeAttributes(Vector names)
			throws DriverException
	{
		if (names == null)
			attributes = new HashMap();
		else
		{
			for (int i = 0; i < names.size(); i++)
			{
				attributes.remove(names.elementAt(i));
			}
		}
	}

	public String toString()
	{
		Enumeration en = ConfigUtil.keys(attributes);
		String name;
		Vector values;
		StringBuffer buf = new StringBuffer();

		while (en.hasMoreElements())
		{
			name = (String)en.nextElement();
			buf.append(name).append("=");
			values = getValues(name);
			for (int i = 0; i < values.size(); i++)
			{
				buf.append((String)values.get(i));
				if (i != values.size() - 1)
					buf.append(", ");
			}
			buf.append(" \r\n");
		}

		return buf.toString();
	}
}
