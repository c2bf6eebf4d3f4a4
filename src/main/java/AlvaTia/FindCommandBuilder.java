/*
 * Builds the byte body of a "find" command from a parsed request. initFrom copies the sort list,
 * offset and limit out of the request; getBody then writes one document holding the command name,
 * an optional filter, sort, projection, limit, skip, cursor-timeout and read-preference elements,
 * and the database last. initFrom has to run before getBody, or sortFields, skip and limit keep
 * whatever values they held before.
 */
package AlvaTia;

class FindCommandBuilder extends AbstractCommandBuilder {

	private ExpressionList<SelectItem> sortFields = new ExpressionList<SelectItem>();
	
	public FindCommandBuilder(ConnectionSettings2 session, ConnectionConfig config) {
		
		super(session, config, new StringBuilder());
	
	}
	
	@Override
	protected void initFrom(PropertyNode parameters) {
		
		super.initFrom(parameters);
		
		// The cast assumes the superclass stored a ColumnDefinition as the request; any other
		// request type throws ClassCastException here.
		ColumnDefinition request = (ColumnDefinition)this.request;
		
		setSortFields(request.getOrderBy());
		
		skip = request.getOffsetValue();
		limit = request.getLimitValue();
		
	}
	
	@Override
	protected byte[] getBody() throws Exception {
		
		BsonWriter writer = new BsonWriter(null);
		writer.startDocument();
		
		// Command Name
		writer.startElement("find", 2);
		writer.writeCString(session.getName());
		writer.endElement();
		
		if (hint != null) {
			
			writer.startElement("filter", 3);
			writeExpression(writer, hint);
			writer.endElement();
			
		}
		
		// The sort element is left out when there are no order-by fields. Each field is written as
		// "1" when its order is Asc and "-1" for any other order, so ORDER BY a ASC, b DESC gives
		// {a: 1, b: -1}.
		if ((sortFields != null) && (sortFields.size() > 0)) {
			
			writer.startElement("sort", 3);
			for (SelectItem field : sortFields) {
				
				writer.startElement(field.getName(), 16);
				if (field.getOrder() == SortOrder.Asc) {
					
					writer.writeCString("1");	
					
				} else {
					
					writer.writeCString("-1");
					
				}
				writer.endElement();
				
			}
			writer.endElement();
		
		}
		
		// The projection element is written every time, even when buildDocuments yields no fields.
		writer.startElement("projection", 3);
		QueryTranslator.writeIncludedFields(writer, buildDocuments(updates));
		writer.endElement();
		
		// A limit or skip of zero or less counts as unset, so that element is omitted.
		if (limit > 0) {
			
			writer.startElement("limit", 16);
			writer.writeCString(limit + "");
			writer.endElement();
			
		}
		
		if (skip > 0) {
			
			writer.startElement("skip", 16);
			writer.writeCString(skip + "");
			writer.endElement();
			
		}
	
		if (config.noCursorTimeout) {
		
			writer.startElement("noCursorTimeout", 8);
			writer.setValue(true);
			writer.endElement();
			
		}
		
		if (!StringUtils.isBlank(config.readPreference)) {
			
			writeReadPreference(writer, config.readPreference, config.readPreferenceTags);
			
		}
		
		// The database goes in last, and closeElement ends the top-level document before its bytes
		// are taken.
		writeDatabase(writer);
		writer.closeElement();
		
		return writer.toByteArray();
		
	}

	private void setSortFields(ExpressionList<SelectItem> fields) {
		
		sortFields = fields;
		
	}

}
