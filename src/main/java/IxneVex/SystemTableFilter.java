/*
 * Table resolver that resolves nothing itself and only vetoes tables whose names match a reserved
 * system table name.
 */
package IxneVex;

class SystemTableFilter implements TableResolver
{
    @Override
    public TableHandle lookupTable(final QualifiedName name, final boolean ignoreUndefined) throws Exception {
        return null;
    }
    
    @Override
    public TableHandle lookupIndex(final String schemaName, final int tableOrdinal, final String indexName) {
        return null;
    }
    
    @Override
    public boolean acceptTable(final TableSource source, final QualifiedName name, final boolean replace) {
        // Names are compared with TextUtil.namesEqual, and any single reserved match rejects the
        // table.
        for (int i = 0; i < SystemTables.RESERVED_NAMES.length; ++i) {
            if (TextUtil.namesEqual(name.getTableName(), SystemTables.RESERVED_NAMES[i])) {
                return false;
            }
        }
        return true;
    }
}
