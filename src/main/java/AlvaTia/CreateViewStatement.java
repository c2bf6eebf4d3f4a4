package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class CreateViewStatement extends PropertyNode {
    protected CreateViewStatement(ModelContext context) {
        super(context);
    }
}
