/*
 * Evaluates a SQL CASE expression over its argument list: slot 0 is the optional operand, then
 * WHEN/THEN pairs, then an optional trailing ELSE. The first matching pair's THEN value, or else
 * the ELSE value, is converted to the target column's type and size and wrapped with the
 * comparer's collation.
 */
package AlvaTia;

import java.util.List;

class CaseExpression extends FunctionExpression {
	public CaseExpression(FunctionCall functionCall, SourceContext src, Node stmt, ExpressionInfo info) {
		super(functionCall, src, "CASE", stmt, info);
	}

	@Override
	protected ExpressionValue evaluate(EndVisitor v, ColumnMeta inf, boolean caseInsensitive) throws Exception {
		List children = getArguments();
		int col = children.size();
		boolean match = false;

		// A present first argument makes this a simple CASE; otherwise each WHEN is tested against TRUE.
		ExpressionValue caseValue = evaluateArgument((ElementNode)children.get(0), v, caseInsensitive);
		boolean type = caseValue != ValueConstants.NONE;
		StartVisitor cmp = getComparer();

		Object value = null;

		// Example with arguments [operand, w1, t1, w2, t2, else] (col 6): w1 is read at 1 and t1
		// at 2, then w2 at 3 and t2 at 4. The loop then stops at index 5, which is left pointing
		// at the ELSE slot. With no ELSE (col 5) it stops at 5, and 5 < 5 fails, so the value
		// stays null.
		int index = 1;
		for (; index + 1 < col; ++index) {
			ExpressionValue caseElement = evaluateArgument((ElementNode)children.get(index++), v, caseInsensitive);
			if (type)
				match = caseValue.compare(caseElement, cmp) == 0;
			else {
				match = caseElement.compare(BooleanValue.TRUE, cmp) == 0;
			}

			if (match) {
				value = evaluateArgument((ElementNode)children.get(index), v, caseInsensitive).getValue();
				break;
			}
		}
		// ELSE branch
		if ((!match) && (index < col)) {
			value = evaluateArgument((ElementNode)children.get(index), v, caseInsensitive).getValue();
		}

		// A null result skips conversion and yields a typed null.
		if (null != value) {
			value = getContext().getConverter().convert(value, inf.getDataType(), inf.getColumnSize(), null);
		}
		return new TypedValue(value, inf.getDataType(), cmp.getCollation());
	}
}
