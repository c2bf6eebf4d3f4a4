package AlvaTia;

import java.util.List;

/**
 * Counts the rows affected by a bulk command.
 */
public class AffectedRowCounter implements UpdateResultHandler {
    @Override
    public int countAffectedRows(final ConnectionSettings2 session, final ExecuteCommand object) throws Exception {
        // Declare system table identifier.
        TableIdentifier bulkResultTableIdentifier = TableIdentifier.builder("LastResultInfo").build();

        // Obtain the DML handle.
        BulkRowsManager manager = null;
        StatementHandle statementHandle = null;
        AlterColumnRequest result = null;

        // Compute the cumulative number of affected rows.
        int affectedRows = 0;
        try {
            if (session instanceof BulkSession)
                manager = ((BulkSession) session).getBulkRowsManager();

            if (manager == null)
                throw ErrorFactory.error(ErrorCategory.BULK, "Unable to resolve the BulkRowsManager.");

            statementHandle = manager.openStatement(bulkResultTableIdentifier);
            result = manager.getTable(bulkResultTableIdentifier).select(statementHandle, null, 0);

            // Resolve columns.
            ColumnMap columns = new ColumnMap(result.getMetadata());
            int success = columns.indexOf("Success", null), affected = columns.indexOf("AffectedRows", null);

            // Read all rows from the result table and sum the affected rows.
            while (result.next()) {
                Object v = new Object();

                if (affected >= 0)
                    v = result.getValue(affected, 4);

                // If there is a valid value then, aggregate it.
                if (v instanceof Integer) {
                    affectedRows += (Integer) v;
                    continue;
                }

                // Try to count successful rows.
                if (success >= 0) {
                    v = result.getValue(success, 16);
                    if (v instanceof Boolean && (Boolean) v)
                        affectedRows++;
                }
            }
        } finally {
            // Free resources.
            if (result != null)
                result.close();
            if (statementHandle != null)
                statementHandle.close();
        }
        return affectedRows;
    }

    @Override
    public int readAffectedRows(final ConnectionSettings2 session, final ExecuteCommand object, final List<ValueMapper> result)
            throws Exception {
        // If the first row can be interpreted as affected rows then set this value.
        String applicationName = result.get(0).get("@affectedrows");
        if (!StringUtils.isEmpty(applicationName)) {
            int status = StringUtils.toInt(applicationName, -1);
            result.remove(0);
            return status;
        }

        return -1;
    }
}
