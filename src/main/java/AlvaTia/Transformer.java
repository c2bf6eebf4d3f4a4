package AlvaTia;

/**
 * The interface Transformer.
 */
public interface Transformer {
    /**
     * Apply object.
     *
     * @param input    the input
     * @param settings the settings
     * @return the object
     * @throws Exception the exception
     */
    Object apply(Object input, ConnectionSettings settings) throws Exception;
}
