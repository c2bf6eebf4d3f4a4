package AlvaTia;

/**
 * A statement kind the operation dispatcher names; the parser of this driver builds no such node.
 */
public abstract class DescribeCommand extends PropertyNode {
    protected DescribeCommand(ModelContext context) {
        super(context);
    }
}
