/*
 * Base for self-describing functions: buildChild simply delegates to the subclass's buildNode. The
 * defaults give no label, accept from zero to Integer.MAX_VALUE arguments and list the function
 * itself as its only child descriptor.
 */
package AlvaTia;

public abstract class AbstractFunction extends NamedFunction implements FunctionSignature {
	protected AbstractFunction(String name, FunctionDescriptor parent) {
		super(name, parent);
	}
	
	protected abstract ExpressionNode buildNode(ArgumentList xdm) throws Exception;
	
	@Override
	protected ExpressionNode buildChild(ArgumentList xdm) throws Exception {
		return buildNode(xdm);
	}
	
	@Override
	public String getLabel() {
		return null;
	}
	
	@Override
	public int getMinCount() {
		return 0;
	}
	
	@Override
	public int getMaxCount() {
		return Integer.MAX_VALUE;
	}
	
	@Override
	public FunctionDescriptor[] getChildren() {
		return new FunctionDescriptor[] {this};
	}
}
