package AlvaTia;

/**
 * NOT condition.
 */
public class NorExpression extends Hint {
    private final Hint operand;

    public NorExpression(Hint operand) {
        this.operand = operand;
    }

    public Hint getOperand() {
        return operand;
    }

    @Override
    public void accept(Visitor v) throws Exception {
        operand.accept(v);
    }

    @Override
    public Object clone() {
        return new NorExpression((Hint) operand.clone());
    }

    @Override
    public String toString() {
        return "NOT " + operand;
    }
}
