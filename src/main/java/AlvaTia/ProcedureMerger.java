package AlvaTia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Joins lists of procedures and functions into one, ordered by catalog, schema and name.
 */
public class ProcedureMerger {
    private final List<ProcedureInfo> all = new ArrayList<ProcedureInfo>();

    public void add(ProcedureInfo[] procedures) {
        Collections.addAll(this.all, procedures);
    }

    public boolean isEmpty() {
        return this.all.isEmpty();
    }

    public void sort() {
        Collections.sort(this.all, (a, b) -> {
            int c = compare(a.getCatalog(), b.getCatalog());
            if (c == 0) {
                c = compare(a.getSchema(), b.getSchema());
            }
            return c != 0 ? c : compare(a.getName(), b.getName());
        });
    }

    private static int compare(String a, String b) {
        return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareToIgnoreCase(b);
    }

    public ProcedureInfo[] toArray() {
        return this.all.toArray(new ProcedureInfo[0]);
    }
}
