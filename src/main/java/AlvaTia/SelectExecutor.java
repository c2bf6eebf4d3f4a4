package AlvaTia;

/**
 * The factory to create an internal command for select statement.
 */
class SelectExecutor extends BaseExecutor {

    private ProjectionMapper projection;

    @Override
    public StatementHandle execute()
        throws Exception
    {
        initialize();

        prepare();

        prepareFilter();

        plan = new SelectCommand(session, new ExecuteCommand(statement, 1));

        return null;
    }

    /**
     * Prepare everything for the filter/projection specification.
     */
    @Override
    public void prepareFilter()
        throws Exception
    {
        if (statement.getNode() == null || statement.getNode().getTableReference() == null) {
            return;
        }

        StatementKind t = statement.getKind();
        if (t == StatementKind.SELECT) {
            statement.applySelectList(SelectListFactory.create(SelectListFactory.ALL), session);
        }

        // Work on a rewritten copy of the statement.
        rewriteForCommand(t);

        if (null != statement.getProjection()) {
            // Sample the relational schema of the table.
            ColumnInfo2[] c = sampleSchema();

            ExpressionList<Column> s = statement.getProjection().getFields();

            // Add the projected columns to the table schema.
            TableSchema z = session.getMetadata().getSchemaManager().getSchema(table, true);
            for (Column o: s) {
                z.addColumn(o);
            }

            projection = new ProjectionMapper(session, z);
            projection.setColumns(s, c);
        }
    }

    /**
     * Builds the plan for the statement and runs it.
     *
     * @return The result of the statement.
     */
    @Override
    public AlterColumnRequest buildPlan()
        throws Exception
    {
        SchemaManager dbContext = session.getMetadata().getSchemaManager();

        PropertyNode ql = statement.getNode();
        if (ql instanceof InsertStatement) {
            InsertStatement cb = (InsertStatement)ql;
            if (projection == null) {
                return new ResultBuilder(session, null).empty().build();
            }

            if (cb.getQuery() != null) {
                int col = projection.insertFromQuery(cb.getQuery(), this.context);

                return new ResultBuilder(session, null).updateCount(col).build();
            }

            int col = projection.insertValues(cb.getFields(), cb.getValues(), this.context);
            return new ResultBuilder(session, null).updateCount(col).build();
        } else if (ql instanceof CreateStatement) {
            dbContext.create((CreateStatement) ql);

            return new ResultBuilder(session, null).updateCount(0).build();
        } else if (ql instanceof DropStatement) {
            dbContext.drop((DropStatement) ql);

            return new ResultBuilder(session, null).updateCount(0).build();
        } else if (ql instanceof AlterStatement) {
            dbContext.alter((AlterStatement) ql);

            return new ResultBuilder(session, null).updateCount(0).build();
        }

        ExecuteCommand r = new ExecuteCommand(statement, this.parameters, null, null);

        // Translate the filter expression to condition expression;
        WhereHavingTranslator cmcgr = new WhereHavingTranslator();
        cmcgr.setSession(session);
        boolean q = cmcgr.translate(r).getStatus() != TranslationStatus.Complete;

        SchemaManager schemaManager = session.getMetadata().getSchemaManager();
        PlanBuilder p = new SourcePlanBuilder(session, schemaManager);

        // Wrap the source plan when the filter could not be translated completely.
        PlanBuilder d = q ? new FilteringPlanBuilder(session, p, p) : p;

        plan = d.createPlan(new ExecuteCommand(statement, this.parameters, null, null));

        return d.execute(plan, this.context, resultHandler);
    }

    /**
     * Sample the schema.
     *
     * @return the columns of the view schema.
     */
    private ColumnInfo2[] sampleSchema() {
        ColumnInfo2[] columns = null;

        String y = table.getName();
        if (y != null) {
            y = SqlTypes.normalizeName(y);
        }

        SampleOptions opts = new SampleOptions();
        opts.useSampling = true;
        opts.useCache = false;
        opts.includeSystem = false;

        try {
            columns = session.getColumns(table.getCatalog(), table.getSchema(), y, opts);
        } catch (Exception e) {
            session.log(1, Messages.SAMPLE_FAILED, StringUtils.getMessage(e));
        }

        return columns;
    }

    /**
     * Rewrite the statement for calling the driver commands.
     * 
     * @param t the statement type.
     */
    private void rewriteForCommand(StatementKind t)
        throws Exception
    {
        // Rewrite a copy of the statement.
        ParsedStatement c = (ParsedStatement)statement.clone();
        CommandRewriter tm = new CommandRewriter(session);

        if (t == StatementKind.SELECT) {
            tm.rewrite(c);

            table = c.getNode().getTableIdentifier();
        } else {
            table = tm.mapTable(c.getNode().getTableIdentifier());
            c.getNode().setTableIdentifier(table);
        }

        statement = c;
    }
}
