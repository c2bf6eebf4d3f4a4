/*
 * Turns the primary-key columns of a column list into a named PRIMARY KEY constraint clause. Names
 * are quoted with a private copy of the given capabilities, or of DEFAULT when null is passed.
 * setTable is optional and only feeds the constraint name.
 */
package AlvaTia;

class PrimaryKeyConstraintBuilder extends ModelContext {
    private TableIdentifier table;
    private DatabaseCapabilities identifierQuoter;

    public PrimaryKeyConstraintBuilder(DatabaseCapabilities capabilities) {
        if (capabilities == null) {
            this.identifierQuoter = DatabaseCapabilities.DEFAULT.copy();
        } else {
            this.identifierQuoter = capabilities.copy();
        }
    }

    public void setTable(TableIdentifier tableIdentifier) {
        this.table = tableIdentifier;
    }

    @Override
    public String toSql(ExpressionList<ColumnDefinition> columns) throws Exception {
        StringBuilder pkCols = new StringBuilder();
        // Columns keep list order; with id and code marked as keys, the list reads id, code in
        // quoted form.
        for (ColumnDefinition column : columns) {
            if (column.primaryKey) {
                if (pkCols.length() > 0) {
                    pkCols.append(", ");
                }
                pkCols.append(this.identifierQuoter.quoteIdentifier(column.name));
            }
        }
        if (pkCols.length() > 0) {
            StringBuilder sb = new StringBuilder();
            // Constraint name: hash of table and key columns plus a random suffix.
            sb.append("CONSTRAINT pk_");
            // The first eight characters of a hash of table name, underscore and key list are
            // followed by eight random characters, so two calls for the same table give different
            // names.
            sb.append(StringUtils.hash(((this.table != null ? this.table.getFullName() : "") + "_") + pkCols.toString()).substring(0, 8));
            sb.append("_").append(StringUtils.randomId().substring(0, 8));
            sb.append(" PRIMARY KEY(").append(pkCols.toString()).append(")");
            return sb.toString();
        }
        // Returns null when no column is marked as a primary key, so callers must handle the
        // missing clause.
        return null;
    }
}
