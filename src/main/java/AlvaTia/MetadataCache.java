package AlvaTia;

/**
 * A provider that keeps metadata it has read (tables, views, columns, procedures), dropped on
 * SYS_CLEARMETADATACACHE.
 */
public interface MetadataCache {
    /** Drops the metadata of the kind (All, Tables, Views, TableColumns, Procedures, ProcedureParameters), of the one name or of all when name is null. */
    void clearMetadataCache(String cacheType, String name) throws Exception;
}
