package AlvaTia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The DatabaseMetaData handed to applications: passes every call to the driver's database metadata.
 */
public class DatabaseMetaDataWrapper implements DatabaseMetaData {
    private final DatabaseMetaData metaData;

    public DatabaseMetaDataWrapper(DatabaseMetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        return this.metaData.allProceduresAreCallable();
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        return this.metaData.allTablesAreSelectable();
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return this.metaData.autoCommitFailureClosesAllResultSets();
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return this.metaData.dataDefinitionCausesTransactionCommit();
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return this.metaData.dataDefinitionIgnoredInTransactions();
    }

    @Override
    public boolean deletesAreDetected(int value0) throws SQLException {
        return this.metaData.deletesAreDetected(value0);
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return this.metaData.doesMaxRowSizeIncludeBlobs();
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return this.metaData.generatedKeyAlwaysReturned();
    }

    @Override
    public ResultSet getAttributes(String x, String x1, String x2, String x3) throws SQLException {
        return this.metaData.getAttributes(x, x1, x2, x3);
    }

    @Override
    public ResultSet getBestRowIdentifier(String x, String x1, String x2, int value3, boolean x4) throws SQLException {
        return this.metaData.getBestRowIdentifier(x, x1, x2, value3, x4);
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        return this.metaData.getCatalogSeparator();
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        return this.metaData.getCatalogTerm();
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        return this.metaData.getCatalogs();
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        return this.metaData.getClientInfoProperties();
    }

    @Override
    public ResultSet getColumnPrivileges(String x, String x1, String x2, String x3) throws SQLException {
        return this.metaData.getColumnPrivileges(x, x1, x2, x3);
    }

    @Override
    public ResultSet getColumns(String x, String x1, String x2, String x3) throws SQLException {
        return this.metaData.getColumns(x, x1, x2, x3);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return this.metaData.getConnection();
    }

    @Override
    public ResultSet getCrossReference(String x, String x1, String x2, String x3, String x4, String x5) throws SQLException {
        return this.metaData.getCrossReference(x, x1, x2, x3, x4, x5);
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        return this.metaData.getDatabaseMajorVersion();
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        return this.metaData.getDatabaseMinorVersion();
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        return this.metaData.getDatabaseProductName();
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        return this.metaData.getDatabaseProductVersion();
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        return this.metaData.getDefaultTransactionIsolation();
    }

    @Override
    public int getDriverMajorVersion() {
        return this.metaData.getDriverMajorVersion();
    }

    @Override
    public int getDriverMinorVersion() {
        return this.metaData.getDriverMinorVersion();
    }

    @Override
    public String getDriverName() throws SQLException {
        return this.metaData.getDriverName();
    }

    @Override
    public String getDriverVersion() throws SQLException {
        return this.metaData.getDriverVersion();
    }

    @Override
    public ResultSet getExportedKeys(String x, String x1, String x2) throws SQLException {
        return this.metaData.getExportedKeys(x, x1, x2);
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        return this.metaData.getExtraNameCharacters();
    }

    @Override
    public ResultSet getFunctionColumns(String x, String x1, String x2, String x3) throws SQLException {
        return this.metaData.getFunctionColumns(x, x1, x2, x3);
    }

    @Override
    public ResultSet getFunctions(String x, String x1, String x2) throws SQLException {
        return this.metaData.getFunctions(x, x1, x2);
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException {
        return this.metaData.getIdentifierQuoteString();
    }

    @Override
    public ResultSet getImportedKeys(String x, String x1, String x2) throws SQLException {
        return this.metaData.getImportedKeys(x, x1, x2);
    }

    @Override
    public ResultSet getIndexInfo(String x, String x1, String x2, boolean x3, boolean x4) throws SQLException {
        return this.metaData.getIndexInfo(x, x1, x2, x3, x4);
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        return this.metaData.getJDBCMajorVersion();
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        return this.metaData.getJDBCMinorVersion();
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        return this.metaData.getMaxBinaryLiteralLength();
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        return this.metaData.getMaxCatalogNameLength();
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        return this.metaData.getMaxCharLiteralLength();
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        return this.metaData.getMaxColumnNameLength();
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        return this.metaData.getMaxColumnsInGroupBy();
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        return this.metaData.getMaxColumnsInIndex();
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        return this.metaData.getMaxColumnsInOrderBy();
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        return this.metaData.getMaxColumnsInSelect();
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        return this.metaData.getMaxColumnsInTable();
    }

    @Override
    public int getMaxConnections() throws SQLException {
        return this.metaData.getMaxConnections();
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        return this.metaData.getMaxCursorNameLength();
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        return this.metaData.getMaxIndexLength();
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        return this.metaData.getMaxProcedureNameLength();
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        return this.metaData.getMaxRowSize();
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        return this.metaData.getMaxSchemaNameLength();
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        return this.metaData.getMaxStatementLength();
    }

    @Override
    public int getMaxStatements() throws SQLException {
        return this.metaData.getMaxStatements();
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        return this.metaData.getMaxTableNameLength();
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        return this.metaData.getMaxTablesInSelect();
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        return this.metaData.getMaxUserNameLength();
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        return this.metaData.getNumericFunctions();
    }

    @Override
    public ResultSet getPrimaryKeys(String x, String x1, String x2) throws SQLException {
        return this.metaData.getPrimaryKeys(x, x1, x2);
    }

    @Override
    public ResultSet getProcedureColumns(String x, String x1, String x2, String x3) throws SQLException {
        return this.metaData.getProcedureColumns(x, x1, x2, x3);
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        return this.metaData.getProcedureTerm();
    }

    @Override
    public ResultSet getProcedures(String x, String x1, String x2) throws SQLException {
        return this.metaData.getProcedures(x, x1, x2);
    }

    @Override
    public ResultSet getPseudoColumns(String x, String x1, String x2, String x3) throws SQLException {
        return this.metaData.getPseudoColumns(x, x1, x2, x3);
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return this.metaData.getResultSetHoldability();
    }

    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return this.metaData.getRowIdLifetime();
    }

    @Override
    public String getSQLKeywords() throws SQLException {
        return this.metaData.getSQLKeywords();
    }

    @Override
    public int getSQLStateType() throws SQLException {
        return this.metaData.getSQLStateType();
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        return this.metaData.getSchemaTerm();
    }

    @Override
    public ResultSet getSchemas() throws SQLException {
        return this.metaData.getSchemas();
    }

    @Override
    public ResultSet getSchemas(String x, String x1) throws SQLException {
        return this.metaData.getSchemas(x, x1);
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        return this.metaData.getSearchStringEscape();
    }

    @Override
    public String getStringFunctions() throws SQLException {
        return this.metaData.getStringFunctions();
    }

    @Override
    public ResultSet getSuperTables(String x, String x1, String x2) throws SQLException {
        return this.metaData.getSuperTables(x, x1, x2);
    }

    @Override
    public ResultSet getSuperTypes(String x, String x1, String x2) throws SQLException {
        return this.metaData.getSuperTypes(x, x1, x2);
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        return this.metaData.getSystemFunctions();
    }

    @Override
    public ResultSet getTablePrivileges(String x, String x1, String x2) throws SQLException {
        return this.metaData.getTablePrivileges(x, x1, x2);
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        return this.metaData.getTableTypes();
    }

    @Override
    public ResultSet getTables(String x, String x1, String x2, String[] x3) throws SQLException {
        return this.metaData.getTables(x, x1, x2, x3);
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        return this.metaData.getTimeDateFunctions();
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        return this.metaData.getTypeInfo();
    }

    @Override
    public ResultSet getUDTs(String x, String x1, String x2, int[] x3) throws SQLException {
        return this.metaData.getUDTs(x, x1, x2, x3);
    }

    @Override
    public String getURL() throws SQLException {
        return this.metaData.getURL();
    }

    @Override
    public String getUserName() throws SQLException {
        return this.metaData.getUserName();
    }

    @Override
    public ResultSet getVersionColumns(String x, String x1, String x2) throws SQLException {
        return this.metaData.getVersionColumns(x, x1, x2);
    }

    @Override
    public boolean insertsAreDetected(int value0) throws SQLException {
        return this.metaData.insertsAreDetected(value0);
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        return this.metaData.isCatalogAtStart();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return this.metaData.isReadOnly();
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        return this.metaData.locatorsUpdateCopy();
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        return this.metaData.nullPlusNonNullIsNull();
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        return this.metaData.nullsAreSortedAtEnd();
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        return this.metaData.nullsAreSortedAtStart();
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        return this.metaData.nullsAreSortedHigh();
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        return this.metaData.nullsAreSortedLow();
    }

    @Override
    public boolean othersDeletesAreVisible(int value0) throws SQLException {
        return this.metaData.othersDeletesAreVisible(value0);
    }

    @Override
    public boolean othersInsertsAreVisible(int value0) throws SQLException {
        return this.metaData.othersInsertsAreVisible(value0);
    }

    @Override
    public boolean othersUpdatesAreVisible(int value0) throws SQLException {
        return this.metaData.othersUpdatesAreVisible(value0);
    }

    @Override
    public boolean ownDeletesAreVisible(int value0) throws SQLException {
        return this.metaData.ownDeletesAreVisible(value0);
    }

    @Override
    public boolean ownInsertsAreVisible(int value0) throws SQLException {
        return this.metaData.ownInsertsAreVisible(value0);
    }

    @Override
    public boolean ownUpdatesAreVisible(int value0) throws SQLException {
        return this.metaData.ownUpdatesAreVisible(value0);
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return this.metaData.storesLowerCaseIdentifiers();
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return this.metaData.storesLowerCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return this.metaData.storesMixedCaseIdentifiers();
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return this.metaData.storesMixedCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return this.metaData.storesUpperCaseIdentifiers();
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return this.metaData.storesUpperCaseQuotedIdentifiers();
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return this.metaData.supportsANSI92EntryLevelSQL();
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        return this.metaData.supportsANSI92FullSQL();
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return this.metaData.supportsANSI92IntermediateSQL();
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return this.metaData.supportsAlterTableWithAddColumn();
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return this.metaData.supportsAlterTableWithDropColumn();
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        return this.metaData.supportsBatchUpdates();
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return this.metaData.supportsCatalogsInDataManipulation();
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return this.metaData.supportsCatalogsInIndexDefinitions();
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return this.metaData.supportsCatalogsInPrivilegeDefinitions();
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return this.metaData.supportsCatalogsInProcedureCalls();
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return this.metaData.supportsCatalogsInTableDefinitions();
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        return this.metaData.supportsColumnAliasing();
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        return this.metaData.supportsConvert();
    }

    @Override
    public boolean supportsConvert(int value0, int value1) throws SQLException {
        return this.metaData.supportsConvert(value0, value1);
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        return this.metaData.supportsCoreSQLGrammar();
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return this.metaData.supportsCorrelatedSubqueries();
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return this.metaData.supportsDataDefinitionAndDataManipulationTransactions();
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return this.metaData.supportsDataManipulationTransactionsOnly();
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return this.metaData.supportsDifferentTableCorrelationNames();
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return this.metaData.supportsExpressionsInOrderBy();
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return this.metaData.supportsExtendedSQLGrammar();
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        return this.metaData.supportsFullOuterJoins();
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return this.metaData.supportsGetGeneratedKeys();
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return this.metaData.supportsGroupByBeyondSelect();
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        return this.metaData.supportsGroupByUnrelated();
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        return this.metaData.supportsGroupBy();
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return this.metaData.supportsIntegrityEnhancementFacility();
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        return this.metaData.supportsLikeEscapeClause();
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return this.metaData.supportsLimitedOuterJoins();
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return this.metaData.supportsMinimumSQLGrammar();
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return this.metaData.supportsMixedCaseIdentifiers();
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return this.metaData.supportsMixedCaseQuotedIdentifiers();
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        return this.metaData.supportsMultipleOpenResults();
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        return this.metaData.supportsMultipleResultSets();
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        return this.metaData.supportsMultipleTransactions();
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        return this.metaData.supportsNamedParameters();
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        return this.metaData.supportsNonNullableColumns();
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return this.metaData.supportsOpenCursorsAcrossCommit();
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return this.metaData.supportsOpenCursorsAcrossRollback();
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return this.metaData.supportsOpenStatementsAcrossCommit();
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return this.metaData.supportsOpenStatementsAcrossRollback();
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        return this.metaData.supportsOrderByUnrelated();
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        return this.metaData.supportsOuterJoins();
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        return this.metaData.supportsPositionedDelete();
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        return this.metaData.supportsPositionedUpdate();
    }

    @Override
    public boolean supportsResultSetConcurrency(int value0, int value1) throws SQLException {
        return this.metaData.supportsResultSetConcurrency(value0, value1);
    }

    @Override
    public boolean supportsResultSetHoldability(int value0) throws SQLException {
        return this.metaData.supportsResultSetHoldability(value0);
    }

    @Override
    public boolean supportsResultSetType(int value0) throws SQLException {
        return this.metaData.supportsResultSetType(value0);
    }

    @Override
    public boolean supportsSavepoints() throws SQLException {
        return this.metaData.supportsSavepoints();
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return this.metaData.supportsSchemasInDataManipulation();
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return this.metaData.supportsSchemasInIndexDefinitions();
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return this.metaData.supportsSchemasInPrivilegeDefinitions();
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return this.metaData.supportsSchemasInProcedureCalls();
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return this.metaData.supportsSchemasInTableDefinitions();
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        return this.metaData.supportsSelectForUpdate();
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        return this.metaData.supportsStatementPooling();
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return this.metaData.supportsStoredFunctionsUsingCallSyntax();
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        return this.metaData.supportsStoredProcedures();
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return this.metaData.supportsSubqueriesInComparisons();
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        return this.metaData.supportsSubqueriesInExists();
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        return this.metaData.supportsSubqueriesInIns();
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return this.metaData.supportsSubqueriesInQuantifieds();
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        return this.metaData.supportsTableCorrelationNames();
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int value0) throws SQLException {
        return this.metaData.supportsTransactionIsolationLevel(value0);
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        return this.metaData.supportsTransactions();
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        return this.metaData.supportsUnionAll();
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        return this.metaData.supportsUnion();
    }

    @Override
    public boolean updatesAreDetected(int column) throws SQLException {
        return this.metaData.updatesAreDetected(column);
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        return this.metaData.usesLocalFilePerTable();
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        return this.metaData.usesLocalFiles();
    }
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return this.metaData.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || this.metaData.isWrapperFor(iface);
    }
}
