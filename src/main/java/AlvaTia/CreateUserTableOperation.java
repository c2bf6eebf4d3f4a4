package AlvaTia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The CreateUserTable procedure: writes the schema file (.rsd) of a table whose columns are the
 * rows of a temporary table (UserTableTempTable), to location (else the Location property) as
 * TableName.rsd. The Column* inputs name the fields of those rows. AffectedTables is 1 when the
 * file was written, 0 when one was there already.
 */
final class CreateUserTableOperation extends AbstractOperation {
    private static final String[] FIELDS = {"ColumnName", "ColumnDataType", "ColumnSize", "ColumnScale", "ColumnIsKey",
            "ColumnIsNull", "ColumnDefault", "ColumnAutoIncrement"};

    public CreateUserTableOperation(ConnectionSettings2 session, MongoConnection2 connection, PropertyNode call, ExecuteOptions options) {
        super(session, connection, call, options);
    }

    @Override
    protected AlterColumnRequest execute() throws Exception {
        String schema = AddDocumentOperation.input(this.node, this.queryOptions, 1, null);
        String table = AddDocumentOperation.input(this.node, this.queryOptions, 2, "TableName");
        String location = AddDocumentOperation.input(this.node, this.queryOptions, 3, null);
        String tempTable = AddDocumentOperation.input(this.node, this.queryOptions, 4, "UserTableTempTable");
        if (StringUtils.isNullOrEmpty(location)) {
            location = this.session.getProperty("Location");
        }
        if (StringUtils.isNullOrEmpty(location)) {
            throw ErrorMessages.newError("The required input {0} is missing.", "location");
        }
        if (!(this.session instanceof Connection2)) {
            throw ErrorMessages.newError("CreateUserTable needs a driver connection.");
        }
        List<Map<String, String>> rows = TempTables.rows(this.session, tempTable);
        if (rows == null) {
            throw ErrorMessages.newError("The temp table {0} does not exist.", tempTable);
        }
        List<String[]> columns = new ArrayList<String[]>();
        for (Map<String, String> row : rows) {
            String[] column = new String[FIELDS.length];
            for (int i = 0; i < FIELDS.length; i++) {
                String field = AddDocumentOperation.input(this.node, this.queryOptions, 5 + i, null);
                column[i] = valueOf(row, field == null ? FIELDS[i] : field);
            }
            columns.add(column);
        }
        Properties properties = new Properties();
        properties.setProperty("TableName", table);
        properties.setProperty("SchemaName", StringUtils.isNullOrEmpty(schema) ? this.config.database : schema);

        int affected = 0;
        File file = new File(location, table + ".rsd");
        if (!file.exists()) {
            BuildContext context = new BuildContext(properties, columns);
            context.setAttribute("connection", this.session);
            MongoXmlBuilder builder = new MongoXmlBuilder();
            builder.initialize(context);
            String xml = builder.build();
            ((Connection2) this.session).notifyOperation("diskio", "CreateUserTable");
            DriverUtils.writeTextFile(xml, file.getPath());
            affected = 1;
        }
        List<Object[]> result = new ArrayList<Object[]>();
        result.add(new Object[] {Integer.valueOf(affected)});
        return new DocumentRows(new ColumnInfo2[] {new ColumnInfo2(0, new ColumnInfo2("AffectedTables", 4, 0))}, result);
    }

    /** A row's value of the field, without regard to the case of its name. */
    private static String valueOf(Map<String, String> row, String field) {
        for (Map.Entry<String, String> entry : row.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(field)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
