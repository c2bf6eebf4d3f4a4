/*
 * A SqlDialect that reports schema, catalog and quoting support and brackets identifiers. It
 * passes SQL types and values through unchanged and renders statements with the Sqlite
 * DialectTranslator using this dialect's options.
 */
package AlvaTia;

import java.sql.SQLException;

class SqliteIdentifier extends SqlDialect {

    private String value;

    public SqliteIdentifier(String value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return this.value;
    }

    @Override
    public boolean supportsSchemas() {
        return true;
    }

    @Override
    public boolean supportsCatalogs() {
        return true;
    }

    @Override
    public boolean supportsQuoting() {
        return true;
    }

    @Override
    public String getQuoteFormat() {
        // A format pattern in which %s takes the identifier, so orders becomes [orders].
        return "[%s]";
    }

    @Override
    public int mapSqlType(int paramProtectLevel) {
        return paramProtectLevel;
    }

    @Override
    public Object convertValue(Object value, int type) throws SQLException {
        return value;
    }

    @Override
    public String translate(ParsedStatement statement) throws Exception {
        DialectTranslator translator = DialectTranslator.forDialect("Sqlite");
        // Options are set before each translation, so every call uses this dialect's current
        // options.
        translator.setOptions(this.getOptions());
        return translator.translate(statement.getStatement());
    }

    @Override
    public SqlDialect copy() {
        return new SqliteIdentifier(this.value);
    }

    @Override
    public ModelContext getModelContext() {
        return null;
    }
}
