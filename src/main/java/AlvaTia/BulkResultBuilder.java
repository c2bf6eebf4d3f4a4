/*
 * Turns the outcome of a batched write into per-statement counts, exceptions and result rows.
 * sendBatch sends a batch and reads the reply's first row into error profiles with "index", "code"
 * and "errmsg" entries. fillErrors then turns those profiles into the batch's counts and
 * exceptions. reportErrors builds the same kind of profile from every row of a reply and logs each
 * one. writeResultInfo and writeBulkResultInfo write one "LastResultInfo" row per batch element.
 * applyIdFilter and bindParameters write a statement's WHERE clause as the "q" element after
 * putting parameter values into the expression tree.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.Vector;

final class BulkResultBuilder {
    /** The columns of a write command's reply read by reportErrors: its first write error. */
    static final String[] WRITE_ERROR_ROW = new String[] {
            "writeErrors.0.index", "writeErrors.0.code", "writeErrors.0.errmsg", "writeErrors.0.errInfo"};

    /**
     * Matches batch element i to the first error whose "index" equals the decimal text of i, so an
     * error with index "2" marks the third element failed. Elements with no match get Success
     * "true" and AffectedRows "1". The scan restarts for each element and stops at the first
     * match, so when indexes repeat only the earliest error in the list counts.
     */
    public static void writeResultInfo(ResultStore resultStore,
                                       ValueMapper[] batchProfiles,
                                       ArrayList<ValueMapper> myErrors) throws Exception {
        // Column setup runs only while the store has no LastResultInfo table, so later calls
        // append rows to the same table.
        if (!resultStore.hasTable("LastResultInfo")) {
            ColumnInfo2 myColumnInfo2 = new ColumnInfo2("_id", 12, 2000);
            resultStore.setColumns(new ColumnInfo2[]{myColumnInfo2});
        }

        for (int i = 0; i < batchProfiles.length; i++) {
            ValueMapper errorProfile = null;

            for (ValueMapper error : myErrors) {
                String errorIndex = error.getValue("index");

                if (StringUtils.equalsNullSafe(i + "", errorIndex)) {
                    errorProfile = error;
                    break;
                }
            }

            ValueMapper profile = ProfileFactory.create();

            if (errorProfile != null) {
                profile.setValue("Success", "false");
                profile.setValue("AffectedRows", "0");
                profile.setValue("ErrorStatusCode", errorProfile.getValue("code"));
                profile.setValue("ErrorDescription", errorProfile.getValue("errmsg"));
            } else {
                profile.setValue("Success", "true");
                profile.setValue("AffectedRows", "1");
            }

            // The _id comes from the batch element itself, which ties each result row, failed or
            // not, to its document.
            profile.setValue("_id", batchProfiles[i].getValue("_id"));
            resultStore.addRow("LastResultInfo", profile);
        }
    }

    /**
     * Matches errors as writeResultInfo does, but inserts positional Vectors. With reuseLastError
     * true, matchedError is not reset between elements, so once an element matches an error, every
     * later unmatched element reports that same error. For example, with a single error at index
     * "1" in a batch of four, row 0 succeeds and rows 1, 2 and 3 fail with the same code.
     */
    public static void writeBulkResultInfo(ResultStore resultStore,
                                           ValueMapper[] batchProfiles,
                                           ArrayList<ValueMapper> myErrors,
                                           boolean reuseLastError) throws Exception {
        TableIdentifier myTableIdentifier = TableIdentifier.createReference(null, null, "LastResultInfo").build();

        if (!resultStore.hasTable("LastResultInfo")) {
            ColumnInfo2 myColumnInfo2 = new ColumnInfo2("_id", 12, 2000);
            ColumnInfo2 columnInfo2 = new ColumnInfo2("Success", 12, 2000);
            ColumnInfo2 columnInfo2a = new ColumnInfo2("AffectedRows", 4, 4);
            ColumnInfo2 columnInfo2b = new ColumnInfo2("ErrorStatusCode", 12, 2000);
            ColumnInfo2 columnInfo2c = new ColumnInfo2("ErrorDescription", 12, 2000);
            ColumnInfo2 columnInfo2d = new ColumnInfo2("ErrorMessage", 12, 2000);
            // This column order fixes the order of each Vector below. The fixed text "Bulk
            // operation failed" lands in ErrorMessage and the server's errmsg lands in
            // ErrorDescription.
            resultStore.createTable("LastResultInfo", new ColumnInfo2[]{
                    myColumnInfo2, columnInfo2, columnInfo2a, columnInfo2b, columnInfo2d, columnInfo2c});
        }

        ValueMapper matchedError = null;

        for (int i = 0; i < batchProfiles.length; i++) {
            if (!reuseLastError) {
                matchedError = null;
            }

            for (ValueMapper error : myErrors) {
                String errorIndex = error.getValue("index");

                if (StringUtils.equalsNullSafe(i + "", errorIndex)) {
                    matchedError = error;
                    break;
                }
            }

            Vector myVector = new Vector();
            myVector.add(batchProfiles[i].getValue("_id"));

            if (matchedError != null) {
                myVector.add("false");
                myVector.add("0");
                myVector.add(matchedError.getValue("code"));
                myVector.add("Bulk operation failed");
                myVector.add(matchedError.getValue("errmsg"));
            } else {
                myVector.add("true");
                myVector.add("1");
                // The three nulls keep the Vector at six entries, one per column.
                myVector.add(null);
                myVector.add(null);
                myVector.add(null);
            }

            resultStore.insertRow(myTableIdentifier, myVector);
        }
    }

    /**
     * A matching profile for position i becomes an exception in myErrors[i] and leaves
     * updateCount[i] as it was. Otherwise updateCount[i] becomes 1. myErrors must be at least as
     * long as updateCount, and a null list counts as no errors. Example: on fresh arrays of three,
     * one profile with index "1" gives counts [1, 0, 1] and an exception only at position 1.
     */
    public static void fillErrors(int[] updateCount,
                                  Exception[] myErrors,
                                  ArrayList<ValueMapper> myErrorMessages) throws Exception {
        for (int i = 0; i < updateCount.length; i++) {
            ValueMapper myErrorMessage = null;

            if (myErrorMessages != null) {
                for (ValueMapper errorMessage : myErrorMessages) {
                    String errorIndex = errorMessage.getValue("index");

                    if (StringUtils.equalsNullSafe(i + "", errorIndex)) {
                        myErrorMessage = errorMessage;
                        break;
                    }
                }
            }

            if (myErrorMessage != null) {
                myErrors[i] = ErrorMessages.newError("Error Message: index:{0}, code:{1}, errmsg: \"{2}\".",
                        myErrorMessage.getValue("index"),
                        myErrorMessage.getValue("code"),
                        myErrorMessage.getValue("errmsg"));
            } else {
                updateCount[i] = 1;
            }
        }
    }

    /**
     * Reads every remaining row as index, code, errmsg and errInfo from columns 0 to 3. It logs
     * each row at level 0 and appends one profile per row. The list is never cleared here, so
     * profiles from earlier calls stay in it.
     */
    public static void reportErrors(MongoConnection2 warnings, PagedResultSet PagedResultSet, ArrayList<ValueMapper> myErrorMessages)
            throws DriverException {
        while (PagedResultSet.nextRow()) {
            Object dbObject = PagedResultSet.getObject(0);   //index
            Object code = PagedResultSet.getObject(1);  //code
            Object errorMessage = PagedResultSet.getObject(2);  //errmsg
            Object errInfo = PagedResultSet.getObject(3);    //errInfo

            if (errInfo != null) {
                warnings.logMessage(ErrorMessages.format("Error Message: index:{0}, code:{1}, errmsg: \"{2}\", errInfo: \"{3}\".",
                        dbObject,
                        code,
                        errorMessage, errInfo), 0);
            } else {
                warnings.logMessage(ErrorMessages.format("Error Message: index:{0}, code:{1}, errmsg: \"{2}\".",
                        dbObject,
                        code,
                        errorMessage), 0);
            }

            // When errInfo is present it is appended to the stored errmsg, so exceptions that
            // fillErrors later builds from this profile carry the detailed JSON.
            String myErrorMessage = errInfo != null ? ErrorMessages.format("{0}. The detailed JSON info: {1}.", errorMessage, errInfo) : StringUtils.asString(errorMessage);
            ValueMapper myErrorProfile = ProfileFactory.create();
            // The index is stored as text because fillErrors compares it with the string form of
            // each position.
            myErrorProfile.setValue("index", StringUtils.asString(dbObject));
            myErrorProfile.setValue("code", StringUtils.asString(code));
            myErrorProfile.setValue("errmsg", myErrorMessage);
            myErrorMessages.add(myErrorProfile);
        }
    }

    /**
     * Sends a batch's write command and sets the count and error of each of its statements from
     * the reply: "n" documents changed, and the first of the "writeErrors" with the server's message.
     */
    static void sendBatch(QueryResultBase batch, AuthRequest request) throws Exception {
        // Cleared first, so if sending or decoding throws, the batch keeps no counts or errors
        // from an earlier run.
        batch.columnIndexes = null;
        batch.errors = null;
        ArrayList<ValueMapper> failures = new ArrayList<ValueMapper>();
        int changed = 0;
        try {
            PathNode fields = PathNode.fromPaths(AbstractMetaQuery.WRITE_ERROR_FIELDS, AbstractMetaQuery.WRITE_ERROR_FIELDS);
            PagedResultSet reply = new PagedResultSet(batch.parent, request, new ResponseDecoder(batch.dataSource, fields));
            try {
                // Only the first reply row is read. Column 1 holds "n" and columns 2 to 4 hold one
                // write error, so at most one failure is recorded per batch.
                if (reply.nextRow()) {
                    Object n = reply.getObject(1);
                    // parseDouble falls back to 0 and the cast truncates, so "2" or "2.0" becomes
                    // 2 and a missing "n" becomes 0.
                    changed = n == null ? 0 : (int) StringUtils.parseDouble(n.toString(), 0);
                    if (reply.getObject(2) != null) {
                        ValueMapper failure = ProfileFactory.create();
                        failure.setValue("index", StringUtils.asString(reply.getObject(2)));
                        failure.setValue("code", StringUtils.asString(reply.getObject(3)));
                        failure.setValue("errmsg", StringUtils.asString(reply.getObject(4)));
                        failures.add(failure);
                    }
                }
            } finally {
                reply.close();
            }
            // Fresh arrays start at 0 and null, and fillErrors then sets 1 for each statement
            // without an error.
            batch.columnIndexes = new int[batch.count];
            batch.errors = new Exception[batch.count];
            fillErrors(batch.columnIndexes, batch.errors, failures);
            // The reply's "n" replaces the count only for a lone successful statement, so count 1
            // with n 0 gives 0. In larger batches each successful statement counts 1.
            if (batch.count == 1 && batch.errors[0] == null) {
                batch.columnIndexes[0] = changed;
            }
        } finally {
            // endBatch runs on every path, including when sending or reading fails.
            batch.endBatch();
        }
    }

    /**
     * Writes the element "q" of a batch's current statement: the filter from its WHERE clause,
     * with the statement's parameters bound to their values.
     */
    static void applyIdFilter(QueryResultBase batch, PropertyNode statement, ExecuteOptions parameters) throws Exception {
        // Parameters are bound into the WHERE tree in place before writing, so writeExpression
        // sees their values.
        Hint where = statement.getWhereClause();
        if (where != null && parameters != null) {
            bindParameters(where, parameters);
        }
        // The builder appends problem text here instead of throwing, and the check after the
        // element is closed turns that text into one error.
        StringBuilder failures = new StringBuilder();
        AbstractCommandBuilder filter = new AbstractCommandBuilder(batch.session, batch.dataSource, failures) {
        };
        filter.initFrom(statement);
        batch.writer.startElement("q", 3);
        if (where != null) {
            filter.writeExpression(batch.writer, where);
        }
        // Closed before the failure check, so the writer's nesting stays balanced even when the
        // error is thrown.
        batch.writer.endElement();
        if (failures.length() > 0) {
            throw ErrorMessages.newError("Failed to write bson, {0}", failures.toString());
        }
    }

    /** Sets the value of each parameter of the condition from the statement's parameters. */
    static void bindParameters(Expression condition, ExecuteOptions parameters) {
        // Comparisons bind their two operands, OR and NOR nodes recurse into their operands, and
        // any other node type is left unchanged.
        if (condition instanceof ComparisonFilter) {
            bindParameter(((ComparisonFilter) condition).getLeft(), parameters);
            bindParameter(((ComparisonFilter) condition).getRight(), parameters);
        } else if (condition instanceof OrExpression) {
            bindParameters(((OrExpression) condition).getLeft(), parameters);
            bindParameters(((OrExpression) condition).getRight(), parameters);
        } else if (condition instanceof NorExpression) {
            bindParameters(((NorExpression) condition).getOperand(), parameters);
        }
    }

    private static void bindParameter(Expression e, ExecuteOptions parameters) {
        // Only ArgumentValues marked as parameters are bound, and a name that ParameterLookup does
        // not find leaves the value as it was.
        if (e instanceof ArgumentValue && ((ArgumentValue) e).isParameter()) {
            NamedParam param = ParameterLookup.find(parameters, ((ArgumentValue) e).getName());
            if (param != null) {
                ((ArgumentValue) e).setValue(QueryTranslator.toValue(param.getValue()));
            }
        }
    }
}
