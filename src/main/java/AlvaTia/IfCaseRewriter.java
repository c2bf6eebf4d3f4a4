package AlvaTia;

// rewrites IF(...) to CASE(...) by putting a null first argument before the IF arguments.
final class IfCaseRewriter implements ExpressionRewriter {

	@Override
	public ExpressionNode rewrite(Expression expression) throws Exception {
		FunctionCall function = (FunctionCall) expression;
		ExpressionList arguments = new ExpressionList();
		arguments.add(null); // first argument
		for(ExpressionNode argument : function.getArguments()) {
			arguments.add(argument);
		}
		return new FunctionCall("CASE", function.getOwner(), arguments);
	}

	@Override
	public boolean canRewrite(Expression expression) {
		return expression instanceof FunctionCall && TextUtil.sameText("IF", expression.getName());
	}
}
