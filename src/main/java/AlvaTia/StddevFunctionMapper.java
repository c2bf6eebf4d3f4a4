/*
 * The name test ignores letter case. translate keeps the original modifier and passes the
 * arguments on in their original order. translate casts its input to FunctionCall without
 * checking, so callers must have had true from matches first.
 */
package AlvaTia;

// Rewrites STDDEV(...) calls into STDEV(...) calls.
final class StddevFunctionMapper
  implements ExpressionRewriter
{
  @Override
  public Expression translate(Column column)
    throws Exception
  {
    FunctionCall function = (FunctionCall)column;
    ExpressionList params = new ExpressionList();
    for (Expression exp : function.getArguments()) {
      params.add(exp);
    }
    return new FunctionCall("STDEV", function.getModifier(), params);
  }
  
  @Override
  public boolean matches(Column expression)
  {
    return ((expression instanceof FunctionCall)) && (StringUtils.equalsIgnoreCase("STDDEV", expression.getName()));
  }
}
