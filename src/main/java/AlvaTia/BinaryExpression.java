package AlvaTia;

/**
 * An arithmetic or concatenation expression: left operator right.
 */
public class BinaryExpression extends Expression {
    private final Operator operator;
    private final Expression left;
    private final Expression right;

    public BinaryExpression(Operator operator, Expression left, Expression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Operator getOperator() {
        return operator;
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }

    @Override
    public boolean isConstant() {
        return left.isConstant() && right.isConstant();
    }

    @Override
    public void accept(Visitor v) throws Exception {
        left.accept(v);
        right.accept(v);
    }

    @Override
    public Object clone() {
        return new BinaryExpression(operator, (Expression) left.clone(), (Expression) right.clone());
    }

    @Override
    public String toString() {
        String symbol;
        switch (operator) {
            case CONCAT: symbol = "||"; break;
            case PLUS: symbol = "+"; break;
            case MINUS: symbol = "-"; break;
            case MULTIPLY: symbol = "*"; break;
            case DIVIDE: symbol = "/"; break;
            case MODULUS: symbol = "%"; break;
            default: symbol = "&"; break;
        }
        return "(" + left + " " + symbol + " " + right + ")";
    }
}
