package AlvaTia;

/**
 * Links each column a statement names to the table's column of that name, so the translation
 * knows its type.
 */
final class ColumnMapVisitor implements Visitor {
    /** The table's columns, or null when they are not known. */
    private final ColumnMap fields;

    public ColumnMapVisitor(ColumnMap fields) {
        this.fields = fields;
    }

    @Override
    public void visitTableReference(TableIdentifier table) {
    }

    @Override
    public void visitColumn(Column column) {
        if (this.fields == null || column.getReference() != null || column instanceof ExpressionColumn) {
            return;
        }
        ColumnInfo2 field = this.fields.find(column.getName());
        if (field != null) {
            column.setReference(new Reference(field));
        }
    }
}
