/*
 * Modify command whose commandType is "UPSERT". Cloning builds a new instance and copies this
 * one's state into it through copyFrom.
 */
package AlvaTia;

public class UpsertCommand  extends ModifyCommand {

    public UpsertCommand(ModelContext context) {
        super(context);
        commandType = "UPSERT";
    }

    public UpsertCommand(ConnectionFacade connection, ModelContext context) throws Exception {
        super(connection, context);
        commandType = "UPSERT";
    }

    @Override
    public Object clone() {
        // Built with a null context, so the clone gets its state only from what copyFrom carries
        // over.
        UpsertCommand cloned = new UpsertCommand(null);
        cloned.copyFrom(this);
        return cloned;
    }
}
