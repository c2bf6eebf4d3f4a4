/*
 * Property node that also stores a name: the public constructor reads the name from the first row
 * and the raw name from the last row, derives the simple name from it, then registers the node;
 * clone rebuilds it through copyFrom.
 */
package AlvaTia;

public class NamedNode extends PropertyNode {
	private String name;
	// Constructors
	public NamedNode(ConnectionFacade rs, ModelContext mc) throws Exception{
		super(mc);
		rs.getFirstRow();
		this.rawName = rs.getLastRow().value;
		this.simpleName = TableIdentifier.parse(this.rawName).getSimpleName();
		this.name = rs.getFirstRow().value;
		ObjectRegistry.register(this, rs);
	}

	private NamedNode(ModelContext mc) {
		super(mc);
	}

	public String getName() {
		return this.name;
	}
	// Clonable
	@Override
	public Object clone() {
		NamedNode newNode = new NamedNode(null);
		newNode.copyFrom(this);
		return newNode;
	}

	@Override
	protected void copyFrom(PropertyNode other) {
		super.copyFrom(other);
		this.name = ((NamedNode)other).name;
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
	}
}
