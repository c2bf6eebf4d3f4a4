package AlvaTia;

import java.util.EnumMap;

/**
 * The options of a source (SourceOption to its value) on a connection, for a table and its columns.
 */
public class SourceOptions {
    private final Connection2 connection;
    private final TableIdentifier table;
    private final ColumnInfo2[] columns;
    private final EnumMap<SourceOption, String> options = new EnumMap<SourceOption, String>(SourceOption.class);

    public SourceOptions(Connection2 connection, TableIdentifier table, ColumnInfo2[] columns) {
        this.connection = connection;
        this.table = table;
        this.columns = columns;
    }

    public void setOption(SourceOption option, String value) {
        this.options.put(option, value);
    }

    /** The value of an option, or defaultValue when it is not set. */
    public String getOption(SourceOption option, String defaultValue) {
        String value = this.options.get(option);
        return value != null ? value : defaultValue;
    }
}
