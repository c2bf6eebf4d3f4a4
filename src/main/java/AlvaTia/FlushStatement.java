package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class FlushStatement extends PropertyNode {
    protected FlushStatement(ModelContext context) {
        super(context);
    }
}
