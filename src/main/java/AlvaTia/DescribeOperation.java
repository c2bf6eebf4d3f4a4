package AlvaTia;

import java.sql.Types;

/**
 * Runs DESCRIBE table: a row for each column of the table (its name, type name, size, whether it may be
 * null and whether it is a key), read as a SELECT * on the table reads them; a table that does not
 * exist fails as that SELECT does.
 */
final class DescribeOperation extends AbstractOperation {
    public DescribeOperation(ConnectionSettings2 settings, MongoConnection2 connection, DescribeCommand statement) {
        super(settings, connection, statement, null);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        ResultHolder result = new ResultHolder(new ColumnInfo2[] { new ColumnInfo2("ColumnName", Types.VARCHAR, 512),
                new ColumnInfo2("DataTypeName", Types.VARCHAR, 255), new ColumnInfo2("Length", Types.INTEGER, 10),
                new ColumnInfo2("IsNullable", Types.BOOLEAN, 5), new ColumnInfo2("IsKey", Types.BOOLEAN, 5) });
        for (ColumnInfo2 column : ConfigParser.getTableDefinition(this.session, null, this.collection, this.node.getTable().getName())) {
            String[] values = { column.getName(), column.getTypeName(), String.valueOf(column.getColumnSize()),
                    String.valueOf(column.isNullable()), String.valueOf(column.isKey()) };
            ValueMapper row = ProfileFactory.create();
            for (int i = 0; i < values.length; i++) {
                row.setValue(result.columns[i].getName(), values[i]);
            }
            result.rows.add(row);
        }
        return new RowCursor(result);
    }
}
