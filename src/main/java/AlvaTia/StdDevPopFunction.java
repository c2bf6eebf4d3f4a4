/*
 * Rewrites a STDDEV_POP call, matched case-insensitively, into a STDEVP call that keeps the same
 * data type and has the same arguments copied into a new list.
 */
package AlvaTia;

final class StdDevPopFunction implements FunctionRewriter {
    @Override
    public Expression rewrite(Column expr) throws Exception {
        FunctionCall oldFunc = (FunctionCall) expr;

        ExpressionList<Expression> args = new ExpressionList<Expression>();
        for (Expression expression : oldFunc.getArguments()) {
            args.add(expression);
        }

        return new FunctionCall("STDEVP", oldFunc.getDataType(), args);
    }

    @Override
    public boolean matches(Column expr) {
        return (expr instanceof FunctionCall) && "STDDEV_POP".equalsIgnoreCase(expr.getName());
    }
}
