package AlvaTia;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The result sets of DatabaseMetaData's catalog calls, in the column layouts JDBC defines, from the
 * metadata of the session's connection (its provider's catalogs, schemas, tables, columns and keys, and
 * the driver's procedures). Name arguments are LIKE patterns where JDBC says so; a table that does not
 * exist gives no rows.
 */
final class MetadataResults {
    private final DriverSession session;
    private final ColumnInfo2[] columns;
    private final HashMap<String, Integer> index = new HashMap<String, Integer>();
    private final List<ValueMapper> rows = new ArrayList<ValueMapper>();

    /** A result of the named columns: each name is followed by its java.sql.Types code. */
    private MetadataResults(DriverSession session, Object... layout) {
        this.session = session;
        this.columns = new ColumnInfo2[layout.length / 2];
        for (int i = 0; i < this.columns.length; i++) {
            String name = (String) layout[2 * i];
            int type = ((Integer) layout[2 * i + 1]).intValue();
            int size = type == Types.VARCHAR ? 255 : DefaultTypeResolver.defaults(type)[1];
            this.columns[i] = new ColumnMeta(i, null, null, null, null, name, name, type, 0, size, 0, 0, false, false,
                    false, true, false, true, false, null, null, null);
            this.index.put(name, Integer.valueOf(i));
        }
    }

    private void add(Object... values) {
        Vector<Object> row = new Vector<Object>(values.length);
        for (Object v : values) {
            row.add(v == null ? null : String.valueOf(v));
        }
        this.rows.add(new SystemTable.Row(this.index, row));
    }

    private ResultSet toResultSet() throws SQLException {
        AlterColumnRequest cursor = new SystemTableCursor(this.columns, this.rows);
        if (ConnectionHelper.getComponentFactory() != null) {
            return ConnectionHelper.getComponentFactory().getClassFactory().createResultSet(cursor, this.session);
        }
        return new ResultSetBase(cursor, this.session);
    }

    private static final Integer S = Integer.valueOf(Types.VARCHAR);
    private static final Integer I = Integer.valueOf(Types.INTEGER);
    private static final Integer SH = Integer.valueOf(Types.SMALLINT);
    private static final Integer B = Integer.valueOf(Types.BIT);
    private static final Integer L = Integer.valueOf(Types.BIGINT);

    private static Connection2 connection(DriverSession session) {
        return session.getConnection();
    }

    /** A JDBC name argument as the connection's LIKE filter: "" for a catalog or schema means none. */
    private static boolean excludesAll(String name) {
        return name != null && name.isEmpty();
    }

    static ResultSet catalogs(DriverSession session) throws SQLException {
        MetadataResults r = new MetadataResults(session, "TABLE_CAT", S);
        for (CatalogInfo c : connection(session).getCatalogs()) {
            r.add(c.getName());
        }
        return r.toResultSet();
    }

    static ResultSet schemas(DriverSession session, String catalog, String schemaPattern) throws SQLException {
        MetadataResults r = new MetadataResults(session, "TABLE_SCHEM", S, "TABLE_CATALOG", S);
        try {
            Connection2 c = connection(session);
            if (catalog == null || StringUtils.equalsIgnoreCase(catalog, c.getCatalog())
                    || catalog.isEmpty() && c.getCatalog() == null) {
                for (SchemaInfo s : c.getSchemas(c.getCatalog())) {
                    if (schemaPattern == null || StringUtils.matchesFilter(schemaPattern, s.getSchemaName())) {
                        r.add(s.getSchemaName(), s.getCatalogName());
                    }
                }
            }
        } catch (Exception e) {
            throw ConnectionHelper.wrapException(e);
        }
        return r.toResultSet();
    }

    static ResultSet tableTypes(DriverSession session) throws SQLException {
        MetadataResults r = new MetadataResults(session, "TABLE_TYPE", S);
        r.add("TABLE");
        r.add("VIEW");
        return r.toResultSet();
    }

    private static TableInfo[] findTables(Connection2 c, String catalog, String schemaPattern, String tablePattern,
                                          String[] types) throws Exception {
        if (excludesAll(catalog) && c.getCatalog() != null || excludesAll(schemaPattern)) {
            return new TableInfo[0];
        }
        TableSearchOptions options = new TableSearchOptions();
        options.matchCatalog = false;
        return c.findTables(excludesAll(catalog) ? null : catalog, schemaPattern, tablePattern, types, options);
    }

    static ResultSet tables(DriverSession session, String catalog, String schemaPattern, String tablePattern,
                            String[] types) throws SQLException {
        MetadataResults r = new MetadataResults(session, "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S,
                "TABLE_TYPE", S, "REMARKS", S, "TYPE_CAT", S, "TYPE_SCHEM", S, "TYPE_NAME", S,
                "SELF_REFERENCING_COL_NAME", S, "REF_GENERATION", S);
        try {
            for (TableInfo t : findTables(connection(session), catalog, schemaPattern, tablePattern, types)) {
                r.add(t.getCatalog(), t.getSchema(), t.getName(), t.getType(), t.getDescription(), null, null, null,
                        null, null);
            }
        } catch (Exception e) {
            throw ConnectionHelper.wrapException(e);
        }
        return r.toResultSet();
    }

    static ResultSet columns(DriverSession session, String catalog, String schemaPattern, String tablePattern,
                             String columnPattern) throws SQLException {
        MetadataResults r = new MetadataResults(session, "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S,
                "COLUMN_NAME", S, "DATA_TYPE", I, "TYPE_NAME", S, "COLUMN_SIZE", I, "BUFFER_LENGTH", I,
                "DECIMAL_DIGITS", I, "NUM_PREC_RADIX", I, "NULLABLE", I, "REMARKS", S, "COLUMN_DEF", S,
                "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I, "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I,
                "IS_NULLABLE", S, "SCOPE_CATALOG", S, "SCOPE_SCHEMA", S, "SCOPE_TABLE", S, "SOURCE_DATA_TYPE", SH,
                "IS_AUTOINCREMENT", S, "IS_GENERATEDCOLUMN", S);
        try {
            Connection2 c = connection(session);
            for (TableInfo t : findTables(c, catalog, schemaPattern, tablePattern, null)) {
                int ordinal = 0;
                for (ColumnInfo2 col : c.findColumns(t.getCatalog(), t.getSchema(), t.getName(), null)) {
                    ordinal++;
                    if (columnPattern != null && !StringUtils.matchesFilter(columnPattern, col.getName())) {
                        continue;
                    }
                    boolean text = col.getDataType() == Types.VARCHAR || col.getDataType() == Types.CHAR
                            || col.getDataType() == Types.LONGVARCHAR || col.getDataType() == Types.NVARCHAR;
                    r.add(t.getCatalog(), t.getSchema(), t.getName(), col.getName(), col.getDataType(),
                            col.getTypeName() != null ? col.getTypeName() : typeName(col.getDataType()),
                            col.getColumnSize(), null, col.getScale(), 10,
                            col.isNullable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls,
                            col.getDescription(), col.getDefaultValue(), null, null, text ? col.getColumnSize() : null,
                            ordinal, col.isNullable() ? "YES" : "NO", null, null, null, null,
                            col.isAutoIncrement() ? "YES" : "NO", col.isGenerated() ? "YES" : "NO");
                }
            }
        } catch (Exception e) {
            throw ConnectionHelper.wrapException(e);
        }
        return r.toResultSet();
    }

    static ResultSet primaryKeys(DriverSession session, String catalog, String schema, String table)
            throws SQLException {
        MetadataResults r = new MetadataResults(session, "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S,
                "COLUMN_NAME", S, "KEY_SEQ", SH, "PK_NAME", S);
        try {
            for (KeyInfo k : keys(connection(session), catalog, schema, table)) {
                r.add(k.getCatalog(), k.getSchema(), k.getTableName(), k.getColumnName(), k.getKeySeq(), k.getKeyName());
            }
        } catch (Exception e) {
            throw ConnectionHelper.wrapException(e);
        }
        return r.toResultSet();
    }

    /** The key columns of the one table named exactly (none when there is no such table). */
    private static KeyInfo[] keys(Connection2 c, String catalog, String schema, String table) throws Exception {
        if (table == null || excludesAll(schema) || excludesAll(catalog) && c.getCatalog() != null) {
            return new KeyInfo[0];
        }
        TableSearchOptions options = new TableSearchOptions();
        options.matchCatalog = false;
        options.matchSchema = false;
        options.matchTable = false;
        if (c.findTables(excludesAll(catalog) ? null : catalog, schema, table, null, options).length == 0) {
            return new KeyInfo[0];
        }
        return c.getPrimaryKeys(excludesAll(catalog) ? null : catalog, schema, table);
    }

    /** The unique index of each collection's key (_id_): MongoDB builds it with the collection. */
    static ResultSet indexInfo(DriverSession session, String catalog, String schema, String table, boolean unique)
            throws SQLException {
        MetadataResults r = new MetadataResults(session, "TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S,
                "NON_UNIQUE", B, "INDEX_QUALIFIER", S, "INDEX_NAME", S, "TYPE", SH, "ORDINAL_POSITION", SH,
                "COLUMN_NAME", S, "ASC_OR_DESC", S, "CARDINALITY", L, "PAGES", L, "FILTER_CONDITION", S);
        try {
            for (KeyInfo k : keys(connection(session), catalog, schema, table)) {
                r.add(k.getCatalog(), k.getSchema(), k.getTableName(), false, null, k.getColumnName() + "_",
                        DatabaseMetaData.tableIndexOther, k.getKeySeq(), k.getColumnName(), "A", null, null, null);
            }
        } catch (Exception e) {
            throw ConnectionHelper.wrapException(e);
        }
        return r.toResultSet();
    }

    private static MetadataResults keyColumnsLayout(DriverSession session) {
        return new MetadataResults(session, "PKTABLE_CAT", S, "PKTABLE_SCHEM", S, "PKTABLE_NAME", S,
                "PKCOLUMN_NAME", S, "FKTABLE_CAT", S, "FKTABLE_SCHEM", S, "FKTABLE_NAME", S, "FKCOLUMN_NAME", S,
                "KEY_SEQ", SH, "UPDATE_RULE", SH, "DELETE_RULE", SH, "FK_NAME", S, "PK_NAME", S, "DEFERRABILITY", SH);
    }

    /** The foreign keys the connection's configuration declares on a table. */
    static ResultSet importedKeys(DriverSession session, String catalog, String schema, String table)
            throws SQLException {
        MetadataResults r = keyColumnsLayout(session);
        try {
            Connection2 c = connection(session);
            short seq = 0;
            for (ForeignKeyInfo k : c.getForeignKeys(catalog, schema, table)) {
                r.add(k.getReferencedCatalog() != null ? k.getReferencedCatalog() : c.getCatalog(),
                        k.getReferencedSchema() != null ? k.getReferencedSchema() : c.getDefaultSchema(),
                        k.getReferencedTable(), k.getReferencedColumn(), k.getCatalog(), k.getSchema(), k.getTable(),
                        k.getColumn(), ++seq, DatabaseMetaData.importedKeyNoAction,
                        DatabaseMetaData.importedKeyNoAction, k.getForeignKeyName(), k.getPrimaryKeyName(),
                        DatabaseMetaData.importedKeyNotDeferrable);
            }
        } catch (Exception e) {
            throw ConnectionHelper.wrapException(e);
        }
        return r.toResultSet();
    }

    /** A key layout with no rows (exported keys and cross references are not declared). */
    static ResultSet noKeys(DriverSession session) throws SQLException {
        return keyColumnsLayout(session).toResultSet();
    }

    static ResultSet procedures(DriverSession session, String catalog, String schemaPattern, String namePattern)
            throws SQLException {
        MetadataResults r = new MetadataResults(session, "PROCEDURE_CAT", S, "PROCEDURE_SCHEM", S,
                "PROCEDURE_NAME", S, "RESERVED1", S, "RESERVED2", S, "RESERVED3", S, "REMARKS", S,
                "PROCEDURE_TYPE", SH, "SPECIFIC_NAME", S);
        try {
            if (!excludesAll(schemaPattern)) {
                for (ProcedureInfo p : connection(session).getProcedures(excludesAll(catalog) ? null : catalog,
                        schemaPattern, namePattern, new ProcedureFilter())) {
                    r.add(p.getCatalog(), p.getSchema(), p.getName(), null, null, null, p.getDescription(),
                            DatabaseMetaData.procedureNoResult,
                            p.getSpecificName() != null ? p.getSpecificName() : p.getName());
                }
            }
        } catch (Exception e) {
            throw ConnectionHelper.wrapException(e);
        }
        return r.toResultSet();
    }

    static ResultSet procedureColumns(DriverSession session, String catalog, String schemaPattern,
                                      String namePattern, String columnPattern) throws SQLException {
        MetadataResults r = new MetadataResults(session, "PROCEDURE_CAT", S, "PROCEDURE_SCHEM", S,
                "PROCEDURE_NAME", S, "COLUMN_NAME", S, "COLUMN_TYPE", SH, "DATA_TYPE", I, "TYPE_NAME", S,
                "PRECISION", I, "LENGTH", I, "SCALE", SH, "RADIX", SH, "NULLABLE", SH, "REMARKS", S,
                "COLUMN_DEF", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I, "CHAR_OCTET_LENGTH", I,
                "ORDINAL_POSITION", I, "IS_NULLABLE", S, "SPECIFIC_NAME", S);
        try {
            if (!excludesAll(schemaPattern)) {
                for (ProcedureParameterInfo p : connection(session).getProcedureParameters(
                        excludesAll(catalog) ? null : catalog, schemaPattern, namePattern, columnPattern)) {
                    ProcedureInfo proc = p.getProcedure();
                    boolean text = p.getDataType() == Types.VARCHAR;
                    r.add(proc.getCatalog(), proc.getSchema(), proc.getName(), p.getName(), p.getMode(),
                            p.getDataType(), p.getTypeName(), p.getLength(), p.getLength(), 0, 10,
                            p.isRequired() ? DatabaseMetaData.procedureNoNulls : DatabaseMetaData.procedureNullable,
                            p.getDescription(), null, null, null, text ? p.getLength() : null, p.getOrdinal(),
                            p.isRequired() ? "NO" : "YES",
                            proc.getSpecificName() != null ? proc.getSpecificName() : proc.getName());
                }
            }
        } catch (Exception e) {
            throw ConnectionHelper.wrapException(e);
        }
        return r.toResultSet();
    }

    /** The name of a JDBC type code, as the driver's columns are typed. */
    static String typeName(int sqlType) {
        switch (sqlType) {
            case Types.BIT: return "BIT";
            case Types.BOOLEAN: return "BOOLEAN";
            case Types.TINYINT: return "TINYINT";
            case Types.SMALLINT: return "SMALLINT";
            case Types.INTEGER: return "INTEGER";
            case Types.BIGINT: return "BIGINT";
            case Types.REAL: return "REAL";
            case Types.FLOAT: return "FLOAT";
            case Types.DOUBLE: return "DOUBLE";
            case Types.DECIMAL: return "DECIMAL";
            case Types.NUMERIC: return "NUMERIC";
            case Types.DATE: return "DATE";
            case Types.TIME: return "TIME";
            case Types.TIMESTAMP: return "TIMESTAMP";
            case Types.BINARY: return "BINARY";
            case Types.VARBINARY: return "VARBINARY";
            case Types.LONGVARBINARY: return "LONGVARBINARY";
            case Types.CHAR: return "CHAR";
            case Types.LONGVARCHAR: return "LONGVARCHAR";
            default: return "VARCHAR";
        }
    }

    /** The JDBC types the driver's columns take, with their sizes. */
    static ResultSet typeInfo(DriverSession session) throws SQLException {
        MetadataResults r = new MetadataResults(session, "TYPE_NAME", S, "DATA_TYPE", I, "PRECISION", I,
                "LITERAL_PREFIX", S, "LITERAL_SUFFIX", S, "CREATE_PARAMS", S, "NULLABLE", SH, "CASE_SENSITIVE", B,
                "SEARCHABLE", SH, "UNSIGNED_ATTRIBUTE", B, "FIXED_PREC_SCALE", B, "AUTO_INCREMENT", B,
                "LOCAL_TYPE_NAME", S, "MINIMUM_SCALE", SH, "MAXIMUM_SCALE", SH, "SQL_DATA_TYPE", I,
                "SQL_DATETIME_SUB", I, "NUM_PREC_RADIX", I);
        int[] types = {Types.BIT, Types.TINYINT, Types.BIGINT, Types.LONGVARBINARY, Types.VARBINARY, Types.BINARY,
                Types.LONGVARCHAR, Types.CHAR, Types.NUMERIC, Types.DECIMAL, Types.INTEGER, Types.SMALLINT,
                Types.FLOAT, Types.REAL, Types.DOUBLE, Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP};
        for (int t : types) {
            int[] d = DefaultTypeResolver.defaults(t);
            boolean text = t == Types.CHAR || t == Types.VARCHAR || t == Types.LONGVARCHAR;
            boolean binary = t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY;
            boolean date = t == Types.DATE || t == Types.TIME || t == Types.TIMESTAMP;
            boolean number = !text && !binary && !date && t != Types.BIT;
            boolean exact = t == Types.DECIMAL || t == Types.NUMERIC;
            r.add(typeName(t), t, d[1], text || date ? "'" : binary ? "0x" : null, text || date ? "'" : null,
                    text || binary ? "length" : exact ? "precision,scale" : null, DatabaseMetaData.typeNullable,
                    text, text ? DatabaseMetaData.typeSearchable : DatabaseMetaData.typePredBasic, !number, false,
                    false, typeName(t), 0, exact || t == Types.TIMESTAMP ? d[2] : 0, null, null, number ? 10 : null);
        }
        return r.toResultSet();
    }

    /** A result of text columns with no rows, for what MongoDB does not have. */
    static ResultSet empty(DriverSession session, String... names) throws SQLException {
        Object[] layout = new Object[names.length * 2];
        for (int i = 0; i < names.length; i++) {
            layout[2 * i] = names[i];
            layout[2 * i + 1] = S;
        }
        return new MetadataResults(session, layout).toResultSet();
    }
}
