package AlvaTia;

/**
 * How column types are detected (TypeDetectionScheme): None, RowScan (the default) or Recent,
 * scanning rowScanDepth documents.
 */
public class TypeDetectionScheme {
    public final String scheme;
    public final int rowScanDepth;

    private TypeDetectionScheme(String scheme, int rowScanDepth) {
        this.scheme = scheme;
        this.rowScanDepth = rowScanDepth;
    }

    public static TypeDetectionScheme parse(String value, int rowScanDepth) {
        String scheme = "RowScan";
        if (StringUtils.equalsIgnoreCase("None", value) || StringUtils.equalsIgnoreCase("Recent", value)) {
            scheme = value.trim();
        }
        return new TypeDetectionScheme(scheme, rowScanDepth);
    }

    /** Recent: the schema is read from the last rowScanDepth documents rather than the first. */
    public boolean isRecent() {
        return "Recent".equalsIgnoreCase(this.scheme);
    }
}
