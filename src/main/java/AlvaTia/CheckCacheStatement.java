package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class CheckCacheStatement extends PropertyNode {
    protected CheckCacheStatement(ModelContext context) {
        super(context);
    }
}
