package AlvaTia;

import java.util.HashMap;

final class AggregatePipelineBuilder extends SelectQueryBuilder
{
	private int phase;
	private final IdMatcher<Column> idMatcher = new IdMatcher<Column>("_id");

	public AggregatePipelineBuilder(ConnectionSettings2 settings, ConnectionConfig config, StringBuilder cs)
	{
		super(settings, config, cs);
	}
	
	class IdMatcher<T extends Column> implements ItemMatcher<T>
	{
		private final String idField;

		public IdMatcher(String field)
		{
			idField = field;
		}
		
		@Override
		public int match(T column)
		{
			int result = -1;
			if (null == column) {
				return result;
			}
			
			String fieldName = column.getName();
			if (TextUtil.sameText(idField, fieldName)) {
				result = 0;
			}
			
			return result;
		}
	}
	
	private void appendProjection(BsonWriter writer, ExpressionList<Column> columns)
	{
		writer.startElement("$project", 0x3);
		
		ExpressionList<Column> filtered = new ExpressionList<Column>();
		ExpressionLists.collectMatching(columns, filtered, idMatcher);
		if (filtered.size() == 0) {
			QueryTranslator.writeIdOrEquals(writer, "_id", null);
		}
		
		for (int i=0; i < columns.size(); i++) {
			Column column = columns.get(i);
			if (column instanceof ColumnReference) {
				// Write the output name given in the query.
				String outputName;
				if (column.hasAlias()) {
					outputName = column.getAlias();
				}
				else {
					PathNode parentPath = PathNode.fromPaths(
						new String[] { column.getAlias()}, 
						new String[] { column.getName()},
						",",
						queryOptions.pathFlags);
				
					outputName = PathNode.join(parentPath, "_");
				}
				
				// Write the output value from the matching source field name.
				String sourceName = column.getName();
				
				PathNode parentPath = PathNode.fromPaths(
					new String[] { sourceName }, 
					new String[] { sourceName },
					",",
					queryOptions.pathFlags);
				
				sourceName = PathNode.join(parentPath, ".");

				QueryTranslator.writeIdOrEquals(writer, outputName, "$" + sourceName);
			}
		}
		
		writer.endElement();
	}
		
	@Override protected byte[] getBody() throws Exception
	{
		BsonWriter writer = new BsonWriter(this);
			
		writer.beginDocument();
			
			if (!TextUtil.isEmpty(queryOptions.readPreference)) {
				appendAggregateStages(writer);		
				writeReadPreference(writer, queryOptions.readPreference, queryOptions.readPreferenceTags);
			}
			else {
				appendAggregateStages(writer);		
			}
		writeDatabase(writer);
			
		writer.endDocument();
			
		return writer.toByteArray();
	}
	
	@Override protected void writeComparison(BsonWriter writer, ComparisonFilter filter) throws Exception
	{
		Expression lFilterOperand = filter.getOperand();
		if (lFilterOperand instanceof Column) {
			if (2 == phase) {
				super.writeComparison(writer, filter);
				return;
			}
			
			Column lFilterDef = (Column)lFilterOperand;
			Column selectedColumn = QueryTranslator.findMatchingEntry(selectList, lFilterDef);
			if (selectedColumn != null) {
				int index = selectList.indexOf(selectedColumn);
				Column lColumnReference = new ColumnReference("g" + index);
				
				Reference referencedElement;
				if (selectedColumn.getReference() != null) {
					referencedElement = selectedColumn.getReference();
				}
				else {
					ColumnInfo2 columnInfo = new ColumnInfo2(selectedColumn.getName(), filter.getValue().getMetadata().getDataType(), 2000);
					referencedElement = new Reference(columnInfo);
				}
				
				// Make sure the having clause uses the aliased column name!
				lColumnReference.setReference(referencedElement);
				
				ComparisonFilter newFilter = new ComparisonFilter(lColumnReference, filter.getOperator(), filter.getValue());
				super.writeComparison(writer, newFilter);
				
			}
			else {
				super.writeComparison(writer, filter);
			}
			
			return;
		}
		
		super.writeComparison(writer, filter);
	}
	
	@Override protected void writeOrderBy(BsonWriter writer, ExpressionList<SelectItem> orderBy)
	{
		for (SelectItem sortedField : orderBy) {
			Column matchingColumn = (Column)sortedField.getExpression();
			Column selectedColumn = QueryTranslator.findMatchingEntry(selectList, matchingColumn);
				
			String fieldName = sortedField.getName();
			if (selectedColumn != null) {
				int index = selectList.indexOf(selectedColumn);
					
				//Replace the field with the one in the group clause!
				fieldName = "g" + index;
			}
				
			writer.startElement(fieldName, 0x10);
				if (sortedField.getDirection() == SortDirection.Asc) {
					writer.writeCString("1");
				}
				else {
					writer.writeCString("-1");
				}
				
			writer.endElement();
		}
	}
	
	private void appendAggregateStages(BsonWriter writer) throws Exception
	{
		// Build the command to execute.
		// Write the name of the query type and the collection name we're using.
		writer.startElement("aggregate", 0x2);
		writer.writeCString(session.getCollectionName());
		writer.endElement();
			
		// Generate the aggregation pipeline.
		writer.startElement("pipeline", 0x4);
			
		appendPipelineStages(writer);
			
		writer.endElement();
		if (queryOptions.serverInfo.supportsCursor()) {
			writer.startElement("cursor", 3);
			writer.endElement();	
		}
		
		writeCommandOptions(writer);
	}
	
	private void appendPipelineStages(BsonWriter builder) throws Exception
	{
		int i = -1;
		
		// If we have a where clause, that is an initial $match group.
		if (whereClause != null) {
			phase = 2;
			
			builder.startElement(++i + "", 0x3);
				appendMatchStage(builder, whereClause);
			builder.endElement();
		}
		
		// Group on the selected columns followed by the grouping list.
		if (ordered) {
			ExpressionList<Expression> columns = new ExpressionList<Expression>();
			for (Column selectedColumn : selectList) {
				columns.add(selectedColumn);
			}
			
			if (sortSpecs != null) {
				for (Expression column : sortSpecs) {
					columns.add(column);
				}
			}
			
			builder.startElement(++i + "", 0x3);
				appendGroupStage(builder, columns);
			builder.endElement();
		}
		else if (sortSpecs != null && !pushdown) {
			builder.startElement(++i + "", 0x3);
				appendGroupStage(builder, sortSpecs);
			builder.endElement();
		}
		
		if (projection != null) {
            phase = 1;
            
			// If we were given a HAVING clause, we'd reference the aliased column so these 
			// should be processed after any GROUP statement(s). These will map to having.
			builder.startElement(++i + "", 0x3);
				appendMatchStage(builder, projection);
			builder.endElement();
		}
		
		if (simple) {
			// Take a random sample of limit plus skip documents.
			builder.startElement(++i + "", 0x3);
				builder.startElement("$sample", 0x3);
					builder.startElement("size", 0x10);
						int limit = maxRows;
						if (skipRows > 0) {
							limit += skipRows;
						}
						
						builder.writeCString(TextUtil.fromInt(limit));
					
					builder.endElement();
				builder.endElement();
			builder.endElement();
		}
		else {
			// Sort the overall dataset if requested with the sort clause.
			if (orderBy != null && orderBy.size() > 0) {	
				builder.startElement(++i + "", 0x3);
					appendSortStage(builder, orderBy);
				builder.endElement();
			}
		}
		
		boolean hasDocumentArg = (simple && TableSources.hasDocumentArg((ColumnDefinition)source));
		
		// Project the selected columns, unless a sampled source has a document argument.
		if (selectList != null && selectList.size() > 0 && !hasDocumentArg) {
			builder.startElement(++i + "", 0x3); 
				
				if (pushdown) {
					appendProjection(builder, selectList);
				}
				else {
					appendProjectStage(builder, selectList);
				}
				
			builder.endElement();
		}
		
		// If we have skip, limit or top use those as appropriate in the proper place.
		if (skipRows != -1) {
			builder.startElement(++i + "", 0x3);
				appendSkipStage(builder, skipRows);
			builder.endElement();
		}
		
		if (simple == false && maxRows != -1) {
			builder.startElement(++i + "", 0x3);
				appendLimitStage(builder, maxRows);
			builder.endElement();
		}
	}
	
	private void appendMatchStage(BsonWriter writer, Expression clause) throws Exception
	{
		writer.startElement("$match", 0x3);
			writeExpression(writer, clause);
		writer.endElement();
	}
	
	private void appendProjectStage(BsonWriter writer, ExpressionList<Column> clause)
	{
		writer.startElement("$project", 0x3);
		
		ExpressionList<Column> columns = new ExpressionList<Column>();
		ExpressionLists.collectMatching(clause, columns, idMatcher);
		if (columns.size() == 0) {
			QueryTranslator.writeIdOrEquals(writer, "_id", null);
		}
		
		for (int j=0; j < clause.size(); j++) {				
			Column column = clause.get(j);
			
			if (column instanceof FunctionCall) {
				FunctionCall functionCall = (FunctionCall)column;
				Expression argument0 = functionCall.getArguments().get(0);
              
				if (TextUtil.sameText("count_distinct", functionCall.getName())) {	
					QueryTranslator.writeSizeCondition(writer, column.getAlias(), "$g" + j);						
					continue;
				}
            
				else if (TextUtil.sameText("count", functionCall.getName())) {
					if (argument0 instanceof ExpressionColumn) {
						// Do nothing...
					}
					else {
						boolean matchedSortSpec = false;
                
						String fieldName = ((Column)argument0).getName();
						
						for (Expression sortSpec : sortSpecs) {
							if (sortSpec instanceof ColumnReference) {
								if (TextUtil.sameText(((ColumnReference)sortSpec).getName(), fieldName)) {
									matchedSortSpec = true;
									break;
								}
							}
						}
	            	
						if (!matchedSortSpec) {
							QueryTranslator.writeSize(writer, false, column.getAlias(), "$g" + j);
							continue;
						}
					}
				}
			}

			// Write the output name given in the query.
			String outputName;
			if (column.hasAlias()) {
				outputName = column.getAlias();
			}
			else {
				PathNode parentPath = PathNode.fromPaths(
					new String[] { column.getAlias()}, 
					new String[] { column.getName()},
					",", 
					queryOptions.pathFlags);
						
				outputName = PathNode.join(parentPath, "_");
			}
			
			QueryTranslator.writeIdOrEquals(writer, outputName, "$g" + j);
		}
					
		writer.endElement();
	}
	
	private void appendGroupStage(BsonWriter builder, ExpressionList<Expression> clause)
	{
		builder.startElement("$group", 0x3);
			if (clause.size() == 0) {
				builder.startElement("_id", 0xa);
				builder.endElement();
			}
			else {
				builder.startElement("_id", 0x3);
				
				// Add aggregation field references.
				HashMap<String, PathNode> uniqueIdentifiers = new HashMap<String, PathNode>();
					
				for (int j=0; j < clause.size(); j++) {
					Expression column = clause.get(j);

					if (column instanceof ColumnReference) {
						Column lColumn = (ColumnReference)column;
						Column selectedColumn = QueryTranslator.findMatchingEntry(selectList, (Column)lColumn);
						if (null == selectedColumn) {
							selectedColumn = (Column)column;
						}
						
						PathNode modelPath = PathNode.fromPaths(
							new String[] { selectedColumn.getName()}, 
							new String[] { selectedColumn.getName()},
							",", 
							queryOptions.pathFlags);
						
						// The identifier uses the output name when one was given in the query,
						// otherwise the model path.
						String identifierName;
						if (selectedColumn.hasAlias()) {
							identifierName = selectedColumn.getAlias();
							
							if (identifierName.indexOf(".") > -1) {
								PathNode aliasPath = PathNode.fromPaths(
									new String[] { selectedColumn.getAlias()}, 
									new String[] { selectedColumn.getAlias()},
									",",
									queryOptions.pathFlags);
						
								identifierName = PathNode.join(aliasPath, "_");
							}
						}
						else {
							identifierName = PathNode.join(modelPath, "_");
						}
						
						if (!uniqueIdentifiers.containsKey(identifierName)) {
							uniqueIdentifiers.put(identifierName, modelPath);
						
							builder.startElement(identifierName, 2);
							builder.writeCString("$" + PathNode.join(modelPath, "."));
							builder.endElement();
						}
					}
				}
				
				builder.endElement();
			}
			
			for (int j=0; j < selectList.size(); j++) {
				Column column = selectList.get(j);
					
				// Alias the field for later reference in having or order by.
				String fieldName = "g" + j;
				
				if (column instanceof FunctionCall) {
					FunctionCall functionCall = (FunctionCall)column;
					String operator = QueryTranslator.aggregateOperator(functionCall.getName());
		            
					Expression argument0 = functionCall.getArguments().get(0);
					if (argument0 instanceof Column) {
						String selectArg = "$" + ((Column)argument0).getName();
						
						boolean counting = false;
		                if (TextUtil.sameText("count", functionCall.getName())) {
	                		if (argument0 instanceof ExpressionColumn) {
		            			counting = true;
		            		}
		            		else {
		            			boolean matchedSortSpec = false;
		            	
		            			String fieldName2 = ((Column)argument0).getName();
		            			
		            			for (Expression sortSpec : sortSpecs) {
		            				if (sortSpec instanceof ColumnReference) {
		            					if (TextUtil.sameText(((ColumnReference)sortSpec).getName(), fieldName2)) {
		            						matchedSortSpec = true;
		            						break;
		            					}
		            				}
		            			}
		            	
		            			if (matchedSortSpec) {
		            				counting = true;
		            			}
		            		}
		                }

		                if (counting) {		
		                	QueryTranslator.writeTypedCondition(builder, fieldName, "$sum", 0x10, "1");
						}
		                else {
		                	QueryTranslator.writeStringCondition(builder, fieldName, operator, selectArg);
		                }
					}			
				}
				else {
					String operator = "$first";
					
					// Write the input name given in the query.
					String inputName;
					PathNode modelPath = PathNode.fromPaths(
						new String[] { column.getName()}, 
						new String[] { column.getName()},
						",", 
						queryOptions.pathFlags);
						
					inputName = PathNode.join(modelPath, ".");
					
					QueryTranslator.writeStringCondition(builder, fieldName, operator, "$" + inputName);
				}
			}
		builder.endElement();
	}
	
	private void appendSortStage(BsonWriter builder, ExpressionList<SelectItem> clause)
	{
		builder.startElement("$sort", 0x3);
			writeOrderBy(builder, clause);
		builder.endElement();
	}
	
	private void appendSkipStage(BsonWriter builder, int count)
	{
		builder.startElement("$skip", 0x10);
			builder.writeCString("" + count);
		builder.endElement();
	}
	
	private void appendLimitStage(BsonWriter builder, int count)
	{
		builder.startElement("$limit", 0x10);
			builder.writeCString("" + count);
		builder.endElement();
	}
	
	@Override protected byte[] getFallbackBody()
	{
		return EMPTY_BODY;
	}
}
