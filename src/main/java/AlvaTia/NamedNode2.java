/*
 * A node of kind 2 with a given name and an empty namespace. Its value is read from the parent,
 * which must be a NodeValue, and it is null when there is no parent.
 */
package AlvaTia;

class NamedNode2 extends BaseType
{
	public String name = "";
	
	public NamedNode2(String name)
	{
		this.name = name;
	}
	
	@Override
	public String getName()
	{
		return this.name;
	}
	
	@Override
	public String getNamespace()
	{
		return "";
	}
	
	@Override
	public int getNodeKind()
	{
		return 2;
	}
	
	@Override
	public ColumnValue getColumnValue()
	{
		NodeValue nv = (NodeValue)this.getParentNode();
		return nv != null ? nv.getValue() : null;
	}
}
