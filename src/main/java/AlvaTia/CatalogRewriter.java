/*
 * Rewrites identifiers of TABLE objects: flag bits decide whether catalog and schema are kept or
 * defaulted, names may be truncated, and a new identifier is built only when something changed.
 * Column definitions are cloned and reprocessed the same way. Both overrides then pass the result
 * on to the base rewriter.
 */
package AlvaTia;

public final class CatalogRewriter extends NameRewriter {
    private int maxLength = -1;
    /**
     * Bit value 4 enables the catalog and 2 the schema; the default 7 has both set.
     */
    private int flags = 7;
    private String defaultCatalog = null;
    private String defaultSchema = null; 
    
    public void setFlags(int xflags) {
        flags = xflags;
    }
    
    public void setDefaultCatalog(String c) {
        defaultCatalog = c;
    }    
    
    public void setDefaultSchema(String schema) {
        defaultSchema = schema; 
    }
    
    @Override
    protected TableIdentifier rewriteName(TableIdentifier tid) throws Exception {  
		if(objectType == ObjectType.TABLE) {
            String catalog = null;
            String oldCatalog = tid.getCatalog();
            // When the bit is clear the catalog becomes null and is dropped from the identifier;
            // when it is set, a missing catalog falls back to defaultCatalog.
            if((flags & 4) > 0) {
                catalog = oldCatalog;
                if(catalog == null) {
                    catalog = defaultCatalog;
                }
            }

            String schema = null;
            String oldSchema = tid.getSchema();
            if((flags & 2) > 0) {
                schema = oldSchema;
                if(schema == null) {
                    schema = defaultSchema;
                }
            }
            
			String oldTableName = tid.getName();
            String tableName = oldTableName;
			// Only a positive maxLength truncates; with 8, "customers_archive" would become
			// "customer".
			if(maxLength > 0 && tableName != null && tableName.length() > maxLength) {
				tableName = tableName.substring(0, maxLength);
            }
            
            // Null-aware comparisons decide whether to rebuild; an unchanged identifier is passed
            // on as the same object.
            boolean modified = !StringUtils.areEqual(oldCatalog, catalog)
                    || !StringUtils.areEqual(oldSchema, schema)
                    || !StringUtils.areEqual(oldTableName, tableName);
            
            if(modified) {
                // The rebuilt identifier keeps alias, kind, hints, options and positions, and
                // records the pre-rewrite table name as its original name unless one is already
                // set.
                tid = TableIdentifier.builder(catalog, schema, tableName)
                        .originalName(tid.hasOriginalName() ? tid.getOriginalName() : oldTableName)
                        .with(tid.getAlias()).with(tid.getKind()).with(tid.getHints()).with(tid.getOptions())
                        .with(tid.getStartPosition()).with(tid.getEndPosition()).build();
			}
		}
        
        return super.rewriteName(tid);
	}
    
    @Override
    protected Column rewriteStatement(Column xcol) throws Exception {
        if(xcol instanceof DefinedColumn) {
            DefinedColumn st = (DefinedColumn)xcol;
            DefinitionHolder sth = (DefinitionHolder)st.getHolder();
            // The definition is cloned so that processStatement works on a copy; a new
            // DefinedColumn wraps it only when processStatement returns true.
            ColumnDefinition def = (ColumnDefinition)sth.getDefinition().clone();
            ParsedStatement sd = new ParsedStatement(def);
            if(processStatement(sd)) {
                st = new DefinedColumn(st.getName(), new DefinitionHolder(def));
            }
            
            xcol = st;
        }
        
        return super.rewriteStatement(xcol);
    }
    
}
