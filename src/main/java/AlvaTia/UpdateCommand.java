/*
 * Builds the BSON body of an update command: the collection name, an "updates" array, an optional
 * write concern and the database. Without update items one entry is written from the inherited
 * updates and hint. With items, one entry per item is written by refilling shared placeholder
 * values and an "_id" equality filter before each write.
 */
package AlvaTia;

import java.util.Vector;

/**
 * UpdateCommand generate update command.
 * If update items are passed, it will generate a sequence of update commands, one per item.
 * Otherwise it will only generate one update command using the update expression of the collection
 * 
 */
final class UpdateCommand extends AbstractCommandBuilder
{
	private final ValueMapper []updateItems;
	private boolean upsert;

    public UpdateCommand(ConnectionSettings2 session, ConnectionConfig config, ValueMapper []updateItems, boolean upsert) {
    	super(session, config, new StringBuilder());
    	this.updateItems = updateItems;
    	this.upsert = upsert;
    }
    
	protected byte[] getBody() throws Exception {
        BsonWriter buf = new BsonWriter(null);
        buf.startDocument();
        buf.startElement("update", 2);
    	buf.writeCString(session.getName());
    	buf.endElement();
        buf.startElement("updates", 4);	       					
    
		// A null array and an empty array both take the single-entry path.
		if(updateItems == null || updateItems.length <= 0)
		{
			writeUpdate(buf, 0, updates, hint, upsert);
		}
		else
		{
    	    String schema = MongoSqlUtils.resolveSchema(session, config);

    	    ColumnMap map = ColumnMapFactory.load(operation, null, schema, session.getName());
        	ArgumentValue idColumn = null;
        	ExpressionList<Column> update = new ExpressionList<>();
	        for(int i=0; i<updates.size(); i++) {
	        	Column col = updates.get(i);
	            // Each column gets one placeholder that every item overwrites, so each entry has
	            // to be written before the next item's values are set.
	            ArgumentValue av = new ArgumentValue(Literal.nullValue()); //need update
	            if(StringUtils.equalsIgnoreCase("_id", col.getName()) == true)
	            {
	            	idColumn = av;
	            }
	            else
	            {
	            	ColumnReference target = new ColumnReference(col.getName(), av);
	            	target.setReference(new Reference(map.find(col.getName())));
	            	update.add(target);
	            }
	        }

	        // With update items, updates must include an "_id" column, matched case-insensitively;
	        // it becomes the filter value instead of an assignment.
	        MongoSqlUtils.requireNonNull(idColumn, "_id");
	        //construct match criteria
	        ComparisonFilter q = new ComparisonFilter(new ColumnReference("_id"), ComparisonOp.EQUAL, idColumn);
            ((Column)q.getLeft()).setReference(new Reference(map.find("_id")));
	        
			for(int i=0; i<updateItems.length; i++) {
				ValueMapper mapper = updateItems[i];

            	for(Column col:update) {
	                // find value in map
            		String name = col.getName();
	                // Values are looked up by lowercased column name, while the id is looked up by
	                // the literal "_id".
	                Object value = mapper.getValue(name.toLowerCase());
	                ((ArgumentValue)col.getAssignment()).setValue(QueryTranslator.toValue(value));
	            }
            				
            	idColumn.setValue(QueryTranslator.toValue(mapper.getValue("_id")));
    			writeUpdate(buf, i, update, q, upsert);            				
		    }
		}						

		buf.endElement(); // end updates
		// The write concern is added only for values above zero, and writeConcernJournaled must
		// then be non-null.
		if (this.config.writeConcern > 0) {
			writeWriteConcern(buf, this.config.writeConcern, this.config.writeConcernJournaled.booleanValue(), this.config.writeConcernTimeout);
		}
        writeDatabase(buf);
		buf.closeElement();
		
        return buf.toByteArray();				
	}
	
	private void writeUpdate(BsonWriter buf, int i, ExpressionList<Column> update, Expression q, boolean upsert) throws Exception {
    	// Entry keys are the array positions "0", "1" and so on; multi and upsert are written as
    	// the text "true" or "false".
    	buf.startElement(i+"", 3);
    	
    	buf.startElement("q", 3);
    	writeExpression(buf, q);
    	buf.endElement();

    	buf.startElement("u", 3);
    	writeSetUpdate(buf, update);
    	buf.endElement();
    	
    	buf.startElement("multi", 8);
    	buf.writeCString(this.config.multiUpdate + "");
    	buf.endElement();

    	buf.startElement("upsert", 8);
    	buf.writeCString(upsert + "");
    	buf.endElement();
    	
    	buf.endElement();
	}
	
}
