package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class ReplicateStatement extends PropertyNode {
    protected ReplicateStatement(ModelContext context) {
        super(context);
    }
}
