package AlvaTia;

/**
 * REPLACE [INTO] table [(columns)] VALUES (values) or REPLACE [INTO] table [(columns)] SELECT ...: each row
 * replaces the whole document with its _id, or is added when there is none.
 */
public class ReplaceCommand extends ModifyCommand {
    public ReplaceCommand(ModelContext context) {
        super(context);
        commandType = "REPLACE";
    }

    public ReplaceCommand(ConnectionFacade p, ModelContext context) throws Exception {
        super(p, context);
        commandType = "REPLACE";
    }

    /**
     * The SELECT whose rows replace the documents, or null when the row is the one of VALUES (as with
     * INSERT and UPSERT, the SELECT form runs without parameter values, the VALUES form with them).
     */
    public Object getReplacement() {
        return getSelectClause();
    }

    @Override
    public Object clone() {
        ReplaceCommand cloned = new ReplaceCommand(null);
        cloned.copyFrom(this);
        return cloned;
    }
}
