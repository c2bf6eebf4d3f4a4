package AlvaTia;

/**
 * The driver's default sizes of JDBC types. Strings and binaries default to 2000.
 */
public class DefaultTypeResolver implements TypeResolver {
    private final ConnectionSettings2 settings;

    public DefaultTypeResolver(ConnectionSettings2 settings) {
        this.settings = settings;
    }

    public TypeBounds resolve(int sqlType, int size, int precision, int scale) throws Exception {
        int[] d = defaults(sqlType);
        int s = size > 0 ? size : d[0];
        int p = precision > 0 ? precision : d[1];
        int sc = scale >= 0 ? scale : d[2];
        if (sqlType == 12 || sqlType == 1 || sqlType == -3 || sqlType == -2) {
            p = s; // the length is the precision of strings and binaries
        }
        return new TypeBounds(sqlType, s, p, sc);
    }

    public TypeBounds resolve(int sqlType, String size, int precision, int scale) throws Exception {
        int n = -1;
        if (size != null && size.trim().length() > 0) {
            try {
                n = Integer.parseInt(size.trim());
            } catch (NumberFormatException e) {
                throw ErrorMessages.newError("Invalid column size: {0}.", size);
            }
        }
        return resolve(sqlType, n, precision, scale);
    }

    /** {display size, precision, scale} of a JDBC type. */
    static int[] defaults(int sqlType) {
        switch (sqlType) {
            case -7:
            case 16: return new int[]{5, 1, 0};
            case -6: return new int[]{4, 3, 0};
            case 5: return new int[]{6, 5, 0};
            case 4: return new int[]{11, 10, 0};
            case -5: return new int[]{20, 19, 0};
            case 6:
            case 8: return new int[]{24, 15, 0};
            case 7: return new int[]{14, 7, 0};
            case 2:
            case 3: return new int[]{40, 38, 16};
            case 91: return new int[]{10, 10, 0};
            case 92: return new int[]{8, 8, 0};
            case 93: return new int[]{23, 23, 3};
            case 66647: return new int[]{36, 36, 0};
            default: return new int[]{2000, 2000, 0};
        }
    }
}
