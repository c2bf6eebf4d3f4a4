/*
 * Builds the query documents for a parsed select. initFrom copies ordering, the where clause,
 * grouping, offset, limit and distinct from the request. getBody then writes the query, read
 * preference, ordering and database sections, while getFallbackBody writes only the included
 * fields. pushdown records whether the query is free of distinct, grouping and aggregates.
 */
package AlvaTia;

import java.util.ArrayList;

class SelectQueryBuilder extends AbstractCommandBuilder {

	protected ExpressionList<SelectItem> orderBy = new ExpressionList<>();
	protected ExpressionList<Expression> groupBy = new ExpressionList<>();

	protected Hint projection;

	protected boolean sample;

	protected boolean pushdown;

	public SelectQueryBuilder(ConnectionSettings2 conn, ConnectionConfig config, StringBuilder log) {
		super(conn, config, log);
	}

	@Override
	protected ArrayList<PathEntry> buildDocuments(ExpressionList<Column> update) { 
		// When the request matches the content types, pass an empty column list to super.
		if (this.request instanceof ColumnDefinition && MongoSqlUtils.callsAnyFunction((ColumnDefinition) this.request,
				MongoSqlUtils.CONTENT_TYPES)) {
			// When the request calls any content-type function, super builds documents from an
			// empty column list.
			return super.buildDocuments(new ExpressionList<Column>());
		} else {
			return super.buildDocuments(update);
		}
	}
	
	/**
	 * Serializes the query document of this builder to a byte array.
	 */
	@Override
	protected byte[] getBody() throws Exception {
		BsonWriter body = new BsonWriter(this);
		body.startDocument();
		// $query
		body.startElement("$query", 3);
		// With no hint the $query element is written empty.
		if (this.hint != null)
			writeExpression(body, this.hint);
		body.endElement();

		// .readPreference
		if (!StringUtils.isNullOrEmpty(this.config.readPreference))
			writeReadPreference(body, this.config.readPreference, this.config.readPreferenceTags);

		// $orderby
		body.startElement("$orderby", 3);
		// Writes the list stored by initFrom; an empty list leaves $orderby empty.
		writeOrderBy(body, this.orderBy);
		body.endElement();

		writeDatabase(body);

		body.closeElement();
		return body.toByteArray();
	}

	@Override
	protected byte[] getFallbackBody() {
		BsonWriter doc = new BsonWriter(null);
		doc.startDocument();

		// Goes through this class's buildDocuments, so the content-type rule applies here too.
		ArrayList<PathEntry> fields = this.buildDocuments(this.updates);
		QueryTranslator.writeIncludedFields(doc, fields);

		doc.closeElement();
		return doc.toByteArray();
	}

	@Override
	protected void initFrom(PropertyNode update) 
	{
		super.initFrom(update);
		ColumnDefinition queryModel = (ColumnDefinition) this.request;
		this.setOrderBy(queryModel.getOrderBy());
		this.setHint(queryModel.getWhereClause());
		this.setGroupBy(queryModel.getGroupBy());
		// Offset and limit map directly onto skip and limit; ordered holds the distinct flag.
		this.skip = queryModel.getOffsetValue();
		this.limit = queryModel.getLimitValue();
		this.ordered = queryModel.isDistinct();
		this.sample = MongoSqlUtils.canUseSample(queryModel);
		// True only when the query is not distinct, has no group-by items and calls no aggregate
		// function. For example, SELECT DISTINCT a gives false.
		this.pushdown = (!this.ordered) && (this.groupBy == null || this.groupBy.size() == 0)
				&& !MongoSqlUtils.callsAnyFunction(queryModel, MongoSqlUtils.AGGREGATE_FUNCTIONS);
	}

	protected void writeOrderBy(BsonWriter body, ExpressionList<SelectItem> orderByList) {
		for (SelectItem update : orderByList) {
			// The field name comes from the item's name, split into a path with the configured
			// path separator and joined with dots.
			body.startElement(
					PathNode
							.join(
									PathNode.fromPaths(new String[] { update.getName() }, new String[] { update.getName() }, ",",
											this.config.pathSeparator),
									"."),
					16);
			// Only SortOrder.Asc writes "1"; every other order writes "-1".
			if (update.getOrder() == SortOrder.Asc)
				body.writeCString("1");
			else
				body.writeCString("-1");
			body.endElement();
		}
	}

	private void setGroupBy(ExpressionList<Expression> groupBy) {
		this.groupBy = groupBy;
	}

	private void setHint(Hint projection) {
		this.projection = projection;
	}

	private void setOrderBy(ExpressionList<SelectItem> orderby) {
		this.orderBy = orderby;
	}
}
