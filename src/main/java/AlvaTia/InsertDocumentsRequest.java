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
        if (this.config.encryptionOptions != null) {
            writer = new EncryptedWriter(this, this.config.encryptionOptions);
        } else {
            writer = new BsonWriter(this);
        }
        writer.startDocument();
        writer.startElement("insert", 2);
        writer.writeCString(this.request.getCollection());
        writer.endElement();
        writer.startElement("documents", 4);
        if (this.valueProviders == null || this.valueProviders.length <= 0) {
            DocumentBuilder document = new DocumentBuilder();
            document.name = "0";
            document.type = 3;
            for (int i = 0; i < this.columns.size(); i++) {
                Column col = this.columns.get(i);
                Expression value = col.getValue();
                if (value.isConstant()) {
                    appendUpdateField(document, col, value.toLiteral());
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
                document2.name = n + "";
                document2.type = 3;
                ValueMapper valueProvider = this.valueProviders[n];
                for (Column col2 : this.columns) {
                    try {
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
        if (this.config.unorderedInserts) {
            writer.startElement("ordered", 8);
            writer.writeCString("false");
            writer.endElement();
        }
        if (this.config.writeConcernEnabled) {
            writeWriteConcern(writer, this.config.writeConcern, this.config.writeConcernJournal.booleanValue(), this.config.writeConcernTimeout);
        }
        writeDatabase(writer);
        writer.closeElement();
        return writer.toByteArray();
    }
}
