package AlvaTia;

/**
 * Sets some text or attribute value.
 */
public class SetValueNode extends AssignmentNode
{
	static final NodeOptions setKeywords = new NodeOptions("setc", "rsb:setc", "api:setc", "arc:setc");
	private String name = null;
	
	public SetValueNode(Element2 defElement) throws FormatException
	{
		super(defElement);
		name = setKeywords.resolveName(defElement);
	}
	
	@Override
	public String getElementName()
	{
		return name;
	}

	/**
	 * Returns the literal value if one is given, otherwise the evaluated text of the item.
	 */
	@Override
	protected String resolveValue(ConnectionContext2 context) throws DriverException
	{
		String val = "";
		if ((value == null) && (textItem != null))
			val = textItem.evaluate();
		else if (value != null)
			val = value;
		
		return val;
	}
}
