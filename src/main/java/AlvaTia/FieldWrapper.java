package AlvaTia;

/**
 * A value made of several values (an array), as assigned to a column by INSERT.
 */
public class FieldWrapper extends Expression {
    private final Expression[] elements;

    public FieldWrapper(Expression[] elements) {
        this.elements = elements == null ? new Expression[0] : elements;
    }

    /** The values of the array, in order. */
    public Expression[] getElements() {
        return elements;
    }

    @Override
    public boolean isConstant() {
        for (Expression e : elements) {
            if (e != null && !e.isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void accept(Visitor v) throws Exception {
        for (Expression e : elements) {
            if (e != null) {
                e.accept(v);
            }
        }
    }

    @Override
    public Object clone() {
        Expression[] copy = new Expression[elements.length];
        for (int i = 0; i < elements.length; i++) {
            copy[i] = elements[i] == null ? null : (Expression) elements[i].clone();
        }
        return new FieldWrapper(copy);
    }
}
