package AlvaTia;

/**
 * How written values are encoded (WriteScheme).
 */
public enum ExpressionMode {
    MetaData,
    RawValue
}
