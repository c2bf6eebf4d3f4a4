package AlvaTia;

/**
 * The xs:type names a schema file gives to java.sql.Types codes (the names ConfigParser reads back).
 */
final class SqlTypes {
    private SqlTypes() {
    }

    static String toXmlType(int sqlType) {
        switch (sqlType) {
            case -7: case 16: return "boolean";
            case -6: case 5: case 4: return "int";
            case -5: return "long";
            case 6: case 7: return "float";
            case 8: return "double";
            case 2: case 3: return "decimal";
            case 91: return "date";
            case 92: return "time";
            case 93: return "datetime";
            case -2: case -3: case -4: case 2004: return "binary";
            default: return "string";
        }
    }
}
