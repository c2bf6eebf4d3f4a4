package AlvaTia;

/**
 * Wire compression (Compression).
 */
public enum CompressionType {
    None,
    Snappy,
    Zlib
}
