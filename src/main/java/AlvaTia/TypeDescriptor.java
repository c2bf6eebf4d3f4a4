package AlvaTia;

/**
 * An entry of a TypeRegistry, known by its name.
 */
public interface TypeDescriptor {
    String getName();
}
