package AlvaTia;

/**
 * Builds the count command of a SELECT COUNT(*): the statement's table and its WHERE condition as
 * the query filter.
 */
final class FilterBuilder extends AbstractCommandBuilder
{
    private final StringBuilder errors;

    private byte[] filter;

    public FilterBuilder(ConnectionSettings2 connection, ConnectionConfig config)
    {
        this(connection, config, new StringBuilder());
    }

    private FilterBuilder(ConnectionSettings2 connection, ConnectionConfig config, StringBuilder errors)
    {
        super(connection, config, errors);
        this.errors = errors;
    }

    /** Writes { count: table, query: { where }, $db } for the statement. */
    public void build(PropertyNode statement) throws Exception
    {
        initFrom(statement);
        BsonWriter writer = new BsonWriter(this);
        writer.startDocument();
        writer.startElement("count", 2);
        writer.writeCString(session.getName());
        writer.endElement();
        writer.startElement("query", 3);
        if (hint != null)
            writeExpression(writer, hint);
        writer.endElement();
        if (!StringUtils.isNullOrEmpty(config.readPreference))
            writeReadPreference(writer, config.readPreference, config.readPreferenceTags);
        writeDatabase(writer);
        writer.closeElement();
        if (errors.length() > 0)
            throw ErrorMessages.newError("Failed to write bson, {0}", errors.toString());
        filter = writer.toByteArray();
    }

    /** The count command document. */
    public byte[] getFilter()
    {
        return filter;
    }
}
