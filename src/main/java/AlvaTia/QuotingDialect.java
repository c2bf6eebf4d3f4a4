/*
 * SQL dialect that escapes identifiers by doubling the escape character. When any column is marked
 * primary key, it builds a quoted PRIMARY KEY(...) ENABLED constraint instead of the base columns
 * clause.
 */
package AlvaTia;

public class QuotingDialect extends ModelContext {
	private static final DatabaseCapabilities quoteFormat = new DatabaseCapabilities("\"%s\"", "?", true, false, true, false, false);

	@Override
	public String escapeIdentifier(String key, String qstr, String escapestr) {
		if (StringUtils.isEmpty(key)) {
			return key;
		}

		// An empty quote or escape string turns escaping off; a null one makes both default to a
		// double quote.
		if ((null != qstr && 0 == qstr.length()) || (null != escapestr && 0 == escapestr.length())) {
			return key;
		}

		if (null == qstr || null == escapestr) {
			qstr = "\"";
			escapestr = "\"";
		}

		char q = qstr.charAt(0);
		char escape = escapestr.charAt(0);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < key.length(); i++) {
			char ch = key.charAt(i);
			// Only the escape character is doubled, e.g. with " as escape a"b becomes a""b.
			if (ch == escape) {
				sb.append(ch);
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	@Override
	public String buildColumnsClause(ExpressionList<ColumnSpecDef> columns) throws Exception {
		StringBuilder primaryKeyConst = new StringBuilder();
		for (ColumnSpecDef cols : columns) {
			if (cols.primaryKey) {
				if (primaryKeyConst.length() > 0) {
					primaryKeyConst.append(", ");
				}

				primaryKeyConst.append(quoteIdentifier(cols.name));
			}
		}

		if (primaryKeyConst.length() > 0) {
			// Two key columns id and ts give PRIMARY KEY(id, ts) ENABLED, with each name escaped
			// and quoted.
			primaryKeyConst.insert(0, "PRIMARY KEY(");
			primaryKeyConst.append(")");
			primaryKeyConst.append(" ENABLED");
			return primaryKeyConst.toString();
		}
		return super.buildColumnsClause(columns);
	}

	private String quoteIdentifier(String name) {
		return quoteFormat.quote(escapeIdentifier(name, "\"", "\""));
	}
}
