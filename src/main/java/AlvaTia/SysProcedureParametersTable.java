package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * sys_procedureparameters: the parameters and result columns of the stored procedures the WHERE clause
 * names (CatalogName, SchemaName, ProcedureName, ColumnName; LIKE patterns allowed), from the driver's
 * procedure definitions.
 */
class SysProcedureParametersTable extends SystemTable {
    SysProcedureParametersTable() {
        super("sys_procedureparameters");
    }

    @Override
    public void initColumns() throws Exception {
        columns = new ColumnInfo2[13];
        columns[0] = stringColumn(0, "CatalogName", 255);
        columns[1] = stringColumn(1, "SchemaName", 255);
        columns[2] = stringColumn(2, "ProcedureName", 255);
        columns[3] = stringColumn(3, "ColumnName", 255);
        columns[4] = intColumn(4, "Direction");
        columns[5] = intColumn(5, "DataType");
        columns[6] = stringColumn(6, "DataTypeName", 255);
        columns[7] = intColumn(7, "NumericPrecision");
        columns[8] = intColumn(8, "Length");
        columns[9] = intColumn(9, "NumericScale");
        columns[10] = booleanColumn(10, "IsNullable");
        columns[11] = booleanColumn(11, "IsRequired");
        columns[12] = stringColumn(12, "Description", 4000);
        super.initColumns();
    }

    @Override
    public List<ValueMapper> getRows(QueryContext context, StatementHandle statement, ColumnDefinition query,
                                     ExecuteOptions options) throws Exception {
        List<ValueMapper> rows = new ArrayList<ValueMapper>();
        HashMap index = indexColumns(columns);
        ProcedureParameterInfo[] parameters;
        try {
            parameters = context.getConnection().getProcedureParameters(getFilterValue(query, "CatalogName", options),
                    getFilterValue(query, "SchemaName", options), getFilterValue(query, "ProcedureName", options),
                    getFilterValue(query, "ColumnName", options));
        } catch (Exception ex) {
            if (shouldRethrow(context, statement, ex)) {
                throw ex;
            }
            return rows;
        }
        for (ProcedureParameterInfo p : parameters) {
            Vector values = new Vector(columns.length);
            values.setSize(columns.length);
            values.set(0, p.getProcedure().getCatalog());
            values.set(1, p.getProcedure().getSchema());
            values.set(2, p.getProcedure().getName());
            values.set(3, p.getName());
            values.set(4, String.valueOf(p.getMode()));
            values.set(5, String.valueOf(p.getDataType()));
            values.set(6, p.getTypeName());
            values.set(7, String.valueOf(p.getLength()));
            values.set(8, String.valueOf(p.getLength()));
            values.set(9, "0");
            values.set(10, String.valueOf(!p.isRequired()));
            values.set(11, String.valueOf(p.isRequired()));
            values.set(12, p.getDescription());
            rows.add(newRow(index, values));
        }
        return rows;
    }
}
