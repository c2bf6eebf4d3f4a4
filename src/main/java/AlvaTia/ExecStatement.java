package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class ExecStatement extends PropertyNode {
    protected ExecStatement(ModelContext context) {
        super(context);
    }
}
