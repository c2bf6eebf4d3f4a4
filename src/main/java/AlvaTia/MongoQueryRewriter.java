/*
 * Decides how much of a SQL statement can be handed to the source and how much must be evaluated
 * afterwards. analyze records the statement's table, limit and offset in fields, sends statements
 * over nested tables to a join or single-table rewriter, honours the QueryPassthrough property,
 * and otherwise defers to the base analyzer. The canPush hooks read those fields, so they depend
 * on analyze having run for the same statement. Whenever a filter is kept back, the limit and
 * offset are kept back with it.
 */
package AlvaTia;

import java.sql.Types;

public final class MongoQueryRewriter extends QueryPushdownAnalyzer
{
  /**
   * Table of the statement being analyzed; canPushFilter and canPushOrderBy use its schema and
   * name for metadata lookups.
   */
  private TableReference      selectNode;

  private Expression          limitExpr;
  private Expression          offsetExpr;
  /**
   * Set by analyze from MongoFunctionSupport.usesTextIndex; canPushOrderBy only pushes a
   * text-score ordering when it is true.
   */
  private boolean             textIndexUsable;

  @Override
  protected PushdownResult analyze(QueryStatement statement) {
    
    // All four fields are overwritten at the start of each analyze, so the hooks read this
    // statement's values rather than the previous one's.
    selectNode = statement.getTable();
    limitExpr = statement.getLimit();
    offsetExpr = statement.getOffset();
    textIndexUsable = false;

    if (statement instanceof UnsupportedStatement) {
      return createResult(PushdownLevel.None);
    }

     // When NestedTableResolver returns non-null, a rewriter makes the decision instead:
     // JoinQueryRewriter if the table has a join, otherwise SingleTableQueryRewriter, each given
     // the connection info and the statement wrapped as a ParsedStatement; their checked
     // exceptions are rethrown as RuntimeException with the same message.
     if (NestedTableResolver.resolve(selectNode, connectionInfo) != null) {
      if (selectNode.getJoin() != null ) {
        JoinQueryRewriter rewriter = new JoinQueryRewriter();
        rewriter.setConnectionInfo(connectionInfo);
        try {
          return rewriter.rewrite(new RewriteContext(connectionInfo, new ParsedStatement(new SqlStatement(statement), 1)));
        } catch (Exception e) {
          throw new RuntimeException(ExceptionUtil.getMessage(e), e);
        }
      } else {
        SingleTableQueryRewriter rewriter = new SingleTableQueryRewriter();
        rewriter.setConnectionInfo(connectionInfo);
        try {
          return rewriter.rewrite(new RewriteContext(connectionInfo, new ParsedStatement(new SqlStatement(statement), 1)));
        } catch (Exception e) {
          throw new RuntimeException(ExceptionUtil.getMessage(e), e);
        }
      }
    }

    // check if pass through
    try {
      // QueryPassthrough is read as a boolean defaulting to false; when true the whole statement
      // is reported as Complete with no further checks.
      if (StringUtil.toBoolean(getConnection().getProperty("QueryPassthrough"), false) == true)
      {
        return createResult(PushdownLevel.Complete);
      }
      // Set before delegating so that canPushOrderBy, which reads it, has this statement's value.
      textIndexUsable = MongoFunctionSupport.usesTextIndex(statement);
	  return super.analyze(statement);
    }
    catch(Exception e1) {
      throw new RuntimeException(ExceptionUtil.getMessage(e1), e1);
    }
  }

  @Override
  public PushdownResult analyzeStatement(ParsedStatement insertStatement) throws Exception
  {
    // UPDATE and DELETE are judged by their WHERE clause; every other kind goes straight to the
    // base analyzer.
    if (insertStatement.getStatement().getKind() == StatementKind.UPDATE
      || insertStatement.getStatement().getKind() == StatementKind.DELETE)
    {
      // StatementTransformer works on a clone; if it leaves no WHERE clause, the whole statement
      // is reported as Complete.
      SqlStatement dltstmt = (SqlStatement) insertStatement.getStatement().clone();
      new StatementTransformer(false).transform(dltstmt);
      if (dltstmt.getQuery().getWhere() == null) {

        return new BasicPushdownResult(PushdownLevel.Complete);

      } else {
        // Otherwise a SELECT with one empty select item over the same table and the original,
        // untransformed WHERE is built and analyzed, so the update or delete gets whatever
        // pushdown its filter gets.
        SelectStatement rownumQT = new SelectStatement(null);
        NodeList<SelectItem> qcollist = new NodeList<SelectItem>();
        qcollist.add(new SelectItem());
        rownumQT.setColumns(qcollist);
        rownumQT.setTable(insertStatement.getStatement().getQuery().getTable());
        rownumQT.setWhere(insertStatement.getStatement().getQuery().getWhere());

        createResult(PushdownLevel.Complete);
        return analyze(rownumQT);
      }
    } else {
      return super.analyzeStatement(insertStatement);
    }
  }

  @Override
  protected boolean canPushSelectItem(ValueExpression column, QuoteOption quoteOption)
  {
    // Field functions are not pushed when their first argument is a literal, another function
    // call, or a column name containing the path separator; every other item is left to the base
    // class.
    if (column instanceof FunctionCall) {
      if (FunctionRegistry.isFieldFunction(column.getName())) {
        Expression p = (Expression) ((FunctionCall)column).getArguments().get(0);
        if (p instanceof LiteralExpression) {
          return false;
        } else if (p instanceof FunctionCall) {
          return false;
        } else if (p instanceof ColumnReference) {
          // The separator comes from the PeriodsSeparator property, falling back to "."; with ".",
          // a field function on column a.b is kept back.
          String sep = ".";
          if (connectionInfo != null) {
            sep = StringUtil.defaultIfEmpty(connectionInfo.getProperty("PeriodsSeparator"), ".");
          }
          if (FieldPathUtil.containsSeparator(((ColumnReference)p).getName(), sep)) {
            return false;
          }
        }
      }
    }
    return super.canPushSelectItem(column, quoteOption);
  }

  @Override
  protected boolean canPushFilter(Expression expression, QuoteOption quoteOption) {
    // Non-binary expressions go to the base class. For binary ones, a function on the left is
    // pushed only if its normalized name appears in either supported-function list, with no type
    // checks; a column on the right, or anything but a column on the left, is kept back.
    if( !(expression instanceof BinaryExpression) ) {
      return super.canPushFilter(expression, quoteOption);
    }
    else {
      BinaryExpression binop = (BinaryExpression)expression;
      Expression left = binop.getLeft();
      Expression right = binop.getRight();

      ColumnInfo column = null;
      if (left instanceof FunctionCall) {

        String funName = StringUtil.normalize(((FunctionCall)left).getName());
        boolean pushDown = false;
        for (String name : MongoFunctionSupport.SUPPORTED_FUNCTIONS) {
          if (StringUtil.isEqual(name, funName)) {
            pushDown = true;
          }
        }
        for (String name : MongoFunctionSupport.SUPPORTED_EXPRESSION_FUNCTIONS) {
          if (StringUtil.isEqual(name, funName)) {
            pushDown = true;
          }
        }
        if (pushDown) {
          return true;
        } else {
          addResidualFilter(binop);
          retainLimitAndOffset();
          return false;
        }

      } else if (right instanceof ColumnReference) {
        addResidualFilter(binop);
        retainLimitAndOffset();
        return false;
      } else if (!(left instanceof ColumnReference)) {
        addResidualFilter(binop);
        retainLimitAndOffset();
        return false;
      } else if (connectionInfo != null) {
        // Looks up the left column's metadata using the reference's own table if qualified, else
        // the statement's table, and the statement's schema, else the database property; lookup
        // failures are swallowed and leave column null.
        try {
          String schemaName = selectNode.getSchema() != null ? 
                              selectNode.getSchema() : connectionInfo.getProperty("database");
          String tableName  = ((ColumnReference) left).getTable() == null ?
                              selectNode.getName() : ((ColumnReference) left).getTable().getName();
          column = TableMetadataLookup.getTable(connectionInfo, null,
                               schemaName, tableName).getColumn(((ColumnReference) left).getName());
        }
        catch (Exception e) {}
      }

      // An unknown column is kept back, and so is every column when connectionInfo is null,
      // because column is only assigned when connectionInfo is non-null; connectionInfo is
      // therefore non-null from here on.
      if (column == null) {
        addResidualFilter(binop);
        retainLimitAndOffset();
        return false;
      }

      boolean filterable = true;
      boolean isCharType = StringUtil.isEqual(BsonTypes.getTypeName(7), column.getNativeTypeName() ) ||
                           StringUtil.isEqual(BsonTypes.getTypeName(7), column.getProperty("other:datasourcedatatype") ) ? true : false;
      // nothing is pushed down while a CMKLocation is configured
      if ( !StringUtil.isEmpty(connectionInfo.getProperty("CMKLocation"))) {
        filterable = false;
      } else if (right instanceof SubqueryExpression) {
        filterable = false;
      } else {
        // LIKE needs all three of a VARCHAR column, isCharType, and a native type that BsonTypes
        // does not class as non-text, so LIKE on an INTEGER column is kept back. Operators other
        // than LIKE and the four range comparisons, such as equality, stay filterable.
        if (binop.getOperator() == ComparisonOperator.LIKE) {
          if (column.getType() != Types.VARCHAR ||
              isCharType == false ||
              BsonTypes.isNonTextType(column.getNativeTypeName())) {
            filterable = false;
          }
        } else if (binop.getOperator() == ComparisonOperator.BIGGER_EQUAL || 
                   binop.getOperator() == ComparisonOperator.BIGGER ||
                   binop.getOperator() == ComparisonOperator.SMALLER ||
                   binop.getOperator() == ComparisonOperator.SMALLER_EQUAL) {
          // range comparisons only for these column types
          if (column.getType() != Types.DOUBLE &&
              column.getType() != Types.INTEGER &&
              column.getType() != Types.BIGINT &&
              column.getType() != Types.FLOAT &&
              column.getType() != Types.DECIMAL &&
              column.getType() != Types.TIMESTAMP &&
              column.getType() != Types.VARCHAR &&
              !isCharType) {
            // A char-typed column passes even when its JDBC type is outside the list.
            filterable = false;
          }
        }
      }
      if( !filterable )
      {
        addResidualFilter(binop);
        retainLimitAndOffset();
        return false;
      }
      return true;
    }
  }

  @Override
  protected boolean canPushTable(TableReference table)
  {
    // A join is pushed only when NestedTableResolver resolves it and its join condition reports
    // itself supported; otherwise the join is recorded as a residual Join clause.
    if( table.isJoin()) // join table
    {
      if(NestedTableResolver.resolve(table, connectionInfo) != null && table.getJoin().getCondition().isSupported()) {
        return true;
      } else {
        addResidual(table.getJoin(), ClauseType.Join);
        return false;
      }
    }else{
      return super.canPushTable(table);
    }
  }
  
  @Override
  protected boolean canPushGroupBy(Expression expression, QuoteOption quoteOption)
  {
    // Only plain column references are candidates for GROUP BY pushdown; other expressions are
    // refused outright.
    if( !(expression instanceof ColumnReference) )
    {
      return false;
    }
    else 
    {
      return super.canPushGroupBy(expression, quoteOption);
    }
  }

  @Override
  protected boolean canPushOrderBy(OrderByItem orderby, QuoteOption quoteOption)
  {
    Expression expression = orderby.getExpression();
    // A function in ORDER BY is pushed only if it is the text-score function and analyze found
    // that the statement uses a text index; otherwise false is returned directly.
    if (expression instanceof FunctionCall) {
      return this.textIndexUsable && MongoFunctionSupport.isTextScoreFunction(expression);
    } else if (expression instanceof ColumnReference) {
      ColumnInfo column = null;
      ColumnInfo[] columns = new ColumnInfo[0];
      // Columns come from the statement's main table, whatever qualifier the reference carries,
      // and a failed lookup yields an empty array, so the column is simply not found.
      try {
        columns = getConnection().getColumns(null, 
                           selectNode.getSchema() != null ? 
                           selectNode.getSchema() : getConnection().getProperty("database"), 
                           selectNode.getName());
      } catch (Exception e) {columns = new ColumnInfo[0];}
      for(ColumnInfo c : columns) {
        if (StringUtil.isEqual(c.getName(), ((ColumnReference)expression).getName())) {
          column = c;
          break;
        }
      }
      // An unmatched column skips the array check and falls through to the base class.
      if (column != null) {
        // 4 is the BSON array type
        if(!StringUtil.isEmpty(column.getProperty("__SOURCE_BSON_TYPE_NAME")) &&
           BsonTypes.getTypeCode(column.getProperty("__SOURCE_BSON_TYPE_NAME")) == 4) {
          return false;
        }
      }
    }
		return super.canPushOrderBy(orderby, quoteOption);
  }

  /**
   * Records OFFSET then LIMIT as residual clauses when present; it is called whenever a filter is
   * kept back, because evaluating that filter afterwards changes which rows the limit and offset
   * should count.
   */
  private void retainLimitAndOffset() {
    if (this.offsetExpr != null) {
      addResidual(this.offsetExpr, ClauseType.Offset);
    }
    if (this.limitExpr != null) {
      addResidual(this.limitExpr, ClauseType.Limit);
    }
  }
}
