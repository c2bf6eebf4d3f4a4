package AlvaTia;

/**
 * Two conditions joined by AND or OR.
 */
public class OrExpression extends Hint {
    private final Hint left;
    private final LogicalOperator operator;
    private final Hint right;

    public OrExpression(Hint left, LogicalOperator operator, Hint right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Hint getLeft() {
        return left;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public Hint getRight() {
        return right;
    }

    @Override
    public void accept(Visitor v) throws Exception {
        left.accept(v);
        right.accept(v);
    }

    @Override
    public Object clone() {
        return new OrExpression((Hint) left.clone(), operator, (Hint) right.clone());
    }

    @Override
    public String toString() {
        return "(" + left + " " + operator.name().toUpperCase() + " " + right + ")";
    }
}
