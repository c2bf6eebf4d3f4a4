package AlvaTia;

/**
 * Gives the column size, precision and scale of a JDBC type; -1 arguments ask for the defaults.
 */
public interface TypeResolver {
    TypeBounds resolve(int sqlType, int size, int precision, int scale) throws Exception;

    /** As above, the size given as text (e.g. the length of a CAST's type), null for the default. */
    TypeBounds resolve(int sqlType, String size, int precision, int scale) throws Exception;
}
