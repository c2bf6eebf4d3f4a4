/*
 * Wraps another result set and passes rows and values straight through. It presents column
 * metadata rebuilt from the delegate's columns, with names, labels and optional data types taken
 * from a list of column mappings. It reports itself as not updatable, answers false for every
 * isNull call and gives an update count of -1.
 */
package AlvaTia;

final class ColumnMappedResultSet implements AlterColumnRequest
{
    private final AlterColumnRequest delegate;
    private ColumnInfo2[] columns;
    
    public ColumnMappedResultSet(final AlterColumnRequest delegate, final ExpressionList<Column> mappings) throws Exception {
        this.delegate = delegate;
        // The mapping list sets the column count. The delegate must expose at least that many
        // columns, since entry i reads info[i], and any extra delegate columns are dropped.
        this.columns = new ColumnInfo2[mappings.size()];
        final ColumnInfo2[] info = this.delegate.getColumns();
        for (int i = 0; i < this.columns.length; ++i) {
            // A mapping with a data type overrides both the type name and the SQL type; otherwise
            // both come from the delegate column. The name and label always come from the mapping.
            this.columns[i] = new ColumnMeta(info[i].getCatalogName(), info[i].getSchemaName(), info[i].getTableName(), (mappings.get(i).getDataType() != null) ? mappings.get(i).getDataType().getTypeName() : info[i].getTypeName(), (mappings.get(i).getDataType() != null) ? mappings.get(i).getDataType().getSqlType() : info[i].getSqlType(), mappings.get(i).getName(), mappings.get(i).getLabel(), info[i].getPrecision(), info[i].getScale(), info[i].getDisplaySize(), info[i].getNullability(), info[i].isAutoIncrement(), info[i].isCaseSensitive(), info[i].isSearchable(), info[i].isSigned(), info[i].isCurrency(), info[i].isReadOnly(), info[i].isWritable(), info[i].isDefinitelyWritable(), info[i].getColumnClassName(), info[i].getBaseColumnName(), ColumnTypes.resolveType((ColumnSource)info[i]));
        }
    }
    
    public boolean supportsUpdates() throws Exception {
        return false;
    }
    
    @Override
    public boolean next() throws Exception {
        return this.delegate.next();
    }
    
    public boolean isNull(final int column) throws Exception {
        return false;
    }
    
    @Override
    public void close() throws Exception {
        this.delegate.close();
    }
    
    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return this.columns;
    }
    
    @Override
    public Object getValue(final int column) throws Exception {
        return this.delegate.getValue(column);
    }
    
    public void setOptions(final EventListener messages) {
    }
    
    @Override
    public Object getValue(final int row, final int column) throws Exception {
        return this.delegate.getValue(row, column);
    }
    
    @Override
    public int getColumnCount() {
        return this.columns.length;
    }
    
    @Override
    public int getUpdateCount() {
        return -1;
    }
}
