package AlvaTia;

/**
 * Marker of a source nested in another.
 */
public interface NestedSource {
}
