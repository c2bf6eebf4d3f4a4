package AlvaTia;

/**
 * A script kept as text because a statement in it does not parse.
 */
public class UnparsedStatement extends PropertyNode {
    private final String text;

    public UnparsedStatement(ConnectionFacade p, ModelContext context) {
        super(context);
        this.text = p.getConnectionName();
    }

    private UnparsedStatement(String text, ModelContext context) {
        super(context);
        this.text = text;
    }

    @Override
    public Object clone() {
        UnparsedStatement copy = new UnparsedStatement(text, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return text;
    }
}
