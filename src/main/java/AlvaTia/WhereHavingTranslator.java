/*
 * Sends predicate, condition and filter expressions to the WHERE clause and every having hint to
 * HAVING, returning false for both; other expressions go to the base translator.
 */
package AlvaTia;

public class WhereHavingTranslator
extends FilterTranslator {
    @Override
    protected boolean checkFilterNode(Expression expression, TranslationContext context) {
        // These expressions always go to the WHERE clause.
        if (expression instanceof PredicateExpression || expression instanceof ConditionExpression || expression instanceof FilterExpression) {
            this.assignClause(expression, ClauseType.Where);
            return false;
        }
        return super.checkFilterNode(expression, context);
    }

    @Override
    protected boolean checkHavingNode(Hint hint, TranslationContext context) {
        this.assignClause(hint, ClauseType.Having);
        return false;
    }

    @Override
    public void setRootNode(ConnectionSettings2 connectionSettings) {
        this.root = connectionSettings;
        // Each new root starts from INITIAL_STATE.
        this.state = INITIAL_STATE;
    }
}
