package AlvaTia;

/**
 * An INSERT built in code rather than parsed: its table and its columns, each with its value as
 * assignment, are set directly.
 */
class CreateIndexStatement extends InsertStatement {
    CreateIndexStatement(ModelContext context) {
        super(context);
    }

    void setColumns(ExpressionList<Column> columns) {
        getColumns().clear();
        getColumns().addAll(columns);
    }

    void setTable(TableIdentifier table) {
        this.tableReference = table;
        this.tableName = table == null ? null : table.getName();
    }
}
