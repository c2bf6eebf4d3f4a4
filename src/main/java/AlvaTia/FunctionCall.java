package AlvaTia;

/**
 * A function call such as COUNT(*) or UPPER(name); the column name is the function name.
 */
public class FunctionCall extends Column {
    private ExpressionList<Expression> arguments;

    public FunctionCall(String name, ExpressionList<Expression> arguments) {
        super(name);
        this.arguments = arguments == null ? new ExpressionList<Expression>() : arguments;
    }

    public ExpressionList<Expression> getArguments() {
        return arguments;
    }

    @Override
    public void accept(Visitor v) throws Exception {
        for (Expression a : arguments) {
            a.accept(v);
        }
    }

    @Override
    public Object clone() {
        FunctionCall copy = new FunctionCall(name, null);
        copy.copyFrom(this);
        copy.arguments = (ExpressionList<Expression>) arguments.clone();
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < arguments.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(arguments.get(i));
        }
        return sb.append(')').append(aliasText()).toString();
    }
}
