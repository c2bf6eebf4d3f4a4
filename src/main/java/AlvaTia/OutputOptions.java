package AlvaTia;

/**
 * Options that shape how the items of a result are printed.
 */
public class OutputOptions {
    /** True to print the items as rows of a table; false to print each item as name : value lines. */
    public boolean tableFormat = false;
    /** The width of a printed value, as text; null for the formatter's default. */
    public String columnWidth = null;
}
