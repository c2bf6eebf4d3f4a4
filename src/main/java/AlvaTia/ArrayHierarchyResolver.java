/*
 * Accepts the select source only when it carries filters and is a QueryBuilder or CompositeSource.
 * It validates those filters and analyses array usage before handing the source back.
 */
package AlvaTia;

class ArrayHierarchyResolver extends ResolverBase {
    private boolean reuseFlag;
    public ArrayHierarchyResolver(QueryContext queryContext, ResolveOptions options) {
        super(queryContext, options);
    }
    @Override
    protected ExecutionPlan planExecution(EventContext eventContext, QueryContext queryContext, boolean reuse) throws Exception {
        // Ignores the reuse argument and passes the flag from the last resolveSourceElement run,
        // which is false until that run has happened.
        return super.planExecution(eventContext, queryContext, this.reuseFlag);
    }
    @Override
    protected ColumnDefinition resolveSourceElement(QueryContext context) throws Exception {
        ColumnDefinition sourceElement = context.getStatement().getSelect().getSource();
        ExpressionList filters = sourceElement.getFilters();
        if (filters == null || filters.size() == 0) {
            return null;
        }
        if (!(sourceElement instanceof QueryBuilder) && !(sourceElement instanceof CompositeSource)) {
            return null;
        }
        FilterValidator validator = new FilterValidator();
        validator.validate(sourceElement.getFilters());
        ArrayUsageAnalyzer analyzer = new ArrayUsageAnalyzer();
        analyzer.analyze(new ParsedStatement(sourceElement));
        // The early null returns above leave this flag at its previous value.
        this.reuseFlag = analyzer.canReuse();
        return sourceElement;
    }
}
