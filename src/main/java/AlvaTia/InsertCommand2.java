/*
 * Serializes an insert command: the collection name, then each batch row as a numbered subdocument
 * inside a documents array, then an optional ordered=false, the write concern and the database
 * fields. The columns to write come from the inherited updates list. appendValue types each row
 * value and places it through a per-column PathNode. A null or empty batch array yields an empty
 * body, and nothing is written.
 */
package AlvaTia;

import java.util.HashMap;
import java.util.Vector;

/**
 * Creates insert command from a row collection.
 */
final class InsertCommand2 extends AbstractCommandBuilder {
    private final ValueMapper[] batches;
    private final BsonWriter writer;

    public InsertCommand2(ConnectionSettings2 sets, ConnectionConfig cfg,
                         ValueMapper[] batches, StringBuilder ssid, BsonWriter writer) {
        super(sets, cfg, ssid);
        this.batches = batches;
        this.writer = writer;
    }

    @Override
    protected byte[] getBody() throws Exception {
        if (batches == null || batches.length == 0)
            return new byte[0];
        BsonWriter codec = this.writer;
        codec.startDocument();
        codec.startElement("insert", 2);
        codec.writeCString(request.getCollectionName());
        codec.endElement();
        codec.startElement("documents", 4);
        int[] cindexes = new int[updates.size()];
        // Column positions are resolved once, by lowercased column name, from the first batch's
        // index map, so all batches must share that layout; a name absent from the map gives null,
        // which fails when unboxed into the int array.
        HashMap indexes = batches[0].getColumnIndexes();
        int index = 0;
        PathNode[] paths = new PathNode[updates.size()];
        for (Column col : updates) {
            cindexes[index] = (Integer) indexes.get(col.getName().toLowerCase());
            // The column's path is used for both arguments, with a comma separator and
            // config.indexPrefix.
            paths[index] = PathNode.fromPaths(new String[]{col.getPath()},
                    new String[]{col.getPath()}, ",", config.indexPrefix);
            index++;
        }
        DocumentBuilder doc = new DocumentBuilder();
        // Per BSON, 3 marks an embedded document; the keys "0", "1", ... make each row an entry of
        // the array opened with type 4 above.
        doc.type = 3;
        for (int i = 0; i < batches.length; i++) {
            doc.key = i + "";
            Vector row = batches[i].getRow();
            for (int j = 0; j < updates.size(); j++)
                appendValue(doc, updates.get(j),
                        QueryTranslator.toValue(row.get(cindexes[j])), paths[j]);
            QueryTranslator.writeNode(doc, codec);
        }
        codec.endElement();
        // ordered is written only when unordered is requested, so otherwise the server default
        // applies.
        if (config.unordered) {
            codec.startElement("ordered", 8);
            codec.writeCString("false");
            codec.endElement();
        }
        if (config.hasWriteConcern)
            super.writeWriteConcern(codec, config.writeConcernW,
                    config.writeConcernJournal.booleanValue(), config.writeConcernTimeout);
        writeDatabase(codec);
        codec.closeElement();
        return new byte[0];
    }

    private void appendValue(
            DocumentBuilder doc,
            Column column,
            Literal value,
            PathNode policy) throws Exception {
        int type;
        String schema = MongoSqlUtils.resolveSchema(session, config);
        // Nulls get type 10 directly and skip the type lookup.
        if (value == Literal.nullLiteral() || value.getType() == ValueType.NULL)
            type = 10;
        else {
            if ((column.getInfo() != null)) {
                type = DataTypeMapper.mapTypeCode(column.getInfo().getDataType());
            } else type = QueryTranslator.lookupDataType(operation, schema,
                    session.getDefaultSchema(), column.getPath(), value.getTypeCode());
            // If the lookup under the current operation still gives 10 for a non-null value, the
            // type is looked up again with no operation.
            if (type == 10)
                type = QueryTranslator.lookupDataType(null, schema,
                        session.getDefaultSchema(), column.getPath(), value.getTypeCode());
        }
        if (type == 7)
            type = QueryTranslator.adjustValueType(type, value, config.valueTypeMapping);
        Object v = QueryTranslator.valueToString(value, type, false);
        // The value, already turned into text for the chosen type, is placed into doc at the
        // column's path; whether config.valueFormat is set is passed as a flag.
        ResultTreeUtil.populate(policy, doc, type, v, config.valueFormat != null);
    }
}
