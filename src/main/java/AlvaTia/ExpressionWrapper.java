package AlvaTia;

/**
 * A select-list item that is not a plain column, such as 'a' or price * 2.
 */
public class ExpressionWrapper extends Column {
    private Expression expression;

    public ExpressionWrapper(Expression expression) {
        super(String.valueOf(expression));
        this.expression = expression;
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public void accept(Visitor v) throws Exception {
        expression.accept(v);
    }

    @Override
    public Object clone() {
        ExpressionWrapper copy = new ExpressionWrapper((Expression) expression.clone());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return expression + aliasText();
    }
}
