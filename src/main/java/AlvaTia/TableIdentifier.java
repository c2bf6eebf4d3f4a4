package AlvaTia;

/**
 * A table as a statement names it: [catalog.][schema.]name, with an optional alias. For MongoDB
 * the schema is the database and the name the collection.
 */
public class TableIdentifier implements Copyable {
    private final String catalog;
    private final String schema;
    private final String name;
    private String alias;
    /** The call when the FROM names a table-valued function, such as ExecSP('proc', ...); else null. */
    private FunctionCall functionCall;

    public TableIdentifier(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    /**
     * Parses a possibly qualified and quoted table name, such as db.[my table].
     */
    public static TableIdentifier parse(String text) throws Exception {
        return ObjectRegistry.parseTableName(new ConnectionFacade(text), null);
    }

    public static Builder createReference(String catalog, String schema, String name) {
        return new Builder(catalog, schema, name);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /** Whether the table is named with its database (for MongoDB the schema part). */
    public boolean hasDatabase() {
        return schema != null && schema.length() > 0;
    }

    /** The database the table is named in (the schema part), or null. */
    public String getDatabase() {
        return schema;
    }

    /** The table name without catalog and schema. */
    public String getSimpleName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public FunctionCall getFunctionCall() {
        return functionCall;
    }

    public void setFunctionCall(FunctionCall functionCall) {
        this.functionCall = functionCall;
    }

    /** The name with its catalog and schema, each written as {@link #quote} writes it. */
    public String getQualifiedName() {
        return (catalog == null ? "" : quote(catalog) + ".") + (schema == null ? "" : quote(schema) + ".") + quote(name);
    }

    /** True when a column qualifier written as q refers to this table (by alias, or by name without one). */
    public boolean matches(String q) {
        return alias != null ? alias.equalsIgnoreCase(q) : name.equalsIgnoreCase(q);
    }

    public void accept(Visitor v) throws Exception {
        v.visitTableReference(this);
    }

    @Override
    public Object clone() {
        TableIdentifier copy = new TableIdentifier(catalog, schema, name);
        copy.alias = alias;
        copy.functionCall = functionCall == null ? null : (FunctionCall) functionCall.clone();
        return copy;
    }

    @Override
    public String toString() {
        return (catalog == null ? "" : quote(catalog) + ".") + (schema == null ? "" : quote(schema) + ".") + quote(name)
                + (alias == null ? "" : " AS " + quote(alias));
    }

    /** Writes a name as is when it is a plain word, and in brackets otherwise. */
    static String quote(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$')) {
                return "[" + s.replace("]", "]]") + "]";
            }
        }
        return s.length() == 0 || Character.isDigit(s.charAt(0)) ? "[" + s + "]" : s;
    }

    /**
     * Builds a TableIdentifier.
     */
    public static final class Builder {
        private final String catalog;
        private final String schema;
        private final String name;

        Builder(String catalog, String schema, String name) {
            this.catalog = catalog;
            this.schema = schema;
            this.name = name;
        }

        public TableIdentifier build() {
            return new TableIdentifier(catalog, schema, name);
        }
    }

    /** False: an identifier names one table; a statement over a join has no single table. */
    public boolean isJoin() {
        return false;
    }

    /** The same table with brackets, quotes or back quotes around its parts taken away. */
    public TableIdentifier normalized() {
        TableIdentifier copy = new TableIdentifier(unquote(catalog), unquote(schema), unquote(name));
        copy.alias = alias;
        return copy;
    }

    private static String unquote(String s) {
        if (s != null && s.length() >= 2) {
            char first = s.charAt(0);
            char last = s.charAt(s.length() - 1);
            if (first == '[' && last == ']') {
                return s.substring(1, s.length() - 1).replace("]]", "]");
            }
            if ((first == '"' || first == '`') && last == first) {
                return s.substring(1, s.length() - 1);
            }
        }
        return s;
    }
}
