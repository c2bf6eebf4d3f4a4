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
            this.tableResolver.resolve(tableRef.getName());
        } catch (Exception e) {
            throw ErrorFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, 0, Messages.format("The table [{0}] does not exist.", tableRef.getName())));
        }
    }

    @Override
    public void visitInsert(PropertyNode insertStmt) throws DriverException {
        visitTableReference(insertStmt.getTable());
    }

    @Override
    public void visitColumn(Column column) throws DriverException {
    }

    @Override
    public void visitIndex(IndexDefinition index) throws DriverException {
    }

    @Override
    public void visitConstraint(ConstraintDefinition constraint) throws DriverException {
    }
}
