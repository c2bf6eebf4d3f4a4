/*
 * Rewrites a value column whose argument text starts with "@@" into a SYSTEM_VARIABLE function
 * call, passing that text as a string argument and keeping any alias. For example, @@version
 * becomes SYSTEM_VARIABLE('@@version'). canRewrite must return true before rewrite is called,
 * because rewrite casts the expression to ArgumentValue without a check.
 */
package AlvaTia;

public final class SystemVariableHandler implements ExpressionRewriter {

	@Override
	public Expression rewrite(Column column) throws Exception {
		ArgumentValue argValue = (ArgumentValue) column.getExpression();
		ExpressionList args = new ExpressionList();
		args.add(new ArgumentValue(ValueType.STRING, argValue.getText()));
		if (column.hasAlias()) {
			return new FunctionCall("SYSTEM_VARIABLE", column.getAlias(), args);
		}
		return new FunctionCall("SYSTEM_VARIABLE", args);
	}

	@Override
	public boolean canRewrite(Column column) {
		if (!(column instanceof ValueColumn)) {
			return false;
		}
		ValueColumn argCol = (ValueColumn) column;
		if (!ObjectRegistry.isArgumentValue(argCol.getExpression())) {
			return false;
		}
		ArgumentValue argValue = (ArgumentValue) argCol.getExpression();
		String value = argValue.getText();
		if ((value == null) || !value.startsWith("@@")) {
			return false;
		}
		return true;
	}
}
