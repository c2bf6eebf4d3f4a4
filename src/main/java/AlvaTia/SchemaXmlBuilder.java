package AlvaTia;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Builds the text of a schema file (.rsd) for a table a user defines: the info element with the
 * table's title and its attr lines, the settings, and a script per method (GET, POST, MERGE,
 * DELETE). A subclass gives the provider's parts.
 */
public abstract class SchemaXmlBuilder {
    private static final String[] METHODS = {"GET", "POST", "MERGE", "DELETE"};

    /** The connection the table is defined for. */
    protected Connection2 connection;
    /** The inputs of the call: TableName, SchemaName, ... */
    protected Properties properties = new Properties();
    private List<String[]> columns = new ArrayList<String[]>();

    public abstract void initialize(BuildContext context) throws BuilderException;

    /** Takes the connection, the inputs and the column rows of the context. */
    protected void configure(BuildContext context) throws BuilderException {
        this.connection = (Connection2) context.getAttribute("connection");
        if (context.getProperties() != null) {
            this.properties = context.getProperties();
        }
        if (context.getColumns() != null) {
            this.columns = context.getColumns();
        }
    }

    protected int getColumnCount() {
        return this.columns.size();
    }

    /** A column row: name, SQL type name, size, scale, key, nullable, default, auto-increment. */
    protected String[] getColumn(int index) {
        return this.columns.get(index);
    }

    protected abstract String buildAttributes() throws BuilderException;

    protected abstract String buildApiSettings() throws BuilderException;

    protected abstract String buildSchemaAttribute() throws BuilderException;

    protected abstract String buildPushOperation(String operation) throws BuilderException;

    /** The whole schema file. */
    public String build() throws BuilderException {
        String table = this.properties.getProperty("TableName");
        StringBuilder xml = new StringBuilder();
        xml.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:other=\"http://apiscript.com/ns?v1\">\n\n");
        xml.append("  <api:info title=\"").append(StringUtils.normalize(table, false, true)).append("\" other:tabletype=\"TABLE\" ")
                .append(buildSchemaAttribute()).append(">\n");
        xml.append(buildAttributes());
        xml.append("  </api:info>\n\n");
        xml.append(buildApiSettings());
        for (String method : METHODS) {
            String push = buildPushOperation(method);
            if (push.length() > 0) {
                xml.append("  <api:script method=\"").append(method).append("\">\n").append(push).append("  </api:script>\n");
            }
        }
        xml.append("</api:script>");
        return xml.toString();
    }
}
