/*
 * Finds the database column that a qualified column name refers to, following subqueries and joins
 * down to real tables. resolve hands the table to resolveMember, which skips virtual and external
 * tables, searches a subquery's select list, or tries every table of a join. A real table goes to
 * loadMember, which fetches its columns from the MetadataSource, caches them under lower-cased
 * keys and marks the table as fetched. When candidates yield columns from different tables, the
 * name is ambiguous and null is returned.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class ReferenceResolver {
    private final MetadataSource source;
    private final LogSink log;
    private final Hashtable<String, ColumnInfo2> entryCache = new Hashtable<>();
    /**
     * Signature keys of tables already fetched, so a column missing from such a table does not
     * cause another fetch.
     */
    private final HashSet<String> loadedKeys = new HashSet<>();

    public ReferenceResolver(MetadataSource ds, LogSink logSink) {
        this.source = ds;
        this.log = logSink;
    }

    private String buildLookupKey(String columnName, TableIdentifier ti) {
        StringBuilder sb = new StringBuilder(ti.getName());
        sb.append(".").append(columnName);
        String schema = ti.getSchema();
        if (TextUtil.isEmpty(schema)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(schema);
        String catalog = ti.getCatalog();
        if (TextUtil.isEmpty(catalog)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(catalog);
        return sb.toString().toLowerCase();
    }

    /**
     * Builds the cache key for a fetched column so that it can equal the request's lookup key. The
     * schema and catalog parts are included under the same conditions as in the request, but their
     * text comes from the column's own metadata.
     */
    private String buildEntryKey(ColumnInfo2 ci, String catalog, String schema) {
        StringBuilder sb = new StringBuilder(ci.getTableName());
        sb.append(".").append(ci.getColumnName());
        if (TextUtil.isEmpty(schema)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(ci.getSchema());
        if (TextUtil.isEmpty(catalog)) {
            return sb.toString().toLowerCase();
        }
        sb.append("@").append(ci.getCatalog());
        return sb.toString().toLowerCase();
    }

    /**
     * Always includes all three parts, so a null schema or catalog appears as the text "null".
     */
    private static String buildSignatureKey(TableIdentifier ti) {
        return (ti.getName() + "@" + ti.getSchema() + "@" + ti.getCatalog()).toLowerCase();
    }

    /**
     * Returns null when the qualified name has no table.
     */
    public ColumnInfo2 resolve(QualifiedName qc) throws Exception {
        TableIdentifier ti = qc.getTable();
        if (ti == null) {
            return null;
        }
        String columnName = qc.getColumnName();
        return resolveMember(columnName, ti);
    }

    /**
     * Dispatches on the kind of table: virtual or external gives null, a subquery searches its
     * select list, a join tries each joined table, and any other table uses the catalog lookup.
     */
    private ColumnInfo2 resolveMember(String columnName, TableIdentifier ti) throws Exception {
        if (ti.isVirtual() || ti.isExternal()) {
            return null;
        }
        if (ti.isSubquery()) {
            ColumnDefinition subquery = ti.getSubquery();
            return resolveInScope(columnName, subquery);
        }
        if (ti.isJoin()) {
            List<TableIdentifier> candidates = TableExpander.expand(ti);
            return resolveAmongCandidates(columnName, candidates);
        }
        return loadMember(columnName, ti);
    }

    /**
     * Searches a subquery's columns by alias, or by name when there is no alias. A matching plain
     * column ends the search with null, while a matching column reference is resolved by its
     * underlying name among the subquery's tables. If nothing matches but an expression column
     * exists, the requested name is tried against those tables.
     */
    private ColumnInfo2 resolveInScope(String columnName, ColumnDefinition ms) throws Exception {
        if (ms == null) {
            return null;
        }
        boolean foundExpressionColumn = false;
        for (Column sc : ms.getColumns()) {
            if (sc instanceof ExpressionColumn) {
                foundExpressionColumn = true;
                continue;
            }
            String matchName = sc.hasAlias() ? sc.getAlias() : sc.getName();
            if (!TextUtil.areEqual(matchName, columnName)) {
                continue;
            }
            if (sc instanceof ColumnReference) {
                List<TableIdentifier> candidates = collectCandidates(ms);
                return resolveAmongCandidates(sc.getName(), candidates);
            }
            return null;
        }
        if (foundExpressionColumn) {
            List<TableIdentifier> candidates = collectCandidates(ms);
            return resolveAmongCandidates(columnName, candidates);
        }
        return null;
    }

    private static List<TableIdentifier> collectCandidates(ColumnDefinition ms) throws Exception {
        List<TableIdentifier> result = new ArrayList<>();
        for (TableIdentifier ti : ScopeTables.listTables(ms)) {
            result.add(ti);
        }
        return result;
    }

    /**
     * Tries the name against each candidate table; a candidate that throws or finds nothing is
     * skipped. Repeats from the same table are accepted, but matches from different tables return
     * null. For example, an id column found in both orders and customers gives null.
     */
    private ColumnInfo2 resolveAmongCandidates(String columnName,
                                                List<TableIdentifier> candidates) {
        ColumnInfo2 foundMatch = null;
        for (TableIdentifier ti : candidates) {
            ColumnInfo2 result;
            try {
                result = resolveMember(columnName, ti);
            } catch (Exception e) {
                continue;
            }
            if (result == null) {
                continue;
            }
            if (foundMatch == null) {
                foundMatch = result;
            } else if (!sameEntry(foundMatch, result)) {
                return null;
            }
        }
        return foundMatch;
    }

    /**
     * Compares table identity only (name, schema and catalog), not column names.
     */
    private static boolean sameEntry(ColumnInfo2 a, ColumnInfo2 b) {
        return TextUtil.areEqual(a.getTableName(), b.getTableName())
            && TextUtil.areEqual(a.getSchema(), b.getSchema())
            && TextUtil.areEqual(a.getCatalog(), b.getCatalog());
    }

    /**
     * Answers from the cache first. Otherwise, if the table was already fetched, the column is
     * treated as absent and null is returned; if not, all its columns are fetched, cached and
     * scanned. The table is marked as fetched only after getColumns returns, so a fetch that
     * throws is tried again on the next call.
     */
    private ColumnInfo2 loadMember(String columnName, TableIdentifier ti) throws Exception {
        String lookupKey = buildLookupKey(columnName, ti);
        if (entryCache.containsKey(lookupKey)) {
            return entryCache.get(lookupKey);
        }
        String signatureKey = buildSignatureKey(ti);
        if (loadedKeys.contains(signatureKey)) {
            return null;
        }
        log.write(Messages.LOADING_COLUMNS.format(ti.getName() + Messages.SUFFIX.text()), LogLevel.INFO);
        ColumnInfo2[] entries = source.getColumns(
            ti.getCatalog(), ti.getSchema(), ti.getName());
        loadedKeys.add(signatureKey);
        ColumnInfo2 matched = null;
        boolean multiple = false;
        // A second column with the same key resets the match to null, so duplicates return null
        // here, while the cache keeps the later of them.
        for (int i = 0; i < entries.length; i++) {
            ColumnInfo2 ci = entries[i];
            String ek = buildEntryKey(ci, ti.getCatalog(), ti.getSchema());
            entryCache.put(ek, ci);
            if (TextUtil.areEqual(ek, lookupKey)) {
                if (multiple) {
                    matched = null;
                } else {
                    matched = ci;
                }
                multiple = true;
            }
        }
        return matched;
    }
}
