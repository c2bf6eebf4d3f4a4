package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class CacheStatement extends PropertyNode {
    protected CacheStatement(ModelContext context) {
        super(context);
    }
}
