package AlvaTia;

import java.util.List;

/**
 * A column of a result copied from a table column under a new label and position.
 */
public class ResultColumn extends ColumnInfo2 {

    /** properties is a list of alternating names and values. */
    public ResultColumn(int index, String catalogName, String schemaName, String tableName, String name,
                        String baseColumnName, String label, int dataType, String typeName, int columnSize,
                        int precision, int scale, boolean nullable, boolean autoIncrement, boolean readOnly,
                        boolean key, boolean caseSensitive, boolean searchable, boolean currency, boolean signed,
                        String defaultValue, List properties) {
        super(index, catalogName, schemaName, tableName, null, name, label, dataType, 0, columnSize, precision,
                scale, caseSensitive, currency, autoIncrement, readOnly, false, nullable, signed, null,
                baseColumnName, properties);
        this.typeName = typeName;
        this.key = key;
        this.searchable = searchable;
        this.defaultValue = defaultValue;
    }
}
