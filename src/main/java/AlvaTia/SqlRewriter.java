/*
 * rewriteOperation and rewriteQuery normalize table identifiers using the display level kept in
 * indexPosition. The two INDEXOF hooks return their INSTR replacement directly, and every other
 * path ends by delegating to NamespaceRewriter. rewriteCommand also clears column identifiers
 * unless setKeepIdentifiers(true) was called first.
 */
package AlvaTia;

// Normalizes table identifiers, rewrites INDEXOF(...) as INSTR(...) - 1 and converts
// true/false defaults of bit columns to 1/0.
public class SqlRewriter extends NamespaceRewriter {

	private int indexPosition = -1;
	private boolean keepIdentifiers = false;

	public SqlRewriter(BaseDialect dialect, int displayLevel, boolean nullOnDivZero, boolean passThruUnknownExpressions) {
		super(dialect, nullOnDivZero, passThruUnknownExpressions);
		// The displayLevel argument is stored as indexPosition and passed to each normalizeTable
		// call.
		this.indexPosition = displayLevel;
	}

	public void setKeepIdentifiers(boolean keepIdentifiers) {
		this.keepIdentifiers = keepIdentifiers;
	}

	@Override
	protected Column rewriteOperation(Column op) throws Exception {
		if (op instanceof ColumnReference && op.getTable() != null) {
			// normalize the table identifier of the column reference
			TableIdentifier normIdentifier = BaseDialect.normalizeTable(op.getTable(),
					indexPosition);
			// This is a reference comparison: the column is rebuilt only when normalizeTable
			// returns a different object.
			if (normIdentifier != op.getTable()) {

				// An ExpressionColumn is rebuilt from the normalized identifier alone.
				if (op instanceof ExpressionColumn) {
					op = new ExpressionColumn(normIdentifier);
				} else {
					// A plain reference keeps its column name and alias, and its data type when it
					// has one.
					if (op.hasDataType())
						op = new ColumnReference(normIdentifier, op.getColumnName(), op.getDataType(),
												 op.getAlias());
					else
						op = new ColumnReference(normIdentifier, op.getColumnName(), op.getAlias());
				}
			}

		} else if (op instanceof FunctionCall) {
			FunctionCall fc = (FunctionCall) op;
			if (StringUtils.equalsIgnoreCase(fc.getFunctionName(), "INDEXOF")) {
				FunctionCall iif = new FunctionCall("INSTR", fc.getArguments(), fc.getFilter(),
						fc.isDistinct(), fc.getOver());
				// INDEXOF(a, b) becomes INSTR(a, b) - 1, so a match that INSTR reports at position
				// 1 yields 0. The result is wrapped here because this hook returns a Column.
				return new ExpressionWrapper(new BinaryExpression(Operator.MINUS, iif,
							       new ArgumentValue(ValueType.NUMBER, "1")));
			}
		}
		return super.rewriteOperation(op);
	}

	@Override
	protected TableIdentifier rewriteQuery(TableIdentifier tnParam) throws Exception {
		TableIdentifier tn = BaseDialect.normalizeTable(tnParam, indexPosition);
		// Both branches delegate; the normalized identifier is passed on whenever it differs.
		if (tn != tnParam)
			return super.rewriteQuery(tn);
		return super.rewriteQuery(tnParam);
	}

	@Override
	protected Expression rewriteOperand(Expression operand) throws Exception {
		if (operand instanceof FunctionCall) {
			FunctionCall fc = (FunctionCall) operand;
			if (StringUtils.equalsIgnoreCase(fc.getFunctionName(), "INDEXOF")) {
				FunctionCall iif = new FunctionCall("INSTR", fc.getArguments(), fc.getFilter(),
						fc.isDistinct(), fc.getOver());
				// Same replacement as in rewriteOperation, but returned as a bare expression
				// because this hook works on operands.
				return new BinaryExpression(Operator.MINUS, iif,
							       new ArgumentValue(ValueType.NUMBER, "1"));
			}
		}
		return super.rewriteOperand(operand);
	}

	@Override
	protected ColumnDefinition rewriteCommand(ColumnDefinition cmd) throws Exception {
		// Unless keepIdentifiers is set, a non-empty identifier is replaced by an empty string.
		if (!keepIdentifiers && !StringUtils.isNullOrEmpty(cmd.identifier))
			cmd.identifier = "";
		// Only bit columns are changed: a default of true or false, in any case, becomes 1 or 0,
		// and any other default is left alone.
		if (!StringUtils.isNullOrEmpty(cmd.dataType) && StringUtils.equalsIgnoreCase(cmd.dataType, "bit")) {
			if (StringUtils.equalsIgnoreCase(cmd.defaultValue, "true")) {
				cmd.defaultValue = "1";
			} else if (StringUtils.equalsIgnoreCase(cmd.defaultValue, "false")) {
				cmd.defaultValue = "0";
			}
		}
		return super.rewriteCommand(cmd);
	}

}
