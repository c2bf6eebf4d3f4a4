package AlvaTia;

import java.util.ArrayList;

/**
 * Collects tables from several sources into one array.
 */
public class TableInfoList {
    private final ArrayList<TableInfo> items = new ArrayList<TableInfo>();

    public void add(TableInfo info) {
        if (info != null) {
            items.add(info);
        }
    }

    public void addAll(TableInfo[] infos) {
        if (infos == null) {
            return;
        }
        for (TableInfo info : infos) {
            add(info);
        }
    }

    public TableInfo[] toArray() {
        return items.toArray(new TableInfo[0]);
    }
}
