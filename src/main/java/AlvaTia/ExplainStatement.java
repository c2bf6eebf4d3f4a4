package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class ExplainStatement extends PropertyNode {
    protected ExplainStatement(ModelContext context) {
        super(context);
    }
}
