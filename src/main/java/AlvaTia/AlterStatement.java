package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class AlterStatement extends PropertyNode {
    protected AlterStatement(ModelContext context) {
        super(context);
    }
}
