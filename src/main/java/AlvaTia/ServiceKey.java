package AlvaTia;

/**
 * The services a connection may hold (see Connection2.getService).
 */
public enum ServiceKey {
    /** The TypeRegistry of the authentication schemes the connection offers (AuthSchemeInfo entries). */
    AuthSchemeClassifier
}
