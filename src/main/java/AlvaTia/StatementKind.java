package AlvaTia;

/**
 * The kind of a parsed statement, as ParsedStatement reports it.
 */
public enum StatementKind {
    UNPARSED,
    SELECT,
    SELECTINTO,
    DELETE,
    INSERT,
    UPSERT,
    UPDATE,
    MERGE,
    CACHE,
    CHECKCACHE,
    REPLICATE,
    KILL,
    GETDELETED,
    MEMORYQUERY,
    LOADMEMORYQUERY,
    RESET,
    EXEC,
    CALL,
    SP,
    CREATE,
    CREATEVIEW,
    DROP,
    TRUNCATE,
    COMMIT,
    ROLLBACK,
    XML,
    ALTERTABLE,
    USE,
    COPYFROM,
    EXPLAIN,
    UNKNOWN
}
