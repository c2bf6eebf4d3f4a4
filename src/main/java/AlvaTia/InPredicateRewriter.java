/*
 * Turns unswapped equality comparisons into single-value IN comparisons and unswapped inequality
 * into a negated IN; every other hint, swapped comparisons included, goes to the base rewriter.
 */
package AlvaTia;

public class InPredicateRewriter extends PredicateRewriter {
    /**
     * Rewrite *attribute* = value to *attribute* IN(value),
     * and *attribute* <> value to *attribute* NOT IN(value).
     */
    @Override
    protected Hint rewritePredicate(Hint hint) throws Exception {
        if (hint instanceof Comparison) {
            Comparison pred = (Comparison) hint;
            if (pred.getOperator() == ComparisonOp.EQUAL && !pred.isSwapped()) {
                return new Comparison(pred.getLeft(), pred.getRight(), false, ComparisonOp.IN);
            } else if (pred.getOperator() == ComparisonOp.NOT_EQUAL && !pred.isSwapped()) {
                // Inequality is expressed by wrapping the IN comparison in a NorExpression.
                return new NorExpression(new Comparison(pred.getLeft(), pred.getRight(), false, ComparisonOp.IN));
            }
        }
        return super.rewritePredicate(hint);
    }
}
