package AlvaTia;

/**
 * The xs:type names a schema file gives to java.sql.Types codes (the names ConfigParser reads back).
 */
final class SqlTypes {
    private SqlTypes() {
    }

    /**
     * The columns of a pseudo table the driver defines itself: DUAL, one row of the single column DUMMY.
     * Another object has none (xml and typenames name no further definitions for these).
     */
    static ColumnInfo2[] fetch(String xml, String typenames, String objectname) throws DriverException {
        if ("dual".equalsIgnoreCase(objectname)) {
            return new ColumnInfo2[] { new ColumnInfo2("DUMMY", java.sql.Types.VARCHAR, 1) };
        }
        return new ColumnInfo2[0];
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
