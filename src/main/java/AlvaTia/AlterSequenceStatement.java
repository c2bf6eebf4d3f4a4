package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class AlterSequenceStatement extends PropertyNode {
    protected AlterSequenceStatement(ModelContext context) {
        super(context);
    }
}
