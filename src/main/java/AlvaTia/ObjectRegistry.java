package AlvaTia;

import java.util.ArrayList;

/**
 * The SQL statement parser. parseNext reads one statement from a tokenizer and returns it as a
 * ParsedStatement, with the fault in its error field when the text does not parse. Parameters
 * (? and @name) are added to the statement's arguments in text order; the n-th '?' is named @pn.
 */
public final class ObjectRegistry {

    /** Words that end an item, so they are never read as an alias. */
    private static final String[] RESERVED = { "SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "BY", "LIMIT",
            "OFFSET", "UNION", "EXCEPT", "INTERSECT", "SET", "VALUES", "INTO", "AS", "AND", "OR", "NOT", "IN", "IS",
            "LIKE", "BETWEEN", "NULL", "ASC", "DESC", "DISTINCT", "ALL", "ON", "JOIN", "INNER", "LEFT", "RIGHT",
            "OUTER", "CROSS", "FULL" };

    private ObjectRegistry() {
    }

    /**
     * Returns a statement for a text that must be taken whole rather than tokenized: a MongoDB
     * shell command (db.collection.method(...)), which runs as written with QueryPassthrough. Every
     * other text gives null and goes to parseNext.
     */
    public static ParsedStatement parseSpecial(String query, ModelContext context) {
        String text = query == null ? "" : query.trim();
        if (text.startsWith("db.") && text.indexOf('(') > 0) {
            return new ParsedStatement(query, null, StatementKind.UNKNOWN);
        }
        return null;
    }

    /**
     * Reads the next statement up to a ';' or the end of the text. On a fault the tokenizer is
     * moved past the statement and the result has kind UNPARSED and the fault as error.
     */
    public static ParsedStatement parseNext(ConnectionFacade p, ModelContext context) {
        int start = offset(p);
        try {
            RowData t = p.nextRow();
            PropertyNode node;
            if (t.isKeyword("SELECT")) {
                node = parseSelect(p, context, null);
            } else if (t.isKeyword("INSERT")) {
                node = new InsertStatement(p, context);
            } else if (t.isKeyword("UPSERT")) {
                node = new UpsertCommand(p, context);
            } else if (t.isKeyword("REPLACE")) {
                node = new ReplaceCommand(p, context);
            } else if (t.isKeyword("UPDATE")) {
                node = new UpdateStatement(p, context);
            } else if (t.isKeyword("DELETE")) {
                node = new DeleteCommand(p, context);
            } else if (t.isKeyword("ROLLBACK")) {
                node = new RollbackStatement(p, context);
            } else if (t.isKeyword("USE")) {
                node = new UseStatement(p, context);
            } else if (t.isKeyword("RESET")) {
                node = new CacheConfigCommand(p, context);
            } else if (t.isKeyword("EXPLAIN")) {
                node = new ExplainStatement(p, context);
            } else if (t.isKeyword("DESCRIBE")) {
                node = new DescribeCommand(p, context);
            } else if (t.isKeyword("EXEC") || t.isKeyword("EXECUTE") || t.isKeyword("CALL") || t.matches("{")) {
                node = new ProcedureCall(p, context);
            } else {
                throw p.getError(Messages.format(Messages.SYNTAX_ERROR_NEAR, t.isEnd() ? Messages.END_OF_STATEMENT : t.text));
            }
            if (!(node instanceof ColumnDefinition) && !(node instanceof ModifyCommand)) {
                resolveQualifiers(node);
            }
            register(node, p);
            return new ParsedStatement(text(p, start), node, new ParsedStatement(node).getType());
        } catch (Exception e) {
            skipStatement(p);
            ParsedStatement failed = new ParsedStatement(text(p, start), null, StatementKind.UNPARSED);
            failed.error = e;
            return failed;
        }
    }

    /**
     * Checks that the statement just read by node ends here.
     */
    public static void register(PropertyNode node, ConnectionFacade p) throws Exception {
        if (!p.isOpen()) {
            throw p.getError(Messages.format(Messages.SYNTAX_ERROR_NEAR, p.nextRow().text));
        }
    }

    /**
     * Reads SELECT ... FROM table [WHERE] [GROUP BY] [HAVING] [ORDER BY] [LIMIT [OFFSET]]. Parameters go to
     * owner, or to the select itself when owner is null.
     */
    public static ColumnDefinition parseSelect(ConnectionFacade p, ModelContext context, PropertyNode owner) throws Exception {
        ColumnDefinition q = new ColumnDefinition(context);
        PropertyNode params = owner != null ? owner : q;
        p.setUser("SELECT");
        if (p.nextRow().isKeyword("DISTINCT")) {
            p.getFirstRow();
            q.setDistinct(true);
        } else {
            p.setPassword("ALL");
        }
        do {
            q.getColumns().add(parseSelectColumn(p, params));
        } while (readComma(p));
        if (!p.nextRow().isKeyword("FROM")) {
            // SELECT without FROM (SELECT 1) reads the one row of DUAL
            q.setTable(new TableIdentifier(null, null, "DUAL"));
        } else {
            p.setUser("FROM");
            RowData[] from = p.getRows(2);
            if (from[0].type == RowData.WORD && !isReserved(from[0].text) && from[1].matches("(")) {
                // a table-valued function, such as ExecSP('proc', ...): its name and argument list
                FunctionCall call = (FunctionCall) parseColumn(p, params);
                TableIdentifier function = new TableIdentifier(null, null, call.getName());
                function.setFunctionCall(call);
                function.setAlias(readAlias(p));
                q.setTable(function);
            } else {
                q.setTable(parseTableName(p, context));
            }
        }
        q.setWhere(parseWhere(p, params));
        if (p.nextRow().isKeyword("GROUP")) {
            p.getFirstRow();
            p.setUser("BY");
            do {
                q.getGroupBy().add(parseExpression(p, params));
            } while (readComma(p));
        }
        if (p.nextRow().isKeyword("HAVING")) {
            p.getFirstRow();
            q.setHaving(parseOr(p, params));
        }
        if (p.nextRow().isKeyword("ORDER")) {
            p.getFirstRow();
            p.setUser("BY");
            do {
                Expression e = parseExpression(p, params);
                boolean asc = true;
                if (p.nextRow().isKeyword("DESC")) {
                    p.getFirstRow();
                    asc = false;
                } else {
                    p.setPassword("ASC");
                }
                q.getOrderBy().add(new SelectItem(e, asc ? SortOrder.Asc : SortOrder.Desc, asc, false));
            } while (readComma(p));
        }
        if (p.nextRow().isKeyword("LIMIT")) {
            p.getFirstRow();
            q.setLimit(parseExpression(p, params));
        }
        if (p.nextRow().isKeyword("OFFSET")) {
            p.getFirstRow();
            q.setOffset(parseExpression(p, params));
        }
        resolveQualifiers(q);
        return q;
    }

    /**
     * Reads WHERE condition when the WHERE keyword comes next; returns null otherwise.
     */
    public static Hint parseWhere(ConnectionFacade p, PropertyNode node) throws Exception {
        if (!p.nextRow().isKeyword("WHERE")) {
            return null;
        }
        p.getFirstRow();
        return parseOr(p, node);
    }

    /**
     * Reads the items of a select list, each an expression with an optional ASC or DESC, up to
     * the end of the statement.
     */
    public static void parseSelectList(ClauseBuilder r, ConnectionFacade p) throws Exception {
        if (p.isOpen()) {
            return;
        }
        do {
            Expression e = parseExpression(p, null);
            boolean asc = true;
            if (p.nextRow().isKeyword("DESC")) {
                p.getFirstRow();
                asc = false;
            } else {
                p.setPassword("ASC");
            }
            r.addColumn(new SelectItem(e, asc ? SortOrder.Asc : SortOrder.Desc, asc, false));
        } while (readComma(p));
    }

    /**
     * Gives a select list that neither the text nor the context filled all columns (*).
     */
    public static void inferSelectList(QueryBuilder r, ConnectionFacade p) {
        if (r.getColumns().isEmpty()) {
            r.addColumn(new SelectItem(new ExpressionColumn(), SortOrder.Asc, true, false));
        }
    }

    /**
     * Reads [[catalog.]schema.]name [[AS] alias].
     */
    public static TableIdentifier parseTableName(ConnectionFacade p, ModelContext context) throws Exception {
        ArrayList<String> parts = new ArrayList<String>();
        parts.add(readName(p));
        while (p.nextRow().matches(".") && parts.size() < 3) {
            p.getFirstRow();
            parts.add(readName(p));
        }
        int n = parts.size();
        TableIdentifier t = new TableIdentifier(n > 2 ? parts.get(0) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1));
        t.setAlias(readAlias(p));
        return t;
    }

    /**
     * Reads a column name; dotted parts (a.b) are joined into one name.
     */
    public static String parseName(ConnectionFacade p) throws Exception {
        StringBuilder name = new StringBuilder(readName(p));
        while (p.nextRow().matches(".")) {
            p.getFirstRow();
            name.append('.').append(readName(p));
        }
        return name.toString();
    }

    /** Reads a ',' when one comes next. */
    public static boolean readComma(ConnectionFacade p) throws Exception {
        if (p.nextRow().matches(",")) {
            p.getFirstRow();
            return true;
        }
        return false;
    }

    /**
     * Reads a value expression: arithmetic over columns, literals, parameters and function calls.
     */
    public static Expression parseExpression(ConnectionFacade p, PropertyNode node) throws Exception {
        Expression left = parseTerm(p, node);
        while (true) {
            RowData t = p.nextRow();
            Operator op = t.matches("+") ? Operator.PLUS : t.matches("-") ? Operator.MINUS : t.matches("||") ? Operator.CONCAT : null;
            if (op == null) {
                return left;
            }
            p.getFirstRow();
            left = new BinaryExpression(op, left, parseTerm(p, node));
        }
    }

    private static Expression parseTerm(ConnectionFacade p, PropertyNode node) throws Exception {
        Expression left = parseUnary(p, node);
        while (true) {
            RowData t = p.nextRow();
            Operator op = t.matches("*") ? Operator.MULTIPLY : t.matches("/") ? Operator.DIVIDE : t.matches("%") ? Operator.MODULUS : null;
            if (op == null) {
                return left;
            }
            p.getFirstRow();
            left = new BinaryExpression(op, left, parseUnary(p, node));
        }
    }

    private static Expression parseUnary(ConnectionFacade p, PropertyNode node) throws Exception {
        RowData t = p.nextRow();
        if (t.matches("-")) {
            p.getFirstRow();
            RowData n = p.nextRow();
            if (n.type == RowData.NUMBER) {
                p.getFirstRow();
                return new ArgumentValue(ValueType.NUMBER, "-" + n.value);
            }
            return new BinaryExpression(Operator.MINUS, new ArgumentValue(ValueType.NUMBER, "0"), parseUnary(p, node));
        }
        if (t.matches("+")) {
            p.getFirstRow();
            return parseUnary(p, node);
        }
        return parsePrimary(p, node);
    }

    private static Expression parsePrimary(ConnectionFacade p, PropertyNode node) throws Exception {
        RowData t = p.nextRow();
        switch (t.type) {
            case RowData.NUMBER:
                p.getFirstRow();
                return new ArgumentValue(ValueType.NUMBER, t.value);
            case RowData.STRING:
                p.getFirstRow();
                return new ArgumentValue(ValueType.STRING, t.value);
            case RowData.PARAMETER:
                p.getFirstRow();
                ArgumentValue param = new ArgumentValue(t.value.equals("?") ? "@p" + ((node == null ? 0 : node.arguments.size()) + 1) : t.value);
                if (node != null) {
                    node.arguments.add(param);
                }
                return param;
            case RowData.WORD:
                if (t.isKeyword("NULL")) {
                    p.getFirstRow();
                    return new ArgumentValue(Literal.nullValue());
                }
                if (t.isKeyword("TRUE") || t.isKeyword("FALSE")) {
                    p.getFirstRow();
                    return new ArgumentValue(ValueType.BOOLEAN, t.value.toLowerCase());
                }
                if (isReserved(t.text)) {
                    break;
                }
                return parseColumn(p, node);
            case RowData.QUOTED_NAME:
                return parseColumn(p, node);
            case RowData.SYMBOL:
                if (t.matches("(")) {
                    p.getFirstRow();
                    Expression e = parseExpression(p, node);
                    p.setUser(")");
                    return e;
                }
                break;
            default:
                break;
        }
        throw p.getError(Messages.format(Messages.SYNTAX_ERROR_NEAR, t.isEnd() ? Messages.END_OF_STATEMENT : t.text));
    }

    /** Reads a function call, or a column name with its qualifier. */
    private static Expression parseColumn(ConnectionFacade p, PropertyNode node) throws Exception {
        RowData first = p.nextRow();
        String name = readName(p);
        if (first.type == RowData.WORD && p.nextRow().matches("(")) {
            p.getFirstRow();
            ExpressionList<Expression> args = new ExpressionList<Expression>();
            if (p.nextRow().matches("*")) {
                p.getFirstRow();
                args.add(new ExpressionColumn());
            } else if (!p.nextRow().matches(")")) {
                do {
                    args.add(parseExpression(p, node));
                } while (readComma(p));
            }
            p.setUser(")");
            return new FunctionCall(name, args);
        }
        ArrayList<String> parts = new ArrayList<String>();
        parts.add(name);
        while (p.nextRow().matches(".")) {
            p.getFirstRow();
            parts.add(readName(p));
        }
        int n = parts.size();
        if (n == 1) {
            return new ColumnReference(name);
        }
        TableIdentifier table = new TableIdentifier(n > 3 ? join(parts, 0, n - 3) : null, n > 2 ? parts.get(n - 3) : null, parts.get(n - 2));
        return new ColumnReference(table, parts.get(n - 1));
    }

    /**
     * Reads a condition: OR of ANDs of [NOT] predicates.
     */
    private static Hint parseOr(ConnectionFacade p, PropertyNode node) throws Exception {
        Hint left = parseAnd(p, node);
        while (p.nextRow().isKeyword("OR")) {
            p.getFirstRow();
            left = new OrExpression(left, LogicalOperator.Or, parseAnd(p, node));
        }
        return left;
    }

    private static Hint parseAnd(ConnectionFacade p, PropertyNode node) throws Exception {
        Hint left = parseNot(p, node);
        while (p.nextRow().isKeyword("AND")) {
            p.getFirstRow();
            left = new OrExpression(left, LogicalOperator.And, parseNot(p, node));
        }
        return left;
    }

    private static Hint parseNot(ConnectionFacade p, PropertyNode node) throws Exception {
        if (p.nextRow().isKeyword("NOT")) {
            p.getFirstRow();
            return new NorExpression(parseNot(p, node));
        }
        return parsePredicate(p, node);
    }

    /**
     * Reads ( condition ), or expression followed by a comparison, [NOT] LIKE, [NOT] IN (...),
     * [NOT] BETWEEN a AND b, or IS [NOT] NULL. IN becomes an OR of equalities and BETWEEN an AND of
     * two comparisons.
     */
    private static Hint parsePredicate(ConnectionFacade p, PropertyNode node) throws Exception {
        if (p.nextRow().matches("(")) {
            int mark = p.getRowCount();
            int params = node == null ? 0 : node.arguments.size();
            try {
                p.getFirstRow();
                Hint inner = parseOr(p, node);
                p.setUser(")");
                return inner;
            } catch (Exception notACondition) {
                // The parenthesis opens a value expression, such as (a + b) > 3: read it again as one.
                p.setTimeout(mark);
                while (node != null && node.arguments.size() > params) {
                    node.arguments.remove(node.arguments.size() - 1);
                }
            }
        }
        Expression left = parseExpression(p, node);
        RowData t = p.nextRow();
        ComparisonOp op = comparisonOf(t);
        if (op != null) {
            p.getFirstRow();
            Expression right = parseExpression(p, node);
            if (left instanceof ArgumentValue && right instanceof Column) {
                // a value before the column: the filters are written column first, so 3 < a is read as a > 3
                op = op == ComparisonOp.LESS ? ComparisonOp.GREATER : op == ComparisonOp.GREATER ? ComparisonOp.LESS
                        : op == ComparisonOp.LESS_EQUAL ? ComparisonOp.GREATER_EQUAL : op == ComparisonOp.GREATER_EQUAL ? ComparisonOp.LESS_EQUAL : op;
                return new ComparisonFilter(right, op, left);
            }
            return new ComparisonFilter(left, op, right);
        }
        if (t.isKeyword("IS")) {
            p.getFirstRow();
            boolean not = false;
            if (p.nextRow().isKeyword("NOT")) {
                p.getFirstRow();
                not = true;
            }
            p.setUser("NULL");
            return new ComparisonFilter(left, not ? ComparisonOp.IS_NOT_NULL : ComparisonOp.IS_NULL, new ArgumentValue(Literal.nullValue()));
        }
        boolean not = false;
        if (t.isKeyword("NOT")) {
            p.getFirstRow();
            not = true;
            t = p.nextRow();
        }
        Hint result;
        if (t.isKeyword("LIKE")) {
            p.getFirstRow();
            result = new ComparisonFilter(left, ComparisonOp.LIKE, parseExpression(p, node));
        } else if (t.isKeyword("IN")) {
            p.getFirstRow();
            p.setUser("(");
            result = null;
            do {
                Hint eq = new ComparisonFilter(result == null ? left : (Expression) left.clone(), ComparisonOp.EQUAL, parseExpression(p, node));
                result = result == null ? eq : new OrExpression(result, LogicalOperator.Or, eq);
            } while (readComma(p));
            p.setUser(")");
        } else if (t.isKeyword("BETWEEN")) {
            p.getFirstRow();
            Expression low = parseExpression(p, node);
            p.setUser("AND");
            Expression high = parseExpression(p, node);
            result = new OrExpression(new ComparisonFilter(left, ComparisonOp.GREATER_EQUAL, low), LogicalOperator.And,
                    new ComparisonFilter((Expression) left.clone(), ComparisonOp.LESS_EQUAL, high));
        } else {
            throw p.getError(Messages.format(Messages.SYNTAX_ERROR_NEAR, t.isEnd() ? Messages.END_OF_STATEMENT : t.text));
        }
        return not ? new NorExpression(result) : result;
    }

    private static ComparisonOp comparisonOf(RowData t) {
        if (t.type != RowData.SYMBOL) {
            return null;
        }
        switch (t.text) {
            case "=": return ComparisonOp.EQUAL;
            case "<>":
            case "!=": return ComparisonOp.NOT_EQUAL;
            case "<": return ComparisonOp.LESS;
            case "<=": return ComparisonOp.LESS_EQUAL;
            case ">": return ComparisonOp.GREATER;
            case ">=": return ComparisonOp.GREATER_EQUAL;
            default: return null;
        }
    }

    /** Reads one select-list item: *, t.*, or an expression with an optional alias. */
    private static Column parseSelectColumn(ConnectionFacade p, PropertyNode node) throws Exception {
        if (p.nextRow().matches("*")) {
            p.getFirstRow();
            return new ExpressionColumn();
        }
        RowData[] ahead = p.getRows(3);
        if ((ahead[0].type == RowData.WORD || ahead[0].type == RowData.QUOTED_NAME) && ahead[1].matches(".") && ahead[2].matches("*")) {
            p.getFirstRow();
            p.getFirstRow();
            p.getFirstRow();
            return new ExpressionColumn(new TableIdentifier(null, null, ahead[0].value));
        }
        Expression e = parseExpression(p, node);
        Column c = e instanceof Column ? (Column) e : new ExpressionWrapper(e);
        c.setAlias(readAlias(p));
        return c;
    }

    /** Reads [AS] alias when one comes next. */
    private static String readAlias(ConnectionFacade p) throws Exception {
        if (p.nextRow().isKeyword("AS")) {
            p.getFirstRow();
            return readName(p);
        }
        RowData t = p.nextRow();
        if (t.type == RowData.QUOTED_NAME || (t.type == RowData.WORD && !isReserved(t.text))) {
            p.getFirstRow();
            return t.value;
        }
        return null;
    }

    /** Reads one plain or quoted name. */
    private static String readName(ConnectionFacade p) throws Exception {
        RowData t = p.nextRow();
        if (t.type == RowData.QUOTED_NAME || (t.type == RowData.WORD && !isReserved(t.text))) {
            p.getFirstRow();
            return t.value;
        }
        throw p.getError(Messages.format(Messages.SYNTAX_ERROR_NEAR, t.isEnd() ? Messages.END_OF_STATEMENT : t.text));
    }

    private static boolean isReserved(String word) {
        for (String r : RESERVED) {
            if (r.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }

    private static String join(ArrayList<String> parts, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            sb.append(i == from ? "" : ".").append(parts.get(i));
        }
        return sb.toString();
    }

    private static String text(ConnectionFacade p, int start) {
        return p.getConnectionName().substring(start, offset(p)).trim();
    }

    /** The character offset of the next token. */
    private static int offset(ConnectionFacade p) {
        return p.getConnectionName().length() - p.getSchemaName().length();
    }

    /** Moves past the rest of a statement that failed; a lexing fault ends the text. */
    private static void skipStatement(ConnectionFacade p) {
        try {
            while (!p.isOpen()) {
                p.getFirstRow();
            }
        } catch (Exception lexFault) {
            try {
                p.close();
            } catch (Exception ignored) {
                // close only moves the position to the end.
            }
        }
    }

    /**
     * A qualifier that is not the FROM table (a.b where a is no table or alias) is a path into a
     * document: the column becomes the one named a.b.
     */
    private static void resolveQualifiers(final PropertyNode q) throws Exception {
        q.accept(new Visitor() {
            @Override
            public void visitTableReference(TableIdentifier table) {
            }

            @Override
            public void visitColumn(Column c) {
                if (c instanceof ColumnReference && c.table != null && (q.getTable() == null || c.table.getSchema() != null
                        || !q.getTable().matches(c.table.getName()))) {
                    c.name = (c.table.getCatalog() == null ? "" : c.table.getCatalog() + ".")
                            + (c.table.getSchema() == null ? "" : c.table.getSchema() + ".") + c.table.getName() + "." + c.name;
                    c.table = null;
                }
            }
        });
    }
}
