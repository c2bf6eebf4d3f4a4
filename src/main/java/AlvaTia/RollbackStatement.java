/*
 * Parsed ROLLBACK statement that carries an optional savepoint name, read from the token after the
 * keyword.
 */
package AlvaTia;

public class RollbackStatement extends PropertyNode {
	public RollbackStatement(ModelContext context) {
		super(context);
	}
	
	/**
	 * Reads at most two tokens. The first non-end token becomes the savepoint and any token after
	 * it is rejected, so "ROLLBACK sp1" parses but "ROLLBACK sp1 x" fails.
	 */
	public RollbackStatement(ConnectionFacade facade, ModelContext context) throws Exception {
		super(context);
		facade.setUser("ROLLBACK");
		RowData token = facade.getFirstRow();
		if(!token.isEnd()) {
			this.savepoint = token.text;
			RowData next = facade.getFirstRow();
			if(!next.isEnd()) {
				throw facade.getError(Messages.format("Unexpected token encountered: [{0}].", next.text));
			}
		}
	}
	
	private String savepoint;
	
	public String getSavepoint() {
		return this.savepoint;
	}
	
	@Override
	public void accept(Visitor visitor) throws Exception {
		
	}
	
	@Override
	public Object clone() {
		// The null-context constructor skips parsing; copyFrom then carries over the base fields
		// and the savepoint.
		RollbackStatement copy = new RollbackStatement(null);
		copy.copyFrom(this);
		return copy;
	}
	
	@Override
	protected void copyFrom(PropertyNode source) {
		super.copyFrom(source);
		this.savepoint = ((RollbackStatement)source).getSavepoint();
	}
}
