/*
 * Runs a stored procedure as a table-valued function. The first argument of the function call
 * names the procedure, and the remaining arguments are its parameters. execute binds these
 * arguments, may answer a schema-only request from procedure metadata, and otherwise builds a CALL
 * statement with one placeholder per parameter. It then runs that statement through a
 * StatementExecutor with the literal argument values. The static helpers parseProcedureName and
 * buildSchemaOnlyResult work without an instance; execute fills procedure, procedureName and
 * parameters through bindParameters before using them.
 */
package AlvaTia;

import java.util.List;

public class ExecSpTableValueFunction extends TableValueFunctionBase {
    private TableIdentifier procedure;
    private String procedureName;
    private ExpressionList<Expression> parameters;

    public ExecSpTableValueFunction(Connection2 conn) {
        super(conn);
    }

    @Override
    public AlterColumnRequest execute(int schemaFlag) throws Exception {
        // Must run first: buildExecCall and buildParameterList read the fields this sets.
        this.bindParameters();
        // For schema request 2, the columns come from metadata. A null result means dynamic
        // procedures are allowed, so execution falls through to a real call.
        if (schemaFlag == 2) {
            // process need schema only
            AlterColumnRequest result = ExecSpTableValueFunction.buildSchemaOnlyResult(this.connection, this.context.getQuery(), this.procedure);
            if (result != null) {
                return result;
            }
        }
        // The statement must be built before bindValues, which is matched against its placeholders
        // in order.
        ParsedStatement execStatement = this.buildExecCall();
        ExecuteCommand execCommand = new ExecuteCommand(execStatement, this.context.getResultSetType(), this.context.getConcurrency(), this.context.getHoldability());
        this.bindValues = this.buildParameterList();
        StatementExecutor tool = new StatementExecutor();
        tool.setConnection(this.connection);
        tool.setCommand(execCommand);
        tool.setMode(1);
        tool.prepare();
        AlterColumnRequest result = tool.execute(this.bindValues);
        return result;
    }

    /**
     * An empty or non-string first argument is rejected. The parsed name is rebuilt from its
     * catalog, schema and name parts.
     */
    public static TableIdentifier parseProcedureName(Expression arg) throws Exception {
        String procedureNameStr = arg.getLiteral().asString((String)null);
        if (StringUtils.isEmpty(procedureNameStr))
            throw ErrorFactory.error(ErrorCategory.CORE, "The first parameter of TabelValueFunction ExecSP should be the procedure name.");

        TableIdentifier procedureName = ObjectRegistry.parseTableName(new ConnectionFacade(procedureNameStr), null);
        return TableIdentifier.createReference(procedureName.getCatalog(),procedureName.getSchema(),procedureName.getName()).build();
    }

    /**
     * Builds result metadata from the procedure description without running it. When no output
     * columns are found, it returns null if EnableExecSpSchemaOnlyQuery is true and throws
     * otherwise.
     */
    public static AlterColumnRequest buildSchemaOnlyResult(Connection2 conn, ParsedStatement stmt, TableIdentifier procedureName) throws Exception {
        ColumnMap cols = ExecSpTableValueFunction.describeColumns(conn, procedureName, stmt.getSelect().getColumns());
        if (cols.size() == 0) {
            if (conn.getBooleanProperty("EnableExecSpSchemaOnlyQuery", false)) {
                return null;
            }
            throw ErrorFactory.error(ErrorCategory.CORE, "The procedure '{0}' is dynamic and must be executed multiple times to determine its outputs. Enable the '{1}' connection property if you want to allow this.", new Object[]{procedureName.getName(), "EnableExecSpSchemaOnlyQuery"});
        }
        SchemaOnlyQuery schemaOnlyQuery = new SchemaOnlyQuery(conn, null);
        return schemaOnlyQuery.execute(cols, null, procedureName);
    }

    /**
     * Maps the select list to procedure metadata. Only entries with column type 3 are used.
     */
    private static ColumnMap describeColumns(Connection2 conn, TableIdentifier procedure, ExpressionList<Column> selection) throws DriverException {
        ProcedureMetadata procMeta = conn.getProcedureMetadata(procedure.getCatalog(), procedure.getSchema(), procedure.getName());
        ColumnMap cols = new ColumnMap();
        for (Column c : selection) {
            // An ExpressionColumn expands to every type-3 entry, numbered 0, 1, 2 and so on in
            // metadata order.
            if (c instanceof ExpressionColumn) {
                int procCols = 0;
                for (ProcedureParameterInfo info : procMeta.getColumns()) {
                    if (info.getColumnType() != 3) continue;
                    cols.add(new ColumnMeta(procCols++, info.getCatalog(), info.getSchema(), info.getProcedureName(), info.getProcedureName(), info.getColumnName(), info.getColumnName(), info.getDataType(), 0, info.getPrecision(), info.getScale(), info.getNullable(), false, false, false, true, true, false, false, (String) null, (String) null, (List) null));
                }
                continue;
            }
            // A named column takes the position i of its match in the full metadata list. For
            // example, if the type-3 match sits after two other entries, its index is 2. Name and
            // label are both the selected name.
            String name = c.getName();
            String label = c.getName();
            boolean found = false;
            for (int i = 0; i < procMeta.getColumnCount(); ++i) {
                ProcedureParameterInfo prop = (ProcedureParameterInfo)procMeta.getColumn(i);
                if (prop.getColumnType() != 3 || !StringUtils.sameName(prop.getColumnName(), name)) continue;
                cols.add(new ColumnMeta(i, prop.getCatalog(), prop.getSchema(), prop.getProcedureName(), prop.getProcedureName(), name, label, prop.getDataType(), 0, prop.getPrecision(), prop.getScale(), prop.getNullable(), false, false, false, true, true, false, false, (String) null, (String) null, (List) null));
                found = true;
                break;
            }
            // A name with no type-3 match fails the whole description.
            if (found) continue;
            throw ErrorFactory.error(ErrorCategory.CORE, "The column [{0}] does not exist.", new Object[]{name});
        }
        return cols;
    }

    /**
     * Reads the arguments of the function call in the query's table source. At least one argument
     * is required, and the first must be a non-empty string literal.
     */
    private void bindParameters() throws Exception {
        ExpressionList<Expression> procedureArgs = this.context.getQuery().getSelect().getTableSource().getFunctionCall().getArguments();
        if (procedureArgs.size() < 1) {
            throw ErrorFactory.error(ErrorCategory.CORE, "There are no parameters specified in the ExecSP TableValueFunction.");
        }
        if (StringUtils.isEmpty(((Expression)procedureArgs.get(0)).getLiteral().asString((String)null)))
            throw ErrorFactory.error(ErrorCategory.CORE, "The first parameter of TableValueFunction ExecSP should be the procedure name.");
        this.procedure = ExecSpTableValueFunction.parseProcedureName((Expression)procedureArgs.get(0));
        this.procedureName = this.procedure.getQualifiedName();
        this.parameters = procedureArgs;
    }

    /**
     * Produces one placeholder per argument after the first. For example, three arguments give
     * "CALL <qualified name> (?, ?)", and one argument gives "CALL <qualified name> ()".
     */
    private ParsedStatement buildExecCall() throws Exception {
        StringBuilder execCall = new StringBuilder();
        execCall.append("CALL ");
        execCall.append(this.procedureName);
        execCall.append(" (");
        for (int i = 1; i < this.parameters.size(); ++i) {
            if (i != 1) {
                execCall.append(", ");
            }
            execCall.append("?");
        }
        execCall.append(")");
        ConnectionFacade facadeConn = new ConnectionFacade(execCall.toString());
        ProcedureCall handler = new ProcedureCall(facadeConn, this.connection.getParserOptions());
        return new ParsedStatement(execCall.toString(), handler, StatementKind.CALL);
    }

    private ExecuteOptions buildParameterList() throws Exception {
        ProcedureMetadata procMeta = this.describeTable(this.procedure.getCatalog(), this.procedure.getSchema(), this.procedure.getName());
        // The argument count excluding the procedure name may not exceed the metadata column
        // count.
        if (this.parameters.size() - 1 > procMeta.getColumnCount()) {
            throw ErrorFactory.error(ErrorCategory.CORE, "Invalid parameters. The table value function {'0'} should have no more than {1} parameters.", new Object[]{this.procedure.getName(), procMeta.getColumnCount() + 1});
        }
        ExecuteOptions params = new ExecuteOptions();
        // Parameters are named "1", "2" and so on, matching placeholder order. A NULL literal
        // becomes a Java null, and any other literal passes its value.
        for (int i = 1; i < this.parameters.size(); ++i) {
            Literal literal = ((Expression)this.parameters.get(i)).getLiteral();
            Object value = literal.getValueType() == ValueType.NULL ? null : literal.getValue();
            NamedParam param = new NamedParam(i + "", value);
            param.applyTypeSettings(this.connection.getReadLevel());
            params.add(param);
        }
        return params;
    }

    private ProcedureMetadata describeTable(String database, String schema, String table) throws DriverException {
        return this.connection.getProcedureMetadata(database, schema, table);
    }
}
