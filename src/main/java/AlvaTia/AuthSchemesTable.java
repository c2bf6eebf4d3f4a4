/*
 * Exposes the authentication schemes known to the connection's scheme classifier service as a
 * three-column system table. getRows looks the registry up through the connection, walks its type
 * map and turns each scheme into one row of name, interactive flag and token store, in the column
 * order that initColumns sets up.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

class AuthSchemesTable extends SystemTable {
    public AuthSchemesTable() {
        super("sys_auth_schemes");
    }

    @Override
    public List<ValueMapper> getRows(QueryContext conn, StatementHandle schema, ColumnDefinition cols, ExecuteOptions opts) throws Exception {
        TypeRegistry registry = (TypeRegistry) conn.getConnection().getService(ServiceKey.AuthSchemeClassifier);
        List<ValueMapper> rows = new ArrayList<ValueMapper>();
        ColumnInfo2[] colDefs = selectColumns(columns, null);
        HashMap colMap = indexColumns(colDefs);
        // With no classifier registered the table is empty rather than failing.
        if (registry == null)
            return rows;
        HashMap types = registry.getTypeMap();
        for (String key : (Set<String>) types.keySet()) {
            Vector row = new Vector(colDefs.length);
            AuthSchemeInfo scheme = (AuthSchemeInfo) types.get(key);
            // setSize fills the vector with nulls so the positional set calls below have slots to
            // write into; set on a vector of size zero would throw.
            row.setSize(colDefs.length);
            row.set(0, scheme.getName());
            // The flag is stored as text through string concatenation.
            row.set(1, scheme.isInteractive() + "");
            row.set(2, scheme.getTokenStore());
            rows.add(newRow(colMap, row));
        }

        return rows;
    }

    @Override
    public void initColumns() throws Exception {
        columns = new ColumnInfo2[3];
        columns[0] = stringColumn(0, "AuthScheme", 100);
        columns[1] = booleanColumn(1, "Interactive");
        columns[2] = stringColumn(2, "TokenStore", 100);
        super.initColumns();
    }
}
