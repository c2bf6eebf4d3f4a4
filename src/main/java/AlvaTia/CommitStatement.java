package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class CommitStatement extends PropertyNode {
    protected CommitStatement(ModelContext context) {
        super(context);
    }
}
