/*
 * Constraint result that adds nothing to ConstraintResult and passes the constraint type and
 * columns straight to it.
 */
package AlvaTia;

public class QueryCommandResult extends ConstraintResult {
	

    public QueryCommandResult(ConstraintType t, ExpressionList<Column> cols) {
      super(t, cols);
    }
    
    
}
