package AlvaTia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs REPLACE INTO table (columns) SELECT ...: each row of the SELECT replaces the document with its _id,
 * or is added when there is none, as ReplaceDocumentOperation does for the row of VALUES; the i-th column
 * takes the i-th value of the row. The rows of SELECT ... FROM [name#TEMP] are those of the connection's
 * temporary table (the column of a value is the one the select list names, else the REPLACE column);
 * any other SELECT runs as a query. The result is the count of documents replaced or added.
 */
final class ReplaceOperation extends AbstractOperation {
    public ReplaceOperation(ConnectionSettings2 settings, MongoConnection2 connection, ReplaceCommand statement) {
        super(settings, connection, statement, null);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        ReplaceCommand replace = (ReplaceCommand) this.node;
        ColumnDefinition select = replace.getSelectClause();
        ExpressionList<Column> columns = replace.getColumns();
        List<Object[]> rows = new ArrayList<Object[]>();
        List<Map<String, String>> temp = TempTables.rows(this.session, select.getTable().getName());
        if (temp != null) {
            for (Map<String, String> values : temp) {
                TreeMap<String, String> named = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                named.putAll(values);
                Object[] row = new Object[columns.size()];
                for (int i = 0; i < row.length; i++) {
                    Column item = i < select.getColumns().size() && !(select.getColumns().get(i) instanceof ExpressionColumn) ? select.getColumns().get(i) : columns.get(i);
                    row[i] = named.get(item.getName());
                }
                rows.add(row);
            }
        } else {
            AlterColumnRequest result = new QueryPlanFactory(this.session, this.connection, select, this.queryOptions, false).fetch().getResult();
            try {
                if (result.getColumnCount() != columns.size()) {
                    throw ErrorMessages.newError("The REPLACE names {0} columns but its SELECT gives {1}.", columns.size(), result.getColumnCount());
                }
                while (result.next()) {
                    Object[] row = new Object[columns.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = result.getValue(i);
                    }
                    rows.add(row);
                }
            } finally {
                result.close();
            }
        }
        ReplaceCommand one = (ReplaceCommand) replace.clone();
        int replaced = 0;
        for (Object[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                one.getColumns().get(i).assignment = new ArgumentValue(QueryTranslator.toValue(row[i]));
            }
            replaced += new ReplaceDocumentOperation(this.session, this.connection, one, this.queryOptions).getResult().getUpdateCount();
        }
        return new SuccessResult(replaced);
    }
}
