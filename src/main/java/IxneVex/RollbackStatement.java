package IxneVex;

public class RollbackStatement extends Statement {

    private String savepointName;

    public RollbackStatement(StatementContext owner) {

        super(owner);
    }

    /**
     * Constructs a new RollbackStatement by reading it from the given tokenizer.
     * The ROLLBACK keyword may be followed by a single savepoint name.
     *
     * @param kubParser the tokenizer to read the statement from
     * @param shHandler the context that owns this statement
     * @throws Exception If a parsing error occurs
     */
    public RollbackStatement(Tokenizer kubParser,
                             StatementContext shHandler) throws Exception {

        super(shHandler);

        // Consumes the ROLLBACK keyword first, so the next token read is either the end of input
        // or the savepoint name.
        kubParser.expectKeyword("ROLLBACK");

        Token token = kubParser.next();

        // With nothing after ROLLBACK, savepointName stays null, which callers read as a plain
        // rollback.
        if (!token.isEnd()) {
            savepointName = token.text;
            token = kubParser.next();

            // Only one token may follow the keyword; any second token, such as a two-word name,
            // fails the parse.
            if (!token.isEnd()) {
                throw ErrorFactory.createException("Unexpected token encountered: [{0}].", token.text);
            }
        }
    }

    /**
     * Retrieves the string, if any, which was specified as the
     * savepoint name for this rollback operation.
     *
     * @return  the string, if any, which was specified as the
     * savepoint name for this rollback operation
     */
    public String getSavepointName() {
        return savepointName;
    }

    @Override
    public void visit(
        StatementNavigator navigator) throws Exception {}

    @Override
    public Object clone() {

        // A null owner is passed here, and copyFrom then fills in the state from this statement.
        RollbackStatement copy = new RollbackStatement(null);

        copy.copyFrom(this);

        return copy;
    }

    @Override
    protected void copyFrom(Statement other) {

        super.copyFrom(other);

        // Assumes other is a RollbackStatement; any other Statement type throws
        // ClassCastException.
        this.savepointName = ((RollbackStatement) other).getSavepointName();
    }
}
