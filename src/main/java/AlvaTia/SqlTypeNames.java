package AlvaTia;

/**
 * The java.sql.Types code of a SQL type name as a column definition gives it (VARCHAR(255),
 * INT, DATETIME, ...); a name it does not know is VARCHAR.
 */
final class SqlTypeNames {
    private SqlTypeNames() {
    }

    static int toCode(String typeName) {
        String name = typeName == null ? "" : typeName.trim().toUpperCase(java.util.Locale.ROOT);
        int paren = name.indexOf('(');
        if (paren >= 0) {
            name = name.substring(0, paren).trim();
        }
        switch (name) {
            case "BIT": return -7;
            case "BOOLEAN": case "BOOL": return 16;
            case "TINYINT": return -6;
            case "SMALLINT": return 5;
            case "INT": case "INTEGER": return 4;
            case "BIGINT": case "LONG": return -5;
            case "REAL": return 7;
            case "FLOAT": return 6;
            case "DOUBLE": return 8;
            case "NUMERIC": return 2;
            case "DECIMAL": return 3;
            case "CHAR": return 1;
            case "LONGVARCHAR": case "TEXT": return -1;
            case "DATE": return 91;
            case "TIME": return 92;
            case "DATETIME": case "TIMESTAMP": return 93;
            case "BINARY": return -2;
            case "VARBINARY": return -3;
            case "LONGVARBINARY": return -4;
            case "BLOB": return 2004;
            case "CLOB": return 2005;
            default: return 12;
        }
    }
}
