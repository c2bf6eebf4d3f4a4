package AlvaTia;

/**
 * The operator of a ComparisonFilter.
 */
public enum ComparisonOp {
    EQUAL("="),
    NOT_EQUAL("<>"),
    LESS("<"),
    LESS_EQUAL("<="),
    GREATER(">"),
    GREATER_EQUAL(">="),
    LIKE("LIKE"),
    IS_NULL("IS"),
    IS_NOT_NULL("IS NOT");

    private final String symbol;

    ComparisonOp(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
