package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class CopyFromStatement extends PropertyNode {
    protected CopyFromStatement(ModelContext context) {
        super(context);
    }
}
