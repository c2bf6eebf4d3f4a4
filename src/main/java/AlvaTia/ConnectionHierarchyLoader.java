/*
 * Serves a system table of hierarchy definitions, each row holding a Context name and its
 * Definition text. getRows first emits one row per built-in hierarchy name, loading each
 * definition from a bundled JSON resource. When the connection has a profile archive, it then
 * emits one row per fixed archive entry. Both passes honour an optional filter on Context.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class ConnectionHierarchyLoader extends SystemTable {
    public static final String[] HIERARCHY_NAMES = SystemResources.HIERARCHY_NAMES;

    public ConnectionHierarchyLoader() throws Exception {
        super("sys_connection_hierarchy");
    }
    @Override
    public void initColumns() throws Exception {
        super.columns = new ColumnInfo2[2];
        super.columns[0] = this.stringColumn(0, "Context", 255);
        super.columns[1] = this.stringColumn(1, "Definition", 20000);
        super.initColumns();
    }
    @Override
    public List<ValueMapper> getRows(QueryContext job, StatementHandle targetType, ColumnDefinition definition, ExecuteOptions options) throws Exception {
        // Null when the query gives no Context filter, in which case every row is produced.
        String filters = this.getFilterValue(definition, "Context", options);
        List l = new ArrayList();
        ColumnInfo2[] info = this.selectColumns(super.columns, null);
        HashMap lookup = this.indexColumns(info);
        for (int i = 0;i < HIERARCHY_NAMES.length;i++) {
            String name = HIERARCHY_NAMES[i];
            if (filters != null && !StringUtils.matchesFilter(filters, name)) {
                continue;
            }
            // The first character of the name is dropped, so a name such as _abc maps to
            // /resources/abc.json.
            String path = "/resources/" + name.substring(1) + ".json";
            String value;
            try {
                value = StringUtils.readResource(path, "UTF-8");
            }
            catch (Exception e) {
                // A missing bundled resource fails the whole query, unlike the missing archive
                // entries handled below.
                throw ErrorMessages.newErrorWithCause(e, "Error reading the resource file : '{0}'", new Object[] { path });
            }
            // Sized to the selected column count and filled by position, so column 0 is Context
            // and column 1 is Definition.
            Vector dataList = new Vector(info.length);
            dataList.setSize(info.length);
            dataList.set(0, name);
            dataList.set(1, value);
            l.add(newRow(lookup, dataList));
        }
        Connection2 con = job.getConnection();
        ProfileArchive jsonProvider = con.getProfileArchive();
        if (jsonProvider != null) {
            String resourcesFolder = "Resources/";
            // Flat pairs of archive entry path and Context name, so the loop steps by two and
            // reads the name at i2 + 1.
            String[] resourcesMapping = { String.valueOf(resourcesFolder) + "ado.json", "_api_ado", String.valueOf(resourcesFolder) + "jdbc.json", "_api_jdbc", String.valueOf(resourcesFolder) + "synch.json", "_api_synch", String.valueOf(resourcesFolder) + "enthubh.json", "_api_enthubh", String.valueOf(resourcesFolder) + "datahubh.json", "_api_datahubh" };
            for (int i2 = 0;i2 < resourcesMapping.length;i2 += 2) {
                String data = resourcesMapping[i2 + 1];
                if (filters != null && !StringUtils.matchesFilter(filters, data)) {
                    continue;
                }
                String res = null;
                try {
                    res = jsonProvider.readEntry(resourcesMapping[i2], false);
                }
                catch (Exception e) {
                    // The row is still added after this warning, with a null Definition.
                    con.log(2, Messages.HIERARCHY_WARNING, "Warning: Unable to find the '{0}' hierarchy in the profile archive.", data);
                }
                Vector dataList2 = new Vector(info.length);
                dataList2.setSize(info.length);
                dataList2.set(0, data);
                dataList2.set(1, res);
                l.add(newRow(lookup, dataList2));
            }
        }
        return l;
    }
}
