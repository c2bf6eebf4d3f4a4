package AlvaTia;

/**
 * How Connection2.getProcedures searches stored procedures: whether a schema pattern is expanded to the
 * provider's schemas, whether the name must match exactly (else it is a LIKE pattern), and whether the
 * result is sorted.
 */
public class ProcedureFilter {
    public boolean expandCatalogSchemas = true;
    public boolean exactMatch;
    public boolean includeDetails = true;
    public boolean sortProcedures = true;
    public boolean cacheResults = true;
}
