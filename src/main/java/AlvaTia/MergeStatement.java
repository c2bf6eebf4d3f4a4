package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class MergeStatement extends PropertyNode {
    protected MergeStatement(ModelContext context) {
        super(context);
    }
}
