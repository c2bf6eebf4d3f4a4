package AlvaTia;

/**
 * A statement kind that ParsedStatement names; the parser of this driver builds no such node.
 */
public abstract class KillStatement extends PropertyNode {
    protected KillStatement(ModelContext context) {
        super(context);
    }
}
