package AlvaTia;

/**
 * What sampling found about one column: how often each BSON type was seen, the longest value,
 * and what the schema said (key, required, description).
 */
public class ColumnStats {
    public final String name;
    /** The column's path in documents when it differs from its name (array indexes hidden). */
    public String alias;
    public final boolean idColumn;
    /** Counts of values seen, by BSON type code (131/132 count legacy and standard UUIDs). */
    public final int[] typeCounts = new int[256];
    public boolean binaryWrapper;
    public int maxLength;
    public boolean nullable = true;
    public boolean required;
    public boolean isKey;
    public String description;
    /** A column the driver adds (array index, keys of child tables), not a document field. */
    public boolean pseudo;
    /** The [table].[column] a key column refers to, or null. */
    public String reference;
    public String sourceTable;
    public String sourceColumn;

    public ColumnStats(String name, boolean idColumn) {
        this.name = name;
        this.idColumn = idColumn;
    }

    /**
     * The BSON type of the column: the most frequent type other than null and undefined; ints mixed
     * with longs make long, and ints or longs mixed with doubles make double. String when nothing
     * else was seen.
     */
    public int dominantType() {
        int best = -1;
        int bestCount = 0;
        for (int t = 0; t < typeCounts.length; t++) {
            if (t == 10 || t == 6 || typeCounts[t] == 0) {
                continue;
            }
            if (typeCounts[t] > bestCount) {
                best = t;
                bestCount = typeCounts[t];
            }
        }
        if (best == -1) {
            return 2;
        }
        boolean ints = typeCounts[16] > 0;
        boolean longs = typeCounts[18] > 0;
        boolean doubles = typeCounts[1] > 0;
        if (best == 16 || best == 18 || best == 1) {
            if (doubles && (ints || longs)) {
                return 1;
            }
            if (ints && longs) {
                return 18;
            }
        }
        return best;
    }
}
