package AlvaTia;

/**
 * Switches of the metadata a connection answers (see Connection2.getOption): whether the provider
 * answers a system table itself (Customized*), and how catalogs, schemas, tables and procedures are
 * searched and ordered.
 */
public enum MetadataOption {
    CustomizedSysSchemas,
    CustomizedSysTables,
    CustomizedProcedures,
    ExpandCatalogSchemas,
    SortTables,
    SortProcedures,
    SupportMetaQueryFilter,
    SupportsMultipleCatalogs
}
