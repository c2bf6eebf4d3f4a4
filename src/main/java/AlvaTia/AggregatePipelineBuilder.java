/*
 * Builds a MongoDB aggregate command for a select statement as BSON. getBody writes the collection
 * name, a pipeline array of stages, an optional cursor document, the allow-disk-use option, the
 * read preference and the database. appendPipelineStages writes the stages in a fixed order:
 * source stages, a $match for WHERE, $group, a $match for HAVING, then $sample or $sort, $project,
 * $skip and $limit. A shared counter numbers the stages as array indexes. $group names each
 * selected column g0, g1, ... by its position in updates, and the later stages refer back to those
 * names. The phase field tells writeComparison whether a comparison runs before or after grouping.
 */
package AlvaTia;

import java.util.HashMap;

class AggregatePipelineBuilder extends SelectQueryBuilder
{
	/**
	 * Set to 2 just before the WHERE $match is written and to 1 before the HAVING $match.
	 * writeComparison leaves columns untouched only in phase 2; otherwise it maps selected columns
	 * to their g fields.
	 */
	private int phase;
	/**
	 * Finds a selected column named _id; with none, each $project stage writes an _id entry with a
	 * null value first.
	 */
	private final IdMatcher<Column> idMatcher = new IdMatcher<Column>("_id");

	public AggregatePipelineBuilder(ConnectionSettings2 settings, ConnectionConfig config, StringBuilder cs)
	{
		super(settings, config, cs);
	}
	
	/**
	 * match answers 0 for a column whose name equals idField ignoring case, and -1 for null or any
	 * other column.
	 */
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
			if (StringUtils.equalsIgnoreCase(idField, fieldName)) {
				result = 0;
			}
			
			return result;
		}
	}
	
	/**
	 * Builds the $project used on the pushdown path, where no $group ran, so each ColumnReference
	 * is read from its own source field rather than from a g field. Selected items that are not
	 * ColumnReference instances get no entry.
	 */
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
					// Without an alias, the output name is the label-and-name path joined with
					// "_".
					PathNode parentPath = PathNode.fromPaths(
						new String[] { column.getLabel()}, 
						new String[] { column.getName()},
						",",
						config.pathSeparator);
				
					outputName = PathNode.join(parentPath, "_");
				}
				
				// Write the output value from the matching source field name.
				String sourceName = column.getName();
				
				// The source field is the column name split on the configured separator and joined
				// with "." into a document path, then referenced as "$path".
				PathNode parentPath = PathNode.fromPaths(
					new String[] { sourceName }, 
					new String[] { sourceName },
					",",
					config.pathSeparator);
				
				sourceName = PathNode.join(parentPath, ".");

				QueryTranslator.writeIdOrEquals(writer, outputName, "$" + sourceName);
			}
		}
		
		writer.endElement();
	}
		
	@Override protected void initFrom(PropertyNode c)
	{
		super.initFrom(c);
		// The HAVING condition: matched after the $group stage, on its g fields.
		projection = ((ColumnDefinition)c).getHaving();
	}
	
	/**
	 * Both branches write the stages first, and those start with the aggregate key; MongoDB takes
	 * the command from a document's first key. The read preference is added only when one is
	 * configured.
	 */
	@Override protected byte[] getBody() throws Exception
	{
		BsonWriter writer = new BsonWriter(this);
			
		writer.startDocument();
			
			if (!StringUtils.isEmpty(config.readPreference)) {
				appendAggregateStages(writer);		
				writeReadPreference(writer, config.readPreference, config.readPreferenceTags);
			}
			else {
				appendAggregateStages(writer);		
			}
		// The database entry is written after the stages and the read preference, and closeElement
		// then ends the document opened by startDocument.
		writeDatabase(writer);
			
		writer.closeElement();
			
		return writer.toByteArray();
	}
	
	/**
	 * When the left side is a selected column and this is not the WHERE phase, the filter is
	 * rebuilt to compare g<index> instead. For example, HAVING on the third entry of updates
	 * compares g2 against the same right operand. The new column keeps the selected column's
	 * Reference. If it has none, a Reference is built from the column name and the type of the
	 * right operand's value.
	 */
	@Override protected void writeComparison(BsonWriter writer, ComparisonFilter filter) throws Exception
	{
		Expression lFilterOperand = filter.getLeft();
		if (lFilterOperand instanceof Column) {
			// The WHERE $match comes before $group, so the documents still carry their own field
			// names.
			if (2 == phase) {
				super.writeComparison(writer, filter);
				return;
			}
			
			Column lFilterDef = (Column)lFilterOperand;
			Column selectedColumn = QueryTranslator.findMatchingEntry(updates, lFilterDef);
			if (selectedColumn != null) {
				int index = updates.indexOf(selectedColumn);
				Column lColumnReference = new ColumnReference("g" + index);
				
				Reference referencedElement;
				if (selectedColumn.getReference() != null) {
					referencedElement = selectedColumn.getReference();
				}
				else {
					ColumnInfo2 columnInfo = new ColumnInfo2(selectedColumn.getName(), filter.getRight().getValue().getType(), 2000);
					referencedElement = new Reference(columnInfo);
				}
				
				// Make sure the having clause uses the aliased column name!
				lColumnReference.setReference(referencedElement);
				
				ComparisonFilter newFilter = new ComparisonFilter(lColumnReference, filter.getOperator(), filter.getRight());
				super.writeComparison(writer, newFilter);
				
			}
			else {
				// Columns that are not among the selected ones are written unchanged.
				super.writeComparison(writer, filter);
			}
			
			return;
		}
		
		super.writeComparison(writer, filter);
	}
	
	/**
	 * After a $group, each sort key that matches a selected column is renamed to its g<index>
	 * field, and other keys keep the item's name. Each key is written as a BSON int32 (type 0x10):
	 * 1 for Asc and -1 for any other order.
	 */
	@Override protected void writeOrderBy(BsonWriter writer, ExpressionList<SelectItem> orderBy)
	{
		if (pushdown) {
			// no $group stage: the sort is on the documents' own fields
			super.writeOrderBy(writer, orderBy);
			return;
		}
		for (SelectItem sortedField : orderBy) {
			Column matchingColumn = (Column)sortedField.getExpression();
			Column selectedColumn = QueryTranslator.findMatchingEntry(updates, matchingColumn);
				
			String fieldName = sortedField.getName();
			if (selectedColumn != null) {
				int index = updates.indexOf(selectedColumn);
					
				//Replace the field with the one in the group clause!
				fieldName = "g" + index;
			}
				
			writer.startElement(fieldName, 0x10);
				if (sortedField.getOrder() == SortOrder.Asc) {
					writer.writeCString("1");
				}
				else {
					writer.writeCString("-1");
				}
				
			writer.endElement();
		}
	}
	
	/**
	 * Writes aggregate with the collection name as a BSON string, then the pipeline array, and
	 * then an empty cursor document when the configured wire version supports it. The
	 * allow-disk-use option comes last.
	 */
	private void appendAggregateStages(BsonWriter writer) throws Exception
	{
		// Build the command to execute.
		// Write the name of the query type and the collection name we're using.
		writer.startElement("aggregate", 0x2);
		writer.writeCString(getCollectionName());
		writer.endElement();
			
		// Generate the aggregation pipeline.
		writer.startElement("pipeline", 0x4);
			
		appendPipelineStages(writer);
			
		writer.endElement();
		if (config.protocolVersion.isWireVersionSupported()) {
			writer.startElement("cursor", 3);
			writer.endElement();	
		}
		
		writeAllowDiskUse(writer);
	}
	
	/** The collection the pipeline runs on: the statement's table. */
	protected String getCollectionName()
	{
		return session.getName();
	}
	
	/** Writes the stages that come before the statement's own, after stage i; answers the last stage's index. */
	protected int appendSourceStages(BsonWriter builder, int i) throws Exception
	{
		// The base adds no stages, so the counter comes back as -1 and the statement's first stage
		// becomes element 0.
		return i;
	}
	
	/**
	 * Each stage is written under the key ++i, because BSON arrays are documents keyed "0", "1",
	 * .... For example, with no source stages, a WHERE clause, GROUP BY without pushdown, selected
	 * columns and a limit of 10, the stages are 0 $match, 1 $group, 2 $project and 3 $limit.
	 */
	private void appendPipelineStages(BsonWriter builder) throws Exception
	{
		int i = appendSourceStages(builder, -1);
		
		// If we have a where clause, that is an initial $match group.
		if (hint != null) {
			phase = 2;
			
			builder.startElement(++i + "", 0x3);
				appendMatchStage(builder, hint);
			builder.endElement();
		}
		
		// Group on the selected columns followed by the grouping list.
		if (ordered) {
			ExpressionList<Expression> columns = new ExpressionList<Expression>();
			for (Column selectedColumn : updates) {
				columns.add(selectedColumn);
			}
			
			if (groupBy != null) {
				for (Expression column : groupBy) {
					columns.add(column);
				}
			}
			
			builder.startElement(++i + "", 0x3);
				appendGroupStage(builder, columns);
			builder.endElement();
		}
		else if (groupBy != null && !pushdown) {
			builder.startElement(++i + "", 0x3);
				appendGroupStage(builder, groupBy);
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
		
		// $sample size is limit plus skip when skip is positive. For example, limit 10 and skip 5
		// give size 15; the $skip stage below still runs afterwards. No $sort is written in this
		// case.
		if (sample) {
			// Take a random sample of limit plus skip documents.
			builder.startElement(++i + "", 0x3);
				builder.startElement("$sample", 0x3);
					builder.startElement("size", 0x10);
						int limit = this.limit;
						if (skip > 0) {
							limit += skip;
						}
						
						builder.writeCString("" + limit);
					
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
		
		// The document-argument check applies only when sampling; in that case no $project stage
		// is written.
		boolean hasDocumentArg = (sample && MongoSqlUtils.hasDocumentArg((ColumnDefinition)request));
		
		// Project the selected columns, unless a sampled source has a document argument.
		if (updates != null && updates.size() > 0 && !hasDocumentArg) {
			builder.startElement(++i + "", 0x3); 
				
				if (pushdown) {
					appendProjection(builder, updates);
				}
				else {
					appendProjectStage(builder, updates);
				}
				
			builder.endElement();
		}
		
		// If we have skip, limit or top use those as appropriate in the proper place.
		if (skip != -1) {
			builder.startElement(++i + "", 0x3);
				appendSkipStage(builder, skip);
			builder.endElement();
		}
		
		// When sampling, the limit is already part of the $sample size.
		if (sample == false && limit != -1) {
			builder.startElement(++i + "", 0x3);
				appendLimitStage(builder, limit);
			builder.endElement();
		}
	}
	
	/**
	 * The clause goes through writeExpression, so its comparisons reach writeComparison under the
	 * current phase.
	 */
	private void appendMatchStage(BsonWriter writer, Expression clause) throws Exception
	{
		writer.startElement("$match", 0x3);
			writeExpression(writer, clause);
		writer.endElement();
	}
	
	/**
	 * Projects each selected column j from its g<j> field under the query's output name.
	 * count_distinct becomes the size of g<j>. A count on a plain column that is not in GROUP BY
	 * becomes writeSize of g<j>. Any other count falls through to a plain copy, because
	 * appendGroupStage already stored $sum: 1 in g<j> for those cases.
	 */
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
              
				if (StringUtils.equalsIgnoreCase("count_distinct", functionCall.getName())) {	
					QueryTranslator.writeSizeCondition(writer, column.getLabel(), "$g" + j);						
					continue;
				}
            
				else if (StringUtils.equalsIgnoreCase("count", functionCall.getName())) {
					if (argument0 instanceof ExpressionColumn) {
						// Do nothing...
					}
					else {
						boolean matchedSortSpec = false;
                
						String fieldName = ((Column)argument0).getName();
						
						// A count argument matching a ColumnReference in GROUP BY by name,
						// ignoring case, gets the plain copy.
						if (groupBy != null)
						for (Expression groupColumn : groupBy) {
							if (groupColumn instanceof ColumnReference) {
								if (StringUtils.equalsIgnoreCase(((ColumnReference)groupColumn).getName(), fieldName)) {
									matchedSortSpec = true;
									break;
								}
							}
						}
	            	
						if (!matchedSortSpec) {
							QueryTranslator.writeSize(writer, false, column.getLabel(), "$g" + j);
							continue;
						}
					}
				}
			}

			// Write the output name given in the query.
			String outputName;
			// An alias is used as given, while the label-and-name path is joined with "_".
			if (column.hasAlias()) {
				outputName = column.getAlias();
			}
			else {
				PathNode parentPath = PathNode.fromPaths(
					new String[] { column.getLabel()}, 
					new String[] { column.getName()},
					",", 
					config.pathSeparator);
						
				outputName = PathNode.join(parentPath, "_");
			}
			
			QueryTranslator.writeIdOrEquals(writer, outputName, "$g" + j);
		}
					
		writer.endElement();
	}
	
	/**
	 * With no grouping columns, _id is written as BSON null (type 0x0a), so all documents form one
	 * group. Otherwise _id holds one string entry per ColumnReference, mapping an identifier to
	 * "$" plus the dotted model path. Other expression kinds get no _id entry.
	 */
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
						// A grouping column that is also selected takes the selected column's
						// alias; a column that is not selected is used as it stands.
						Column selectedColumn = QueryTranslator.findMatchingEntry(updates, (Column)lColumn);
						if (null == selectedColumn) {
							selectedColumn = (Column)column;
						}
						
						PathNode modelPath = PathNode.fromPaths(
							new String[] { selectedColumn.getName()}, 
							new String[] { selectedColumn.getName()},
							",", 
							config.pathSeparator);
						
						// The identifier uses the output name when one was given in the query,
						// otherwise the model path.
						String identifierName;
						if (selectedColumn.hasAlias()) {
							identifierName = selectedColumn.getAlias();
							
							// A dotted alias is split on the separator and rejoined with "_" so
							// that it names a single field.
							if (identifierName.indexOf(".") > -1) {
								PathNode aliasPath = PathNode.fromPaths(
									new String[] { selectedColumn.getAlias()}, 
									new String[] { selectedColumn.getAlias()},
									",",
									config.pathSeparator);
						
								identifierName = PathNode.join(aliasPath, "_");
							}
						}
						else {
							identifierName = PathNode.join(modelPath, "_");
						}
						
						// The same column can arrive from both the select list and GROUP BY in
						// ordered mode, and only its first occurrence is written.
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
			
			// Every selected column j gets an accumulator named g<j>; the HAVING, sort and project
			// stages depend on this positional naming.
			for (int j=0; j < updates.size(); j++) {
				Column column = updates.get(j);
					
				// Alias the field for later reference in having or order by.
				String fieldName = "g" + j;
				
				if (column instanceof FunctionCall) {
					FunctionCall functionCall = (FunctionCall)column;
					String operator = QueryTranslator.aggregateOperator(functionCall.getName());
		            
					Expression argument0 = functionCall.getArguments().get(0);
					// A function whose first argument is not a Column gets no g<j> entry.
					if (argument0 instanceof Column) {
						String selectArg = "$" + ((Column)argument0).getName();
						
						boolean counting = false;
		                if (StringUtils.equalsIgnoreCase("count", functionCall.getName())) {
	                		if (argument0 instanceof ExpressionColumn) {
		            			counting = true;
		            		}
		            		else {
		            			boolean matchedSortSpec = false;
		            	
		            			String fieldName2 = ((Column)argument0).getName();
		            			
		            			if (groupBy != null)
		            			for (Expression groupColumn : groupBy) {
		            				if (groupColumn instanceof ColumnReference) {
		            					if (StringUtils.equalsIgnoreCase(((ColumnReference)groupColumn).getName(), fieldName2)) {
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

		                // Counting an ExpressionColumn, or a column that is also in GROUP BY,
		                // becomes $sum of int32 1 per document. Any other function applies its
		                // mapped operator to "$" plus the argument's name.
		                if (counting) {		
		                	QueryTranslator.writeTypedCondition(builder, fieldName, "$sum", 0x10, "1");
						}
		                else {
		                	QueryTranslator.writeStringCondition(builder, fieldName, operator, selectArg);
		                }
					}			
				}
				else {
					// A plain column takes its value from the first document of each group, read
					// from its dotted path.
					String operator = "$first";
					
					// Write the input name given in the query.
					String inputName;
					PathNode modelPath = PathNode.fromPaths(
						new String[] { column.getName()}, 
						new String[] { column.getName()},
						",", 
						config.pathSeparator);
						
					inputName = PathNode.join(modelPath, ".");
					
					QueryTranslator.writeStringCondition(builder, fieldName, operator, "$" + inputName);
				}
			}
		builder.endElement();
	}
	
	private void appendSortStage(BsonWriter builder, ExpressionList<SelectItem> clause)
	{
		builder.startElement("$sort", 0x3);
			// Goes through the overridden writeOrderBy, so the keys are renamed to g fields unless
			// pushdown is set.
			writeOrderBy(builder, clause);
		builder.endElement();
	}
	
	private void appendSkipStage(BsonWriter builder, int count)
	{
		// The count is written as a BSON int32 (0x10); limit uses the same form.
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
