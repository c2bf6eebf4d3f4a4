package AlvaTia;

/**
 * The options of a source that say what it does itself and what the engine does for it.
 */
public enum SourceOption {
    /** "Enable" when the source computes the functions of the select list; "Disable": the engine does. */
    SourceResolvesFunctions
}
