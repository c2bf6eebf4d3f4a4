/*
 * Callbacks for schema objects: indexes and sequences, each with a matching leave call, plus
 * columns, foreign keys and views, and describeColumn, which returns text for a column.
 */
package AlvaTia;

interface SchemaVisitor {
    public void visitIndex(IndexDefinition index);

    public void visitColumn(ColumnDescriptor column);

    public void leaveIndex(IndexDefinition index);

    public void visitForeignKey(ForeignKeyDefinition foreignKey);

    public void visitSequence(SequenceDefinition sequence);

    public void leaveSequence(SequenceDefinition sequence);

    public void visitView(ViewDefinition view);

    public String describeColumn(ColumnDescriptor column);
}
