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
	public void initialize()throws Exception {
		tableColumns = new ColumnInfo[2];
		tableColumns[0] = createColumn(0, "CatalogName", 255);
		tableColumns[1] = createColumn(1, "SchemaName", 255);
		super.initialize();
	}	
	
	@Override
	protected Capability getCapability() {
		return Capability.CustomizedSysSchemas;
	}	
	
	@Override
	public List<ResultRow> getRows(ExecutionScope xispecex, ExecutionMode xmode, ColumnDefinition xbdex, QueryCursor xoqcur) throws Exception {
		SchemaInfo[] schemas = null;
        try {
            String ids = (getFilterValue(xbdex, "CatalogName", xoqcur));
			Connection2 cn = (Connection2)((ConnectionScope)xispecex).getConnection();
			
			if (cn.supports(Capability.SupportMetaQueryFilter)) {
                schemas = cn.getSchemas(ids, true);
            } else {
                if(!StringUtils.isNullOrEmpty(ids) && !StringUtils.isPattern(ids, (StringBuilder) null)) {
                    if (cn.isEnabled(Capability.SupportsMultipleCatalogs, false) || StringUtils.areEqual(ids, cn.getCatalog())) {
                        schemas = cn.getSchemas(ids, true);
                    } else {
                        schemas = new SchemaInfo[0];
                    }                    
                } else {
                    schemas = cn.getSchemas((String) null, true);
                }
            }
        } catch(Exception ex) {
            if(shouldRethrow(xispecex, xmode, ex))
                throw ex;
        }

        List all = new ArrayList();
        if(schemas != null) {
            ExtraColumn[] vors = getExtraColumns(xispecex);
            ColumnInfo[] rcd = mergeColumns(tableColumns, vors);
            HashMap items = buildColumnIndex(rcd);
            for(int i = 0; i < schemas.length; ++i) {
                Vector sts = new Vector(rcd.length);
                sts.setSize(rcd.length);
                SchemaInfo sci = schemas[i];
                sts.set(0, sci.getCatalogName());
                sts.set(1, sci.getSchemaName());
                fillExtraValues(vors, sts, sci);
				
				RecordValues rec = new RecordValues(false, items, sts, null);
                
                RowEntry row = new RowEntry("", rec);
                all.add(new RowResult(row, true));
            }
        }
        return all;
	}
}
