package AlvaTia;

/**
 * A pass of the enhanced-SQL engine over a statement split off for it (SupportEnhancedSQL). The
 * MongoDB provider translates every statement it is given itself, so the pass leaves the
 * statement as parsed.
 */
public class EnhancedSqlRewriter {
    public void process(ParsedStatement statement) throws Exception {
    }
}
