package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class SelectFromStatement extends PropertyNode {
    protected SelectFromStatement(ModelContext context) {
        super(context);
    }
}
