package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class FetchStatement extends PropertyNode {
    protected FetchStatement(ModelContext context) {
        super(context);
    }
}
