package AlvaTia;

/**
 * Marker super-interface of the event interfaces of components.
 */
public interface ComponentListener {
}
