package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class CreateStatement extends PropertyNode {
    protected CreateStatement(ModelContext context) {
        super(context);
    }
}
