package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class CallStatement extends PropertyNode {
    protected CallStatement(ModelContext context) {
        super(context);
    }
}
