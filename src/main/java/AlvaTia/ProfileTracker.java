package AlvaTia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Keeps the rows that the last write of a connection reported (e.g. the _id of an inserted
 * document), by result name, until the next write replaces them. It is the connection's store
 * of those result tables (LastResultInfo).
 */
public class ProfileTracker implements ResultStore {
    private final String profile;
    private final Hashtable<String, ArrayList<ValueMapper>> results = new Hashtable<String, ArrayList<ValueMapper>>();

    public ProfileTracker(String profile) {
        this.profile = profile;
    }

    /** The name the connection's last-write rows are kept under. */
    public String getProfile() {
        return profile;
    }

    /** Keeps the first count rows under the name, replacing what was kept before. */
    public synchronized void record(ExecuteOptions params, String name, List<ValueMapper> rows, int count) {
        ArrayList<ValueMapper> kept = new ArrayList<ValueMapper>();
        for (int i = 0; rows != null && i < rows.size() && i < count; i++) {
            kept.add(rows.get(i));
        }
        results.put(name, kept);
    }

    private final Hashtable<String, ColumnInfo2[]> columns = new Hashtable<String, ColumnInfo2[]>();
    private String lastTable;

    public synchronized boolean hasTable(String name) {
        return results.containsKey(name);
    }

    public synchronized void createTable(String name, ColumnInfo2[] tableColumns) {
        results.put(name, new ArrayList<ValueMapper>());
        columns.put(name, tableColumns);
        lastTable = name;
    }

    public synchronized void setColumns(ColumnInfo2[] tableColumns) {
        if (lastTable != null) {
            columns.put(lastTable, tableColumns);
        }
    }

    public synchronized void addRow(String table, ValueMapper row) {
        ArrayList<ValueMapper> rows = results.get(table);
        if (rows == null) {
            createTable(table, new ColumnInfo2[0]);
            rows = results.get(table);
        }
        rows.add(row);
    }

    public synchronized void insertRow(TableIdentifier table, Vector values) throws DriverException {
        ColumnInfo2[] tableColumns = columns.get(table.getName());
        AttributeValueMapper row = new AttributeValueMapper(new AttributeItem());
        for (int i = 0; tableColumns != null && i < tableColumns.length && i < values.size(); i++) {
            row.setValue(tableColumns[i].getName(), (String) values.get(i));
        }
        addRow(table.getName(), row);
    }

    public synchronized void clearTable(String name) {
        ArrayList<ValueMapper> rows = results.get(name);
        if (rows != null) {
            rows.clear();
        }
    }

    public synchronized ValueMapper[] getFields(String table) {
        ArrayList<ValueMapper> rows = results.get(table);
        return rows == null ? new ValueMapper[0] : rows.toArray(new ValueMapper[0]);
    }
}
