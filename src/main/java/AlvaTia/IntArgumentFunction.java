/*
 * A window function whose argument defaults to a wrapped Integer 0 when the position is past the
 * end of the list. Unless nulls are ignored, computeValue increments the state and stores its
 * numeric value cast to int.
 */
package AlvaTia;

public class IntArgumentFunction extends WindowFunction {
	private boolean ignoreNulls;

	public IntArgumentFunction(FunctionContext context, ValueFactory values) {
		super(context, null, values);
	}

	protected Object extractInt(AbstractDedupState scl) {
		return (int) scl.numericValue();
	}
	
	@Override
	protected AbstractDedupState getArgument(ArgumentList xdm, int ar, boolean ignoreNulls) {
		// computeValue later reads this field, so getArgument must run first. With two arguments
		// and ar equal to 2, the default wrapper is returned.
		this.ignoreNulls = ignoreNulls;
		return xdm.size() <= ar ? new CopyableValue(Integer.valueOf(0)) : (AbstractDedupState) xdm.getItem(ar);
	}

	@Override
	protected ExpressionNode computeValue(AbstractDedupState scl, ExpressionNode rela) throws Exception {
		if(ignoreNulls) {
			return scl;
		}		
		
		scl.increment();
		scl.setValue(extractInt(scl));
		return scl;
	}
	
	@Override
	public boolean isOrdered() {
		return true;
	}
	
	@Override
	public int getColumnIndex() {
		return 4;
	}
}
