/*
 * Builds the body of an update command as BSON: the target table name, an updates array with one
 * entry per value row, an optional write concern and the database. getBody first splits the update
 * columns into an _id filter and a set of updated columns. It binds placeholder ArgumentValues
 * where values arrive later. Each ValueMapper then fills those placeholders, and an entry is
 * written before the next mapper overwrites them, so one filter and one update set serve every
 * row.
 */
package AlvaTia;

import java.util.HashMap;
import java.util.Map;

final class UpdateCommandBuilder extends AbstractCommandBuilder
{
	private final ValueMapper[] valueMappers;

	public UpdateCommandBuilder(ConnectionSettings2 session, ConnectionConfig config, ValueMapper[] valueMappers)
	{
		super(session, config, new StringBuilder());

		this.valueMappers = valueMappers;
	}

	@Override
	protected byte[] getBody() throws Exception {
		TableDescriptor targetTable = TableDescriptor.forTable(this.session, this.operation);

		BsonWriter queryWriter = new BsonWriter(null);
		queryWriter.startDocument();

		queryWriter.startElement("update", 2);
		queryWriter.writeCString(targetTable.name);
		queryWriter.endElement();

		queryWriter.startElement("updates", 4);
		

		String schema = MongoSqlUtils.resolveSchema(this.session, this.config);
		// Schema of the target, used to attach column references to the filter and to the
		// placeholders.
		DatabaseSchema dbSchema = ConfigParser.loadSchema(this.operation, null, schema, this.session.getCatalog());
		ExpressionList<Column> updateSet = new ExpressionList();
		ComparisonFilter idCondition = null;
		

		Map<String, ArgumentValue> argMap = new HashMap();
		for (Column column : this.updates) {
			ColumnInfo2 colInfo = null;
			try {
				colInfo = dbSchema.findColumn(column.getName());
	        } catch (Exception e) {
	        	// the column is not part of the schema
	        }
			// The parent-id column never goes into the update set. Its value, or a null literal
			// when it has none, becomes the right side of an _id equality filter. It is also
			// recorded in argMap so each mapper can fill it.
			if (StringUtils.equalsIgnoreCase(this.config.parentIdName, column.getName()))
			{
				ArgumentValue primaryKeyValue = null;
				ColumnReference idColumn = new ColumnReference("_id");

				if (column.getExpression() != null) {
					primaryKeyValue = (ArgumentValue)column.getExpression();
				}
				else {
					primaryKeyValue = new ArgumentValue(Literal.nullValue());
				}
				if (colInfo != null) {
					idColumn.setReference(new Reference(colInfo));
				}
				idCondition = new ComparisonFilter(idColumn, ComparisonOp.EQUAL, primaryKeyValue);
				argMap.put(column.getName(), primaryKeyValue);
			}
			else if ((!StringUtils.equalsIgnoreCase(this.config.readOnlyColumnName, column.getName())) && (!StringUtils.equalsIgnoreCase(this.config.insertOnlyColumnName, column.getName())) && (!StringUtils.equalsIgnoreCase(this.config.rowIdColumnName, column.getName())))
			{
				// Read-only, insert-only and row-id columns are skipped. A column without an
				// expression is replaced by a reference bound to a null placeholder that argMap
				// tracks. A column with an expression keeps it, and mappers do not fill it.
				ArgumentValue argValue = null;
				Column updatedColumn = null;
				if (column.getExpression() != null)
				{
					updatedColumn = column;
				}
				else
				{
					argValue = new ArgumentValue(Literal.nullValue());
					updatedColumn = new ColumnReference(column.getName(), argValue);
					if (colInfo != null) {
						updatedColumn.setReference(new Reference(dbSchema.findColumn(column.getName())));
					}
					argMap.put(column.getName(), argValue);
				}
				updateSet.add(updatedColumn);
			}
		}
		// Without mappers, one entry is written from the values already in the columns.
		if (this.valueMappers.length == 0)
		{
			writeUpdateEntry(queryWriter, 0, idCondition, updateSet, targetTable);
		}
		else
		{
			for (int i = 0; i < this.valueMappers.length; i++)
			{
				for (Column column : this.updates)
				{
					String columnName = StringUtils.unquote(column.getName());
					// Mappers are queried by unquoted name, while argMap is keyed by the name as
					// given.
					String mappedValue = this.valueMappers[i].getValue(columnName);

					Literal valueLiteral = null;
					// Blank or null values become a null literal; otherwise the literal takes the
					// source column's type when known, else it is a string.
					if (QueryTranslator.isBlankOrNull(mappedValue))
					{
						valueLiteral = Literal.nullValue();
					}
					else if (column.getSourceColumn() != null) {
						valueLiteral = new Literal(column.getSourceColumn().getDataType().toValueType(), mappedValue, Literal.DEFAULT_OPTIONS);
					}
					else {
						valueLiteral = new Literal(ValueType.STRING, mappedValue);
					}
					// Only columns recorded in argMap receive the value; the others keep their own
					// expressions for every row.
					ArgumentValue argValue = (ArgumentValue)argMap.get(column.getName());
					if (argValue != null) {
						argValue.setValue(valueLiteral);
					}
				}

				// Written before the next mapper overwrites the shared placeholders.
				writeUpdateEntry(queryWriter, i, idCondition, updateSet, targetTable);
			}
		}
		queryWriter.endElement();

		if (this.config.writeConcernEnabled)
		{
			// writeConcernJournal is unboxed here, so it must be set whenever write concern is
			// enabled.
			writeWriteConcern(queryWriter, this.config.writeConcernW, this.config.writeConcernJournal.booleanValue(), this.config.writeConcernTimeout);
		}

		writeDatabase(queryWriter);
		queryWriter.closeElement();

		return queryWriter.toByteArray();
	}

	/**
	 * Writes one updates entry named by its index ("0", "1", ...) holding the filter q, the update
	 * document u, multi taken from config and upsert always true.
	 */
	private void writeUpdateEntry(BsonWriter bsonWriter, int entryIndex, ComparisonFilter idCondition, ExpressionList<Column> updateSet, TableDescriptor targetTable)
	  throws Exception
	   {
	    bsonWriter.startElement(entryIndex + "", 3);
	    bsonWriter.startElement("q", 3);
	    writeExpression(bsonWriter, (Condition) idCondition);
	    bsonWriter.endElement();

	    bsonWriter.startElement("u", 3);
	    writeUpdateDocument(bsonWriter, updateSet, targetTable);
	    bsonWriter.endElement();

	    bsonWriter.startElement("multi", 8);
	    bsonWriter.writeCString(this.config.updateMultiple + "");
	    bsonWriter.endElement();

	    bsonWriter.startElement("upsert", 8);
	    bsonWriter.writeCString("true");
	    bsonWriter.endElement();
	    bsonWriter.endElement();
	  }

	  private void writeUpdateDocument(BsonWriter bsonWriter, ExpressionList<Column> updateSet, TableDescriptor targetTable)
	    throws Exception
	  {
	    DocumentBuilder documentBuilder = new DocumentBuilder();
	    documentBuilder.type = 3;
	    documentBuilder.name = "$addToSet";

	    DocumentBuilder arrayBuilder = new DocumentBuilder();
	    arrayBuilder.name = targetTable.getQualifiedName();

	    String schema = MongoSqlUtils.resolveSchema(this.session, this.config);
	    // Shortcut for array-object tables: when the single updated column is named like the table
	    // and its computed type is neither 3 nor 4, the value is written under $addToSet as a
	    // scalar.
	    if ((MongoSqlUtils.getTableType(this.operation, schema, this.session.getCatalog()) == CatalogQuery.ArrayObject) && (updateSet.size() == 1) && (StringUtils.namesMatch(arrayBuilder.name, updateSet.get(0).getName())))
	    {
	      Literal literalValue = updateSet.get(0).getExpression().getLiteral();
	      arrayBuilder.type = computeType(updateSet.get(0), literalValue);
	      if ((arrayBuilder.type != 3) && (arrayBuilder.type != 4))
	      {
	        arrayBuilder.value = QueryTranslator.valueToString(literalValue, arrayBuilder.type, false);

	        documentBuilder.addChild(arrayBuilder);
	        QueryTranslator.writeNode(documentBuilder, bsonWriter);
	        return;
	      }
	    }
	    // Otherwise the table-named element becomes a nested document with one field per updated
	    // column, unwrapping FieldWrapper expressions.
	    arrayBuilder.type = 3;
	    documentBuilder.addChild(arrayBuilder);
	    for (Column column : updateSet) {
	      if ((column.getExpression() instanceof FieldWrapper))
	        appendArrayField(arrayBuilder, column, ((FieldWrapper)column.getExpression()).unwrap());
	      else {
	        appendUpdateField(arrayBuilder, column, column.getExpression().getLiteral());
	      }
	    }
	    QueryTranslator.writeNode(documentBuilder, bsonWriter);
	  }
	}
