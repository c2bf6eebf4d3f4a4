package AlvaTia;

/**
 * Base of the value expressions of a parsed statement.
 */
public abstract class Expression implements Copyable {

    /** True when the value does not depend on a row (literals and parameters). */
    public boolean isConstant() {
        return false;
    }

    public boolean isLiteral() {
        return false;
    }

    public Literal getLiteral() {
        return null;
    }

    public boolean hasValue() {
        return false;
    }

    public Literal getValue() {
        return null;
    }

    /** Shows the columns this expression reads to the visitor. */
    public void accept(Visitor v) throws Exception {
    }

    @Override
    public abstract Object clone();
}
