/*
 * Parses a not-exist condition element, which may use any of several tag spellings. The element's
 * attr, action and item attributes fill the inherited condition fields, and any other attribute
 * name is rejected.
 */
package AlvaTia;

import java.util.Enumeration;

/**
 * Condition that checks that an attribute does not exist.
 */
class NotExistsCondition extends ConditionNode
{
	static final NodeOptions notExistNames = new NodeOptions("notexist", "rsb:notexist", "api:notexist", "arc:notexist", "notexists", "null");
	private String elementName = null;
	
	public NotExistsCondition(Element2 defElement) throws FormatException
	{
		element = defElement;

		elementName = notExistNames.resolveName(defElement);

		attributeName = null;

		// Attribute names match case-insensitively, and an unknown name aborts construction with a
		// FormatException carrying the resolved element name.
		Enumeration children = element.attributes.elements();
		ElementAttribute att;
		String attName, attValue;
		while (children.hasMoreElements())
		{
			att = (ElementAttribute)children.nextElement();
			attName = att.getName();
			attValue = att.getValue();

			if (attName.equalsIgnoreCase("attr"))
				attribute = new FormattedString(attValue, element);
			else if (attName.equalsIgnoreCase("action"))
				action = attValue;
			else if (attName.equalsIgnoreCase("item"))
				item = new FormattedString(attValue, element);
			else
				throw new FormatException(elementName, "Unknown attribute " + attName + ".", element);
		}

		wildcard = "null";
		// Either attr or item satisfies this check, although the error message names only attr.
		if ((attribute == null) && (item == null))
			throw new FormatException(elementName, "Attribute 'attr' must be specified for " + elementName + ".", element);
	}
	
	@Override
	public String getElementName() {
		return elementName;
	}
}
