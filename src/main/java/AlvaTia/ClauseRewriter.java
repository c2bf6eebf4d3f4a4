/*
 * Rewrites the WHERE filter of each select that has no GROUP BY, so that column references named
 * like a select-list alias become the selected column itself. visit starts the walk at the
 * statement's select and then always hands the statement to the next rewriter in the chain.
 * rewriteNode descends through joined sources. FieldReplacer supplies the match and replace steps
 * that ExpressionRewriter.rewrite applies to the filter.
 */
package AlvaTia;

/**
 * For selects without GROUP BY, rewrites the filter so that references to select-list aliases
 * are replaced by the selected columns.
 */
final class ClauseRewriter extends BaseRewriter {

	public ClauseRewriter(BaseRewriter following) {
		super(following);
	}

	@Override
	public ParsedStatement visit(ParsedStatement statement) {
		// An exception from the walk is reported when a reporter is set and then swallowed, so the
		// statement still goes down the chain with any changes made before the failure.
		try {
			rewriteNode((PropertyNode) statement.getSelect());
		} catch (Exception e) {
			if (reporter != null) {
				reporter.report(2, location, StringUtils.getStackTrace(e));
			}
		}

		if (next != null) return next.visit(statement);
		return statement;
	}

	/**
	 * Recursively walks joined sources and rewrites each select found.
	 * @param node
	 * 		Node to rewrite.
	 * @throws Exception
	 * 		Thrown if the expression rewriting process failed.
	 */
	private void rewriteNode(PropertyNode node) throws Exception {
		// The CompositeSource and QueryBuilder checks are separate, so a node matching both has
		// its two sides rewritten and is then rewritten itself.
		if (node instanceof CompositeSource) {
			CompositeSource join = (CompositeSource) node;
			rewriteNode((PropertyNode) join.getPrimary());
			rewriteNode((PropertyNode) join.getSecondary());
		}

		if (node instanceof QueryBuilder) {
			QueryBuilder select = (QueryBuilder) node;
			// Only selects that have a filter and an empty GROUP BY list are touched, and the
			// filter is replaced by the transformed expression.
			if (select.getWhere() != null && select.getGroupBy().size() == 0) {
				Expression transformed = ExpressionRewriter.rewrite(select.getWhere(), null,
				                                                    new FieldReplacer(select.getColumns()));
				select.setWhere(transformed);
			}
		}
	}

	class FieldReplacer implements ExpressionTransform {
		private ExpressionList<Column> items;

		public FieldReplacer(ExpressionList<Column> items) {
			this.items = items;
		}

		@Override
		public boolean matches(Expression value, Expression owner) {
			// Only ColumnReference values can match, and each one's name is tested against every
			// alias with StringUtils.matchesPattern.
			if (value instanceof ColumnReference) {
				Column col = (Column) value;
				for (int i = 0; i < items.size(); i++) {
					if (StringUtils.matchesPattern(col.getName(), items.get(i).getAlias())) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public Expression replace(Expression value, Expression owner) {
			Column selected = null;
			Column col = (Column) value;
			for (int i = 0; i < items.size(); i++) {
				if (StringUtils.matchesPattern(col.getName(), items.get(i).getAlias())) {
					selected = items.get(i);
					break;
				}
			}
			// The first alias match wins. An aggregate item is wrapped in a new column with its
			// alias cleared and the item as source. Any other item is returned as is, and with no
			// match the value is left unchanged.
			if (selected == null) {
				return value;
			} else if (selected.isAggregate()) {
				return new ColumnBuilder().setAlias((String) null).setSource(selected).build();
			}
			return selected;
		}
	}
}
