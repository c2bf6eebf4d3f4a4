/*
 * Rewrites a two-argument IFNULL call into a CASE function call that tests the first argument with
 * IS NOT NULL and falls back to the second, keeping any alias.
 */
package IxneVex;

final class IfNullRewriter implements ExpressionRewriter
{
	// No constructor.

	@Override
	public SqlExpression rewrite(SqlNode envelope) throws Exception
	{
		// These casts are unchecked, so rewrite relies on matches having accepted the node first;
		// otherwise the cast or get(1) fails.
		FunctionCall call = (FunctionCall) envelope;
		SqlExpression op0 = (SqlExpression) call.getArguments().get(0);
		SqlExpression op1 = (SqlExpression) call.getArguments().get(1);

		ExpressionList ops = new ExpressionList();

		ops.add(null);

		ops.add(new ComparisonExpression(op0, ComparisonOperator.IS_NOT, Literal.nullValue()));
		ops.add(op0);
		ops.add(op1);

		if (call.hasAlias())
		{
			return new FunctionCall("CASE", call.getAlias(), ops);
		}

		return new FunctionCall("CASE", ops);
	}

	@Override
	public boolean matches(SqlNode envelope)
	{
		if (!(envelope instanceof FunctionCall))
		{
			return false;
		}

		FunctionCall call = (FunctionCall) envelope;

		return StringUtil.equalsIgnoreCase("IFNULL", call.getName()) && 2 == call.getArguments().size();
	}
}
