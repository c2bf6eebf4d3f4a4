package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class GetDeletedStatement extends PropertyNode {
    protected GetDeletedStatement(ModelContext context) {
        super(context);
    }
}
