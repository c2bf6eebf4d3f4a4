/*
 * The sys_schemas system table, with CatalogName and SchemaName columns plus connection-supplied
 * extra columns. getRows reads the CatalogName filter and asks the connection for schemas in a way
 * that depends on its options. It turns each SchemaInfo into one row.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class SysSchemasTable extends SystemTable {
	public SysSchemasTable() {
		super("sys_schemas");
	}
	
	@Override
	public void initColumns()throws Exception {
		columns = new ColumnInfo2[2];
		columns[0] = stringColumn(0, "CatalogName", 255);
		columns[1] = stringColumn(1, "SchemaName", 255);
		super.initColumns();
	}	
	
	@Override
	protected MetadataOption getKind() {
		return MetadataOption.CustomizedSysSchemas;
	}	
	
	@Override
	public List<ValueMapper> getRows(QueryContext xispecex, StatementHandle xmode, ColumnDefinition xbdex, ExecuteOptions xoqcur) throws Exception {
		SchemaInfo[] schemas = null;
        try {
            String ids = (getFilterValue(xbdex, "CatalogName", xoqcur));
			Connection2 cn = xispecex.getConnection();
			
			// With server-side filtering, the filter value, even a pattern, is passed straight to
			// getSchemas.
			if (cn.getOption(MetadataOption.SupportMetaQueryFilter, false)) {
                schemas = cn.getSchemas(ids);
            } else {
                // Otherwise only a plain catalog name filters. It is queried when multiple
                // catalogs are supported or it equals the current catalog; any other catalog gives
                // no schemas. Empty or pattern filters fetch all schemas.
                if(!StringUtils.isNullOrEmpty(ids) && !StringUtils.isPattern(ids, (StringBuilder) null)) {
                    if (cn.getOption(MetadataOption.SupportsMultipleCatalogs, false) || StringUtils.areEqual(ids, cn.getCatalog())) {
                        schemas = cn.getSchemas(ids);
                    } else {
                        schemas = new SchemaInfo[0];
                    }                    
                } else {
                    schemas = cn.getSchemas((String) null);
                }
            }
        } catch(Exception ex) {
            // When shouldRethrow declines, schemas stays null and an empty list is returned.
            if(shouldRethrow(xispecex, xmode, ex))
                throw ex;
        }

        List all = new ArrayList();
        if(schemas != null) {
            ExtraColumn[] vors = getExtraColumns(xispecex);
            ColumnInfo2[] rcd = mergeColumns(columns, vors);
            HashMap items = indexColumns(rcd);
            for(int i = 0; i < schemas.length; ++i) {
                // The Vector is sized to all columns, so the fixed values go to slots 0 and 1 and
                // fillExtraValues fills the rest.
                Vector sts = new Vector(rcd.length);
                sts.setSize(rcd.length);
                SchemaInfo sci = schemas[i];
                sts.set(0, sci.getCatalogName());
                sts.set(1, sci.getSchemaName());
                fillExtraValues(vors, sts, sci);
				
                all.add(newRow(items, sts));
            }
        }
        return all;
	}
}
