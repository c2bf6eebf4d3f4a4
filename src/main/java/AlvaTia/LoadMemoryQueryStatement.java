package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class LoadMemoryQueryStatement extends PropertyNode {
    protected LoadMemoryQueryStatement(ModelContext context) {
        super(context);
    }
}
