package AlvaTia;

/**
 * The sizes of a JDBC type: column (display) size, precision, scale and radix.
 */
public class TypeBounds {
    public static final TypeBounds DEFAULT = new TypeBounds(12, 2000, 0, 0);

    public final int type;
    public final int columnSize;
    public final int precision;
    public final int scale;
    public final int radix;

    public TypeBounds(int type, int columnSize, int precision, int scale) {
        this.type = type;
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
        this.radix = isNumeric(type) ? 10 : 0;
    }

    static boolean isNumeric(int type) {
        switch (type) {
            case -7: case -6: case 5: case 4: case -5: case 6: case 7: case 8: case 2: case 3:
                return true;
            default:
                return false;
        }
    }
}
