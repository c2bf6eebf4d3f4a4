/*
 * Supplies its own driver class name and backtick identifier quoting on top of SqliteIdentifier.
 * Every constructor passes the same driver class, and the second constructor ignores its string
 * argument, so copy yields the default setup.
 */
package AlvaTia;

class DatabricksDialect extends SqliteIdentifier {
    public DatabricksDialect() {
        super("cdata.jdbc.databricks.DatabricksDriver");
    }

    @Override
    public String getDriverClassName() {
        return "cdata.jdbc.databricks.DatabricksDriver";
    }

    public DatabricksDialect(String props) {
        super("cdata.jdbc.databricks.DatabricksDriver");
    }

    @Override
    public DriverInfo copy() {
        return new DatabricksDialect("cdata.jdbc.databricks.DatabricksDriver");
    }

    @Override
    public String getIdentifierFormat() {
        // Wraps each name in backticks, so a column named order becomes `order`.
        return "`%s`";
    }
}
