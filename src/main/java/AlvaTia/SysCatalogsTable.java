package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * sys_catalogs: the connection's catalogs.
 */
class SysCatalogsTable extends SystemTable {
    SysCatalogsTable() {
        super("sys_catalogs");
    }

    @Override
    public void initColumns() throws Exception {
        columns = new ColumnInfo2[1];
        columns[0] = stringColumn(0, "CatalogName", 255);
        super.initColumns();
    }

    @Override
    public List<ValueMapper> getRows(QueryContext context, StatementHandle statement, ColumnDefinition query,
                                     ExecuteOptions options) throws Exception {
        List<ValueMapper> rows = new ArrayList<ValueMapper>();
        HashMap index = indexColumns(columns);
        for (CatalogInfo catalog : context.getConnection().getCatalogs()) {
            Vector values = new Vector(1);
            values.add(catalog.getName());
            rows.add(newRow(index, values));
        }
        return rows;
    }
}
