package AlvaTia;

/**
 * How updates are written (UpdateScheme).
 */
public enum MergeMode {
    Default,
    Merge
}
