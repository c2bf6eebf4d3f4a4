/*
 * Builds the BSON body of a delete command: the collection name under "delete", then a "deletes"
 * array, then the write concern when enabled and the database. When documents are supplied, each
 * one becomes an array entry that matches its own _id. Otherwise a single entry uses the
 * statement's filter. Every entry carries a "q" query and a "limit" of 1 or 0 taken from
 * config.limitToOne.
 */
package AlvaTia;

final class DeleteStatement extends AbstractCommandBuilder {
	private final ValueMapper[] documents;

	protected DeleteStatement(ConnectionSettings2 session, ConnectionConfig config, ValueMapper[] documents) {
		super(session, config, new StringBuilder());
		this.documents = documents;
	}

	@Override
	protected byte[] getBody() throws Exception {
		BsonWriter bw = new BsonWriter(null);

		bw.writeStartDocument();
		bw.beginElement("delete", 2);
		bw.writeValue(this.session.getCollectionName());
		
		
		bw.endElement();
		
		bw.beginElement("deletes", 4);

		// The schema and column map are resolved once, before the loop, so every per-document _id
		// reference binds to the same column of this collection.
		if (this.documents != null && this.documents.length > 0) {
			String schema = MongoSqlUtils.resolveSchema(this.session, this.config);
			ColumnMap map = SchemaCache.getColumnMap(this.operation, null, schema, this.session.getCollectionName());

			for (int i = 0; i < this.documents.length; i++) {
				String id = documents[i].getValue("_id");
				
				// Array entries are keyed by their index as text ("0", "1", ...), which is how
				// BSON encodes arrays.
				bw.beginElement(i + "", 3);

				bw.beginElement("q", 3);

				
				// Each document is matched by equality on _id, with its id value written as a
				// string literal.
				ComparisonFilter comp = new ComparisonFilter(new ColumnReference("_id"), ComparisonOp.EQUAL,
						new ArgumentValue(new Literal(ValueType.STRING, id)));

				((Column) comp.getLeft()).setReference(new Reference(map.getColumn("_id")));
				
				writeExpression(bw, (Expression) comp);
			
				bw.endElement();

				bw.beginElement("limit", 1);
				
				// A limit of 1 deletes at most one matching document, while 0 deletes every match.
				if (config.limitToOne) {
					bw.writeValue("1");
				} else {
					bw.writeValue("0");
				}

				bw.endElement();

				bw.endElement();
			}
		} else {
			// With no documents, one entry keyed "0" applies this.filter, so a single delete
			// covers everything the filter selects.
			bw.beginElement("0", 3);

			bw.beginElement("q", 3);
			writeExpression(bw, this.filter);
			bw.endElement();
			
			bw.beginElement("limit", 1);
			if (config.limitToOne) {
				bw.writeValue("1");
			} else {
				bw.writeValue("0");
			}

			bw.endElement();

			bw.endElement();
		}

		bw.endElement();

		if (this.config.writeConcernEnabled) {
			writeWriteConcern(bw, this.config.writeConcernW, this.config.writeConcernJournal.booleanValue(), this.config.writeConcernTimeout);
		}
		
		writeDatabase(bw);

		bw.writeEndDocument();

		byte[] data = bw.toByteArray();
		return data;
	}
}
