package AlvaTia;

/**
 * The last pass of the enhanced-SQL engine over a statement split off for it (SupportEnhancedSQL).
 * The MongoDB provider translates every statement it is given itself, so the pass leaves the
 * statement as parsed.
 */
public class StatementTransformer {
    private final boolean strict;

    /** strict: whether statements the engine cannot split are refused rather than passed on. */
    public StatementTransformer(boolean strict) {
        this.strict = strict;
    }

    public void process(ParsedStatement statement) throws Exception {
    }
}
