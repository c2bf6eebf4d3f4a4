package AlvaTia;

/**
 * The driver's own procedures that SchemaCatalog defines besides the document ones:
 * SYS_CLEARMETADATACACHE (CacheType, Name) drops the connection's cached metadata so that it is
 * read again; SYS_ACTIVATELICENSE and SYS_INSTALLTRIALLICENSE are licence procedures, which this
 * build keeps in force without installing anything: a call fails with the licence error.
 * create also answers CreateUserTable's operation.
 */
final class SystemProcedureOperation extends AbstractOperation {
    private static final String[] CACHE_TYPES = {"All", "Tables", "Views", "TableColumns", "Procedures", "ProcedureParameters"};

    private final String procedureName;

    private SystemProcedureOperation(ConnectionSettings2 session, MongoConnection2 connection, ProcedureCall call, ExecuteOptions options) {
        super(session, connection, call, options);
        this.procedureName = call.getProcedureName();
    }

    /** The operation of one of these procedures or of CreateUserTable, or null for any other name. */
    static AbstractOperation create(ConnectionSettings2 session, MongoConnection2 connection, ProcedureCall call, ExecuteOptions options) {
        String name = call.getProcedureName();
        if (StringUtils.equals("CreateUserTable", name)) {
            return new CreateUserTableOperation(session, connection, call, options);
        }
        if (StringUtils.equals("SYS_CLEARMETADATACACHE", name) || StringUtils.equals("SYS_ACTIVATELICENSE", name)
                || StringUtils.equals("SYS_INSTALLTRIALLICENSE", name)) {
            return new SystemProcedureOperation(session, connection, call, options);
        }
        return null;
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        if (StringUtils.equals("SYS_CLEARMETADATACACHE", this.procedureName)) {
            String cacheType = AddDocumentOperation.input(this.node, this.queryOptions, 0, null);
            if (StringUtils.isNullOrEmpty(cacheType)) {
                cacheType = "All";
            }
            if (!StringUtils.containsIgnoreCase(CACHE_TYPES, cacheType)) {
                throw ErrorMessages.newError("The value {0} of the input {1} is not valid.", cacheType, "CacheType");
            }
            this.session.clearMetadataCache(cacheType, AddDocumentOperation.input(this.node, this.queryOptions, 1, null));
            return new SuccessResult();
        }
        throw ErrorMessages.newError("The license could not be installed: {0} is not available with this driver. No license has been installed.",
                this.procedureName);
    }
}
