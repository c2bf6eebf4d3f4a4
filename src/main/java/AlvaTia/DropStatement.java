package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class DropStatement extends PropertyNode {
    protected DropStatement(ModelContext context) {
        super(context);
    }
}
