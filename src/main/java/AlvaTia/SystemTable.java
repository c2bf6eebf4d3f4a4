package AlvaTia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Base of the sys_* tables: a table the driver answers itself from the connection's metadata. A
 * subclass names its columns in initColumns() and builds its rows in getRows(), reading the values the
 * WHERE clause gives its input columns (CatalogName, TableName, ...) with the filter helpers here.
 * execute() runs it as the FROM of a SELECT.
 */
public abstract class SystemTable {
    /** The catalog and schema the system tables' own columns belong to. */
    protected static final String SYSTEM_CATALOG = "ExampleVendor";
    protected static final String SYSTEM_SCHEMA = "MongoDB";

    /** How the table's own identifiers are written. */
    public static final class Context {
        /** True to write the identifiers of the columns in their normal (upper case) form. */
        public boolean normalizeIdentifiers;
    }

    protected final String tableName;
    protected final Context context = new Context();
    /** The table's own columns, input-only (pseudo) ones included; set by initColumns(). */
    protected ColumnInfo2[] columns;
    private boolean initialized;

    protected SystemTable(String tableName) {
        this.tableName = tableName;
    }

    public String getName() {
        return this.tableName;
    }

    /** Builds the columns: a subclass sets {@link #columns}, then calls this. */
    public void initColumns() throws Exception {
        this.initialized = true;
    }

    private void ensureColumns() throws Exception {
        if (!this.initialized) {
            initColumns();
            this.initialized = true;
        }
    }

    /** The option under which the provider answers this table itself, or null. */
    protected MetadataOption getKind() {
        return null;
    }

    /** The columns of the table's rows: its own and the extra ones, pseudo columns included. */
    public ColumnInfo2[] getColumnInfo(QueryContext context) throws Exception {
        ensureColumns();
        return mergeColumns(this.columns, getExtraColumns(context));
    }

    /** The rows for a SELECT on the table; query is the statement's select (its WHERE gives the inputs). */
    public abstract List<ValueMapper> getRows(QueryContext context, StatementHandle statement, ColumnDefinition query,
                                              ExecuteOptions options) throws Exception;

    /**
     * Runs a SELECT on the table: its rows, those the WHERE clause's conditions on the table's columns keep,
     * with the selected columns (all but the pseudo ones for *).
     */
    public AlterColumnRequest execute(QueryContext context, StatementHandle statement, ColumnDefinition query,
                                      ExecuteOptions options) throws Exception {
        ensureColumns();
        ColumnInfo2[] all = getColumnInfo(context);
        List<ValueMapper> rows = getRows(context, statement, query, options);
        List<ColumnInfo2> shown = new ArrayList<ColumnInfo2>();
        if (query == null || query.getColumns() == null || query.getColumns().isEmpty() || query.isWildcard()) {
            for (ColumnInfo2 c : all) {
                if (!c.isHidden()) {
                    shown.add(c);
                }
            }
        } else {
            for (Column selected : query.getColumns()) {
                ColumnInfo2 found = null;
                for (ColumnInfo2 c : all) {
                    if (StringUtils.equalsIgnoreCase(c.getName(), selected.getName())) {
                        found = c;
                    }
                }
                if (found == null) {
                    throw new DriverException("SystemTable", "The column '" + selected.getName()
                            + "' does not exist in " + this.tableName + ".");
                }
                shown.add(found);
            }
        }
        List<ValueMapper> kept = new ArrayList<ValueMapper>();
        for (ValueMapper row : rows == null ? new ArrayList<ValueMapper>() : rows) {
            if (query == null || matches(query.getWhereClause(), row, all, options)) {
                kept.add(row);
            }
        }
        if (query != null && query.getOrderBy() != null && !query.getOrderBy().isEmpty()) {
            final List<SelectItem> order = query.getOrderBy();
            java.util.Collections.sort(kept, (a, b) -> {
                for (SelectItem item : order) {
                    String name = item.getExpression() instanceof Column ? ((Column) item.getExpression()).getName()
                            : item.getName();
                    ColumnInfo2 c = findColumn(all, name);
                    if (c == null) {
                        continue;
                    }
                    int cmp = compareValues(a, b, c);
                    if (cmp != 0) {
                        return item.getOrder() == SortOrder.Desc ? -cmp : cmp;
                    }
                }
                return 0;
            });
        }
        if (query != null && (query.getOffsetValue() > 0 || query.getLimitValue() >= 0)) {
            int from = Math.min(Math.max(query.getOffsetValue(), 0), kept.size());
            int to = query.getLimitValue() >= 0 ? Math.min(from + query.getLimitValue(), kept.size()) : kept.size();
            kept = new ArrayList<ValueMapper>(kept.subList(from, to));
        }
        return new SystemTableCursor(shown.toArray(new ColumnInfo2[0]), kept);
    }

    /** Orders two rows by a column: nulls first, numbers as numbers, text without regard to case. */
    private static int compareValues(ValueMapper a, ValueMapper b, ColumnInfo2 column) {
        try {
            Object x = SystemTableCursor.convert(a.getValue(column.getName()), column.getDataType());
            Object y = SystemTableCursor.convert(b.getValue(column.getName()), column.getDataType());
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            if (x instanceof Number && y instanceof Number) {
                return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            }
            return x.toString().compareToIgnoreCase(y.toString());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Whether a row satisfies the conditions of the WHERE clause that name this table's columns. */
    private boolean matches(Expression where, ValueMapper row, ColumnInfo2[] all, ExecuteOptions options)
            throws Exception {
        if (where == null) {
            return true;
        }
        if (where instanceof OrExpression) {
            OrExpression or = (OrExpression) where;
            boolean left = matches(or.getLeft(), row, all, options);
            boolean right = matches(or.getRight(), row, all, options);
            return or.getOperator() == LogicalOperator.Or ? left || right : left && right;
        }
        if (!(where instanceof ComparisonFilter)) {
            return true;
        }
        ComparisonFilter cmp = (ComparisonFilter) where;
        Column column = cmp.getLeft() instanceof Column ? (Column) cmp.getLeft()
                : cmp.getRight() instanceof Column ? (Column) cmp.getRight() : null;
        Expression other = column == cmp.getLeft() ? cmp.getRight() : cmp.getLeft();
        if (column == null || findColumn(all, column.getName()) == null || findColumn(all, column.getName()).isHidden()) {
            return true;
        }
        String value = row.getValue(findColumn(all, column.getName()).getName());
        switch (cmp.getOperator()) {
            case IS_NULL:
                return value == null;
            case IS_NOT_NULL:
                return value != null;
            case EQUAL:
                return value != null && StringUtils.equalsIgnoreCase(value, constant(other, options));
            case NOT_EQUAL:
                return value != null && !StringUtils.equalsIgnoreCase(value, constant(other, options));
            case LIKE:
                return value != null && StringUtils.matchesFilter(constant(other, options), value);
            default:
                return true;
        }
    }

    private static ColumnInfo2 findColumn(ColumnInfo2[] all, String name) {
        for (ColumnInfo2 c : all) {
            if (StringUtils.equalsIgnoreCase(c.getName(), name)) {
                return c;
            }
        }
        return null;
    }

    /** The text of a literal or of a bound parameter, or null. */
    private static String constant(Expression e, ExecuteOptions options) {
        if (!(e instanceof ArgumentValue)) {
            return null;
        }
        ArgumentValue arg = (ArgumentValue) e;
        if (arg.getValue() != null) {
            return arg.getValue().isNull() ? null : arg.getValue().asString(null);
        }
        if (options != null) {
            for (NamedParam p : options) {
                if (StringUtils.equalsIgnoreCase(p.getName(), arg.getName())) {
                    return p.getValue() == null ? null : String.valueOf(p.getValue());
                }
            }
        }
        return null;
    }

    // ---- columns

    private ColumnInfo2 column(int index, String name, int type, int size, boolean hidden) {
        ColumnMeta c = new ColumnMeta(index, SYSTEM_CATALOG, SYSTEM_SCHEMA, this.tableName, this.tableName, name, name,
                type, 0, size, 0, 0, false, false, false, true, false, true, false, null, null, null);
        c.hidden = hidden;
        return c;
    }

    protected ColumnInfo2 stringColumn(int index, String name, int size) {
        return column(index, name, Types.VARCHAR, size, false);
    }

    protected ColumnInfo2 booleanColumn(int index, String name) {
        return column(index, name, Types.BIT, 1, false);
    }

    protected ColumnInfo2 intColumn(int index, String name) {
        return column(index, name, Types.INTEGER, 10, false);
    }

    protected ColumnInfo2 dateColumn(int index, String name) {
        return column(index, name, Types.TIMESTAMP, 23, false);
    }

    /** An input-only column: the WHERE clause may set it, the rows do not show it. */
    protected ColumnInfo2 pseudoColumn(int index, String name, boolean isBoolean) {
        return column(index, name, isBoolean ? Types.BIT : Types.VARCHAR, isBoolean ? 1 : 255, true);
    }

    /** The columns the connection adds to the table's own ones; none so far. */
    protected ExtraColumn[] getExtraColumns(QueryContext context) {
        return new ExtraColumn[0];
    }

    /** The table's columns followed by the extra ones. */
    protected ColumnInfo2[] mergeColumns(ColumnInfo2[] own, ExtraColumn[] extra) {
        ColumnInfo2[] all = new ColumnInfo2[own.length + (extra == null ? 0 : extra.length)];
        System.arraycopy(own, 0, all, 0, own.length);
        for (int i = own.length; i < all.length; i++) {
            all[i] = new ColumnInfo2(i, extra[i - own.length].getColumn());
        }
        return all;
    }

    /** Sets the extra columns' values of a row (after the table's own ones) from the listed object's properties. */
    protected void fillExtraValues(ExtraColumn[] extra, Vector row, Object source) {
        if (extra == null) {
            return;
        }
        int first = row.size() - extra.length;
        for (int i = 0; i < extra.length; i++) {
            String value = null;
            if (source instanceof TableInfo) {
                value = ((TableInfo) source).getProperty(extra[i].getProperty());
            } else if (source instanceof ProcedureInfo) {
                value = ((ProcedureInfo) source).getProperty(extra[i].getProperty());
            }
            row.set(first + i, value);
        }
    }

    /** A true/false flag of a listed object: its own value when it has one, else the fallback, else true. */
    protected static String flagValue(String value, String fallback) {
        if (!StringUtils.isNullOrEmpty(value)) {
            return StringUtils.toBoolean(value, false) ? "true" : "false";
        }
        return fallback != null ? fallback : "true";
    }

    /** The selected columns: all of them when names is null. */
    protected ColumnInfo2[] selectColumns(ColumnInfo2[] all, String[] names) {
        if (names == null) {
            return all;
        }
        List<ColumnInfo2> picked = new ArrayList<ColumnInfo2>();
        for (String n : names) {
            ColumnInfo2 c = findColumn(all, n);
            if (c != null) {
                picked.add(c);
            }
        }
        return picked.toArray(new ColumnInfo2[0]);
    }

    /** Each column's position by name, to read a row's values by column name. */
    protected HashMap indexColumns(ColumnInfo2[] all) {
        HashMap<String, Integer> index = new HashMap<String, Integer>();
        for (int i = 0; i < all.length; i++) {
            index.put(all[i].getName(), Integer.valueOf(i));
        }
        return index;
    }

    // ---- the values the WHERE clause gives the table's columns

    /** The conditions (col = value, col LIKE value) on a column, walking the ANDs of the WHERE clause. */
    private void collect(Expression e, String column, ExecuteOptions options, List<ComparisonFilter> out) {
        if (e instanceof OrExpression) {
            OrExpression or = (OrExpression) e;
            if (or.getOperator() != LogicalOperator.Or) {
                collect(or.getLeft(), column, options, out);
                collect(or.getRight(), column, options, out);
            }
        } else if (e instanceof ComparisonFilter) {
            ComparisonFilter cmp = (ComparisonFilter) e;
            if ((cmp.getOperator() == ComparisonOp.EQUAL || cmp.getOperator() == ComparisonOp.LIKE)
                    && cmp.getLeft() instanceof Column && StringUtils.equalsIgnoreCase(((Column) cmp.getLeft()).getName(), column)
                    && cmp.getRight() instanceof ArgumentValue) {
                out.add(cmp);
            }
        }
    }

    /** The values an OR of equalities (or IN) on one column gives it, or null when the expression is not one. */
    private boolean collectAlternatives(Expression e, String column, ExecuteOptions options, List<String> out) {
        if (e instanceof OrExpression && ((OrExpression) e).getOperator() == LogicalOperator.Or) {
            return collectAlternatives(((OrExpression) e).getLeft(), column, options, out)
                    && collectAlternatives(((OrExpression) e).getRight(), column, options, out);
        }
        List<ComparisonFilter> one = new ArrayList<ComparisonFilter>();
        collect(e, column, options, one);
        if (one.size() != 1 || !(e instanceof ComparisonFilter)) {
            return false;
        }
        out.add(constant(one.get(0).getRight(), options));
        return true;
    }

    /** The value the WHERE clause gives a column (col = 'x' or col LIKE 'x%'), or null. */
    protected String getFilterValue(ColumnDefinition query, String column, ExecuteOptions options) {
        if (query == null) {
            return null;
        }
        List<ComparisonFilter> found = new ArrayList<ComparisonFilter>();
        collect(query.getWhereClause(), column, options, found);
        return found.isEmpty() ? null : constant(found.get(0).getRight(), options);
    }

    /** The values the WHERE clause allows a column: one per alternative of an OR; {null} when it sets none. */
    protected String[] getFilterValues(ColumnDefinition query, String column, ExecuteOptions options) {
        if (query != null && query.getWhereClause() != null) {
            List<String> values = new ArrayList<String>();
            Expression where = query.getWhereClause();
            List<Expression> terms = new ArrayList<Expression>();
            terms.add(where);
            for (int i = 0; i < terms.size(); i++) {
                Expression t = terms.get(i);
                if (t instanceof OrExpression && ((OrExpression) t).getOperator() != LogicalOperator.Or) {
                    terms.add(((OrExpression) t).getLeft());
                    terms.add(((OrExpression) t).getRight());
                } else if (collectAlternatives(t, column, options, values)) {
                    return values.toArray(new String[0]);
                } else {
                    values.clear();
                }
            }
        }
        return new String[] {getFilterValue(query, column, options)};
    }

    /** The exact name or the LIKE pattern the WHERE clause gives a column. */
    protected NameFilter getNameFilter(ColumnDefinition query, String column, ExecuteOptions options) {
        NameFilter filter = new NameFilter();
        if (query == null) {
            return filter;
        }
        List<ComparisonFilter> found = new ArrayList<ComparisonFilter>();
        collect(query.getWhereClause(), column, options, found);
        for (ComparisonFilter cmp : found) {
            String value = constant(cmp.getRight(), options);
            if (cmp.getOperator() == ComparisonOp.LIKE && StringUtils.isPattern(value, null)) {
                filter.pattern = value;
            } else {
                filter.exactName = value;
            }
        }
        return filter;
    }

    /** Every combination of one value from each list, in order. */
    protected List combinePatterns(String[]... lists) {
        List<String[]> result = new ArrayList<String[]>();
        result.add(new String[0]);
        for (String[] list : lists) {
            List<String[]> next = new ArrayList<String[]>();
            for (String[] prefix : result) {
                for (String v : list.length == 0 ? new String[] {null} : list) {
                    String[] longer = new String[prefix.length + 1];
                    System.arraycopy(prefix, 0, longer, 0, prefix.length);
                    longer[prefix.length] = v;
                    next.add(longer);
                }
            }
            result = next;
        }
        return result;
    }

    /** Whether a metadata error reaches the caller; an interrupted or cancelled call ends with the rows so far. */
    protected boolean shouldRethrow(QueryContext context, StatementHandle statement, Exception error) {
        return !ErrorFactory2.isIgnorable(error);
    }

    /** A row of values by column position, read by column name. */
    protected ValueMapper newRow(HashMap index, Vector values) {
        return new Row(index, values);
    }

    /** A row of a system table: its values by column position, and each column's position by name. */
    static final class Row implements ValueMapper {
        private final HashMap index;
        private final Vector values;

        Row(HashMap index, Vector values) {
            this.index = index;
            this.values = values;
        }

        private int position(String name) {
            Object i = this.index.get(name);
            if (i == null) {
                for (Object k : this.index.keySet()) {
                    if (((String) k).equalsIgnoreCase(name)) {
                        i = this.index.get(k);
                    }
                }
            }
            return i == null ? -1 : ((Integer) i).intValue();
        }

        @Override
        public String getValue(String name) {
            int i = position(name);
            Object v = i < 0 || i >= this.values.size() ? null : this.values.get(i);
            return v == null ? null : v.toString();
        }

        @Override
        public void setValue(String name, String value) throws DriverException {
            int i = position(name);
            if (i < 0) {
                throw new DriverException("SystemTable", "The column '" + name + "' does not exist.");
            }
            if (this.values.size() <= i) {
                this.values.setSize(i + 1);
            }
            this.values.set(i, value);
        }
    }
}
