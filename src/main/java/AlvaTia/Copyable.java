package AlvaTia;

/**
 * A syntax-tree object that can make a deep copy of itself.
 */
public interface Copyable {
    Object clone();
}
