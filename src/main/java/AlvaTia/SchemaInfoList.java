package AlvaTia;

import java.util.ArrayList;

/**
 * Collects schemas into one array.
 */
public class SchemaInfoList {
    private final ArrayList<SchemaInfo> items = new ArrayList<SchemaInfo>();

    public void add(SchemaInfo info) {
        if (info != null) {
            items.add(info);
        }
    }

    public SchemaInfo[] toArray() {
        return items.toArray(new SchemaInfo[0]);
    }
}
