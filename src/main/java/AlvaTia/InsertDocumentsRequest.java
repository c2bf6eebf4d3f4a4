/*
 * Builds the body of an insert command: the target table name, an array of documents, and optional
 * ordered, write-concern and database elements. Documents come either from the column assignments
 * in updates, giving a single document, or from valueProviders, giving one document per provider.
 * The writer encrypts its output when config carries key bytes.
 */
package AlvaTia;

final class InsertDocumentsRequest extends AbstractCommandBuilder {
    private final ValueMapper[] valueProviders;

    protected InsertDocumentsRequest(ConnectionSettings2 request, ConnectionConfig config, ValueMapper[] valueProviders2, StringBuilder writeSql) {
        super(request, config, writeSql);
        this.valueProviders = valueProviders2;
    }

    @Override
    protected byte[] getBody() throws Exception {
        String str;
        BsonWriter writer;
        if (this.config.keyBytes != null) {
            writer = new EncryptedWriter(this, this.config.keyBytes);
        } else {
            writer = new BsonWriter(this);
        }
        // startDocument, the startElement/endElement pairs and the final closeElement must stay
        // balanced; closeElement finishes the top-level document.
        writer.startDocument();
        writer.startElement("insert", 2);
        writer.writeCString(this.request.getTableName());
        writer.endElement();
        writer.startElement("documents", 4);
        if (this.valueProviders == null || this.valueProviders.length <= 0) {
            DocumentBuilder document = new DocumentBuilder();
            // Array members are named by their index, so the only document here is named 0.
            document.name = "0";
            document.type = 3;
            for (int i = 0; i < this.updates.size(); i++) {
                Column col = this.updates.get(i);
                Expression value = col.getAssignment();
                // Plain values become fields, and function-call arguments and wrapped element
                // lists become array fields. Any other assignment is left out of the document.
                if (value.hasValue()) {
                    appendUpdateField(document, col, value.getValue());
                } else if (value instanceof FunctionCall) {
                    appendArrayField(document, col, ((FunctionCall) value).getArguments().toArray(new Expression[0]));
                } else if (value instanceof FieldWrapper) {
                    appendArrayField(document, col, ((FieldWrapper) value).getElements());
                }
            }
            QueryTranslator.writeNode(document, writer);
        } else {
            for (int n = 0; n < this.valueProviders.length; n++) {
                DocumentBuilder document2 = new DocumentBuilder();
                // With three providers the documents are named 0, 1 and 2, so array order matches
                // provider order.
                document2.name = n + "";
                document2.type = 3;
                ValueMapper valueProvider = this.valueProviders[n];
                for (Column col2 : this.updates) {
                    try {
                        // Each column is looked up by alias. A lookup that throws is treated as
                        // empty text, and empty or blank text is stored as null rather than as a
                        // string.
                        str = valueProvider.getValue(col2.getAlias());
                    } catch (Exception e) {
                        str = "";
                    }
                    Literal value2 = QueryTranslator.isBlankOrNull(str) ? Literal.nullValue() : new Literal(ValueType.STRING, str);
                    appendUpdateField(document2, col2, value2);
                }
                QueryTranslator.writeNode(document2, writer);
            }
        }
        writer.endElement();
        // Writing ordered as false asks for the remaining documents to be inserted after one
        // fails.
        if (this.config.continueOnError) {
            writer.startElement("ordered", 8);
            writer.writeCString("false");
            writer.endElement();
        }
        // A write concern of zero or less omits the element; otherwise writeConcernJournaled must
        // be set.
        if (this.config.writeConcern > 0) {
            writeWriteConcern(writer, this.config.writeConcern, this.config.writeConcernJournaled.booleanValue(), this.config.writeConcernTimeout);
        }
        writeDatabase(writer);
        writer.closeElement();
        return writer.toByteArray();
    }
}
