package AlvaTia;

/**
 * Kind of server (ServiceKind).
 */
public enum ServiceKind {
    MongoDB,
    DocumentDB
}
