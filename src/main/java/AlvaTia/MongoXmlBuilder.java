/*
 * Produces the XML fragments of a collection schema: column attributes, collection and schema
 * settings, the schema attribute string, and a push operation element. initialize must run first,
 * because it registers capabilities on the connection from the build context and then calls
 * configure. A single StringBuilder is cleared at the start of buildAttributes and
 * buildApiSettings, so each of those calls returns a new string built from scratch.
 */
package AlvaTia;

/**
 * Builds the xml code used by MongoDB connector.
 */
public class MongoXmlBuilder extends SchemaXmlBuilder {

    private final StringBuilder xmlBuffer = new StringBuilder();

    @Override
    public void initialize(BuildContext context) throws BuilderException {
        // The context must hold a Connection2 under "connection"; a different type fails the cast.
        Connection2 caps = (Connection2) context.getAttribute("connection");
        caps.addCapability("createschema", "CreateSchema");
        caps.addCapability("diskio", "CreateSchema");
        super.configure(context);
    }


    @Override
    protected String buildAttributes() throws BuilderException {

        // adds all table columns as attributes
        int fieldCnt = getColumnCount();
        // An empty column list is rejected, since a schema needs at least one attribute.
        if (fieldCnt == 0) {
            throw new BuilderException(ErrorMessages.format("No columns provided in temp table {0}.", "UserTableTempTable"));
        }

        DefaultTypeResolver typeResolver = new DefaultTypeResolver(connection);

        xmlBuffer.setLength(0);

        boolean idColumnExists = false;
        for (int i = 0; i < fieldCnt; i++) {
            // Each column is a string array of name, type name, length and scale, read by index 0
            // to 3.
            String[] field = getColumn(i);

            String fieldName = field[0];

            int ssType = SqlTypeNames.toCode(field[1]);
            String dataType = SqlTypes.toXmlType(ssType);

            xmlBuffer.append("    <attr name=\"").append(MongoSqlUtils.unquote(StringUtils.normalize(fieldName, false, true))).append("\" xs:type=\"").append(MongoSqlUtils.unquote(dataType)).append("\"");

            // The "_id" column, matched without regard to case, becomes the key; every other
            // column is marked nullable.
            if (StringUtils.equalsIgnoreCase("_id", fieldName)) {
                idColumnExists = true;
                xmlBuffer.append(" key = \"true\"");
            } else {
                xmlBuffer.append(" isNullable = \"true\"");
            }

            String fieldLength = field[2];
            String fieldScale = field[3];
            // numeric types carry a precision
            if ((ssType == -6 || ssType == 5 || ssType == 4 || ssType == -5 || ssType == 6 || ssType == 8 || ssType == 3)
                    && fieldLength != null && fieldLength.length() > 0) {
                xmlBuffer.append(" precision = \"" + fieldLength + "\"");
            }

            // time, timestamp and decimal types carry a scale
            if (ssType == 92 || ssType == 93 || ssType == 3) {
                if (fieldScale != null && fieldScale.length() > 0) {
                    xmlBuffer.append(" scale = \"" + fieldScale + "\"");
                } else {
                    xmlBuffer.append(" scale = \"" + DefaultTypeResolver.defaults(ssType)[2] + "\"");
                }
            }

            // Any column with a length also gets columnsize, so numeric columns carry that value
            // twice, as precision and as columnsize.
            if (fieldLength != null && fieldLength.length() > 0) {
                xmlBuffer.append(" columnsize = \"" + fieldLength + "\"");
            }

            xmlBuffer.append(" readonly = \"false\"");
            xmlBuffer.append(" other:isInsertable = \"true\"");

            // "_id" cannot be updated; every other column can.
            if (StringUtils.equalsIgnoreCase("_id", fieldName)) {
                xmlBuffer.append(" other:isUpdateable = \"false\"");
            } else {
                xmlBuffer.append(" other:isUpdateable = \"true\"");
            }

            xmlBuffer.append(" other:isRequired = \"false\"");

            xmlBuffer.append(" other:bsonpath = \"").append(MongoSqlUtils.unquote("$." + fieldName)).append("\"");

            xmlBuffer.append("/>\r\n");
        }

        // When no column is named "_id", a string key column mapped to "$._id" is appended, so the
        // schema always has a key.
        if (idColumnExists == false) {
            xmlBuffer.append("    <attr name=\"_id\" xs:type=\"string\" key=\"true\" other:isInsertable = \"true\" other:isUpdateable = \"false\" other:isRequired = \"false\" other:datasourcedatatype = \"bson:ObjectId\" other:bsonpath = \"$._id\"/>   \r\n");
        }

        return xmlBuffer.toString();
    }


    @Override
    protected String buildApiSettings() throws BuilderException {
        xmlBuffer.setLength(0);
        // The collection and schema values come from the TableName and SchemaName properties and
        // are unquoted first.
        xmlBuffer.append("  <api:set attr=\"collection\" value=\"").append(MongoSqlUtils.unquote(properties.getProperty("TableName"))).append("\"/>\n");
        xmlBuffer.append("  <api:set attr=\"schema\" value=\"").append(MongoSqlUtils.unquote(properties.getProperty("SchemaName"))).append("\"/>\n");
        return xmlBuffer.toString();
    }


    @Override
    protected String buildSchemaAttribute() throws BuilderException {
        // The schema name goes through requireNonNull labelled "schema" before it is used.
        String schemaName = (String) MongoSqlUtils.requireNonNull((Object) properties.getProperty("SchemaName"), "schema");
        return "other:schema=\"" + MongoSqlUtils.unquote(schemaName) + "\" other:isDeletable=\"true\" other:isInsertable=\"true\" other:isUpdateable=\"true\"";
    }

    @Override
    protected String buildPushOperation(String operation) throws BuilderException {
        // Only POST, MERGE, DELETE and GET, matched without regard to case, get a push element;
        // any other operation gets an empty string.
        if (StringUtils.equalsIgnoreCase("POST", operation) == false
                && StringUtils.equalsIgnoreCase("MERGE", operation) == false
                && StringUtils.equalsIgnoreCase("DELETE", operation) == false
                && StringUtils.equalsIgnoreCase("GET", operation) == false) {
            return "";
        }

        return "    <api:push op=\"RSSBUS.COREOPS.MYEXECOPERATION\" input=\"_input\" />\n";
    }
}
