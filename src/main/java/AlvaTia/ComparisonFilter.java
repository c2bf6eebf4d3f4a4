package AlvaTia;

/**
 * A comparison of a WHERE clause: left operator right. For IS [NOT] NULL the right side is the
 * NULL literal.
 */
public class ComparisonFilter extends Hint {
    private final Expression left;
    private final ComparisonOp operator;
    private final Expression right;

    public ComparisonFilter(Expression left, ComparisonOp operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public ComparisonOp getOperator() {
        return operator;
    }

    public Expression getRight() {
        return right;
    }

    @Override
    public void accept(Visitor v) throws Exception {
        left.accept(v);
        right.accept(v);
    }

    @Override
    public Object clone() {
        return new ComparisonFilter((Expression) left.clone(), operator, (Expression) right.clone());
    }

    @Override
    public String toString() {
        return left + " " + operator + " " + right;
    }
}
