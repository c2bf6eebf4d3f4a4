package AlvaTia;

/**
 * A statement kind the operation dispatcher names; the parser of this driver builds no such node.
 */
public abstract class ReplaceCommand extends PropertyNode {
    protected ReplaceCommand(ModelContext context) {
        super(context);
    }

    /** The document that replaces the matched one, or null to replace it with the row's values. */
    public abstract Object getReplacement();
}
