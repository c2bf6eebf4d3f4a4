package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class MemoryQueryStatement extends PropertyNode {
    protected MemoryQueryStatement(ModelContext context) {
        super(context);
    }
}
