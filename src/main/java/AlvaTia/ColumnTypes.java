package AlvaTia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds a column's property list: alternating names and values, as column constructors take.
 */
final class ColumnTypes {
    private ColumnTypes() {
    }

    /** The entries of <code>base</code> (a property list, may be null) followed by those of <code>map</code>. */
    static List<String> toPropertyList(List<String> base, Map<String, String> map) {
        ArrayList<String> list = new ArrayList<String>();
        if (base != null) {
            list.addAll(base);
        }
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                list.add(e.getKey());
                list.add(e.getValue());
            }
        }
        return list;
    }

    /** The properties of a column (its type in the data source among them) as a property list. */
    static List<String> resolveType(ColumnSource source) {
        return toPropertyList(null, source == null ? null : source.getProperties());
    }
}
