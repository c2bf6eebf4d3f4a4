/*
 * Visits a parsed statement and fails when a referenced table cannot be resolved, unless
 * CreateTableOnInsert is on or the name matches a temporary table. Only table references and
 * inserts are checked; column, index and constraint visits do nothing.
 */
package AlvaTia;

final class TableExistenceChecker implements Visitor {
    private final TableResolver tableResolver;
    private final ConnectionSettings2 settings;

    public TableExistenceChecker(TableResolver tableResolver, ConnectionSettings2 settings) {
        this.tableResolver = tableResolver;
        this.settings = settings;
    }

    @Override
    public void visitTableReference(TableIdentifier tableRef) throws DriverException {
        boolean createOnInsert = false;
        try {
            // An unreadable or missing property counts as false, so the check stays on.
            createOnInsert = StringUtils.toBoolean(this.settings.getProperty("CreateTableOnInsert"), false);
        } catch (Exception e) {
        }
        if (createOnInsert) {
            return;
        }
        if (TemporaryTables.find(tableRef, this.settings) != null) {
            return;
        }
        try {
            // Any resolver exception, not only a lookup miss, is reported as the table not
            // existing.
            this.tableResolver.resolve(tableRef.getName());
        } catch (Exception e) {
            throw ErrorFactory2.create(new DriverMessage(ErrorCategory.DATA_SOURCE, 0, Messages.format("The table [{0}] does not exist.", tableRef.getName())));
        }
    }

    public void visitInsert(PropertyNode insertStmt) throws DriverException {
        visitTableReference(insertStmt.getTable());
    }

    @Override
    public void visitColumn(Column column) throws DriverException {
    }

    public void visitIndex(IndexDefinition index) throws DriverException {
    }

    public void visitConstraint(ConstraintDefinition constraint) throws DriverException {
    }
}
