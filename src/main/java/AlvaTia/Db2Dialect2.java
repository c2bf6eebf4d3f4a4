/*
 * SQL dialect for DB2 that parses and renders ALTER TABLE column actions, column definitions and
 * primary key clauses. parseAlterAction and parseColumnDefinition turn tokens into action and
 * column objects, and getAlterTableString and getColumnDefinition turn them back into text. All
 * names pass through quoteName or the same normalize-then-quote steps using the dialect's own
 * quoter. Any case not handled here falls through to SqlDialect.
 */
package AlvaTia;

import java.util.Iterator;

public class Db2Dialect2
extends SqlDialect {
    /**
     * Replaced in the constructor by copy() of the given capabilities, or of DEFAULT when none is
     * given.
     */
    private DatabaseCapabilities quoter = DatabaseCapabilities.DEFAULT;
    /**
     * Type names that DialectUtil.parseType accepts for this dialect in ALTER and column
     * definitions.
     */
    private static final String[] dataTypeNames = new String[]{"SMALLINT", "INTEGER", "INT", "BIGINT", "DECIMAL", "DEC", "NUMERIC", "NUM", "FLOAT", "REAL", "DOUBLE", "DECFLOAT", "CHARACTER", "CHAR", "VARCHAR", "CHARACTER VARYING", "CHAR VARYING", "CLOB", "CHAR", "GRAPHIC", "VARGRAPHIC", "DBCLOB", "NCHAR", "NATIONAL CHAR", "NATIONAL CHARACTER", "NVARCHAR", "NCHAR VARYING", "CHARACTER", "NCLOB", "BLOB", "DATE", "TIME", "TIMESTAMP", "XML", "DB2SECURITYLABEL"};

    public Db2Dialect2() {
        this(null);
    }

    public Db2Dialect2(DatabaseCapabilities capabilities) {
        if (capabilities == null) {
            this.quoter = DatabaseCapabilities.DEFAULT.copy();
        } else {
            this.quoter = capabilities.copy();
        }
    }

    @Override
    public String getIdentityClause(TableIdentifier table) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        if (table.isQualified()) {
            stringBuilder.append(" ").append(this.quoter.quote(table.getQualifier()));
        }
        return stringBuilder.toString();
    }

    @Override
    public String formatName(SqlToken identifierToken) throws Exception {
        String name = identifierToken.text;
        if (identifierToken.quoted) {
            return name;
        }
        name = StringUtils.toUpperCase(name);
        return name;
    }

    @Override
    public String getAlterTableString(AlterAction action) throws Exception {
        ColumnAlterAction columnAction;
        // Only ADD, ALTER, DROP and RENAME column actions are rendered here; every other action
        // goes to the superclass.
        if (action instanceof ColumnAlterAction && ((columnAction = (ColumnAlterAction)action).getType() == SqlCommandType.ADD_COLUMN || columnAction.getType() == SqlCommandType.ALTER_COLUMN || columnAction.getType() == SqlCommandType.DROP_COLUMN || columnAction.getType() == SqlCommandType.RENAME_COLUMN)) {
            ExpressionList columns = columnAction.getColumns();
            SqlCommandType commandType = columnAction.getType();
            // Emits " ADD" followed by getColumnDefinition's text, which supplies its own leading
            // space.
            if (commandType == SqlCommandType.ADD_COLUMN) {
                // Each column action must carry exactly one column, or a DriverException is
                // thrown.
                if (columns.size() != 1) {
                    throw new DriverException("DB2Dialect", "Add column action must have one column definition.");
                }
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(" ADD");
                stringBuffer.append(this.getColumnDefinition((ColumnDefinition)columns.get(0)));
                return stringBuffer.toString();
            }
            if (commandType == SqlCommandType.ALTER_COLUMN) {
                if (columns.size() != 1) {
                    throw new DriverException("DB2Dialect", "Alter column action must have one column definition.");
                }
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(" ALTER");
                ColumnDefinition column = (ColumnDefinition)columns.get(0);
                stringBuffer.append(" ").append(this.quoter.quote(IdentifierNormalizer.normalize(column.name, this.quoter)));
                // Only the type with precision and scale is emitted; nullability and default are
                // not part of an ALTER.
                stringBuffer.append(" SET DATA TYPE ").append(DialectUtil.formatType(column.typeName, column.precision, column.scale));
                return stringBuffer.toString();
            }
            if (commandType == SqlCommandType.DROP_COLUMN) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(" DROP");
                if (columns.size() != 1) {
                    throw new DriverException("DB2Dialect", "Drop column action must have one column definition.");
                }
                ColumnDefinition column = (ColumnDefinition)columns.get(0);
                stringBuffer.append(" ").append(this.quoter.quote(IdentifierNormalizer.normalize(column.name, this.quoter)));
                return stringBuffer.toString();
            }
            if (commandType == SqlCommandType.RENAME_COLUMN) {
                // Both the source and target names are normalized and then quoted.
                RenameColumnAction renameAction = (RenameColumnAction)columnAction;
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(" RENAME COLUMN");
                stringBuffer.append(" ").append(this.quoter.quote(IdentifierNormalizer.normalize(renameAction.getSource().getName(), this.quoter)));
                stringBuffer.append(" TO ").append(this.quoter.quote(IdentifierNormalizer.normalize(renameAction.getTarget().getName(), this.quoter)));
                return stringBuffer.toString();
            }
        }
        return super.getAlterTableString(action);
    }

    @Override
    public AlterAction parseAlterAction(TokenStream tokens) throws Exception {
        // The first token is only peeked, so keywords not handled here reach the superclass with
        // the stream still positioned on them.
        SqlToken identifierToken = tokens.peek();
        if (identifierToken.isKeyword("ADD")) {
            ExpressionList columns = new ExpressionList();
            tokens.next();
            // ADD reads a full column definition straight away; no COLUMN keyword is skipped.
            columns.add(this.parseColumnDefinition(tokens));
            return new AddColumnAction(columns, false, false);
        }
        if (identifierToken.isKeyword("ALTER")) {
            ExpressionList columns = new ExpressionList();
            tokens.next();
            // ALTER expects the column name next, then SET DATA TYPE and a type; the first type
            // argument is kept as precision and the second as scale.
            identifierToken = tokens.next();
            ColumnDefinition column = new ColumnDefinition();
            column.name = DialectUtil.identifierName(identifierToken, this);
            if (tokens.peek().isKeyword("SET")) {
                tokens.next();
                if (tokens.peek().isKeyword("DATA")) {
                    tokens.next();
                    tokens.expect("TYPE");
                    TypeSpec typeSpec = DialectUtil.parseType(tokens, dataTypeNames);
                    column.typeName = typeSpec.getName();
                    if (typeSpec.getArguments().length >= 1) {
                        column.precision = typeSpec.getArguments()[0];
                    }
                    if (typeSpec.getArguments().length >= 2) {
                        column.scale = typeSpec.getArguments()[1];
                    }
                    columns.add(column);
                    return new AlterColumnAction(columns);
                }
            }
        } else {
            if (identifierToken.isKeyword("DROP")) {
                ExpressionList columns = new ExpressionList();
                tokens.next();
                // DROP takes the very next token as the column name.
                identifierToken = tokens.next();
                ColumnDefinition column = new ColumnDefinition();
                column.name = DialectUtil.identifierName(identifierToken, this);
                columns.add(column);
                return new DropColumnAction(columns, false);
            }
            if (identifierToken.isKeyword("RENAME")) {
                tokens.next();
                // The COLUMN keyword after RENAME is optional.
                if (tokens.peek().isKeyword("COLUMN")) {
                    tokens.next();
                }
                ColumnReference source = ObjectRegistry.parseColumnReference(tokens, this);
                tokens.expect("TO");
                String targetName = DialectUtil.identifierName(tokens.next(), this);
                return new RenameColumnAction(source, new ColumnReference(targetName));
            }
        }
        return super.parseAlterAction(tokens);
    }

    @Override
    public String getColumnDefinition(ColumnDefinition column) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" ").append(this.quoteName(column.name));
        stringBuilder.append(" ").append(DialectUtil.formatType(column.typeName, column.precision, column.scale));
        // A primary key column always gets NOT NULL, even when nullable is true.
        if (!column.nullable || column.primaryKey) {
            stringBuilder.append(" NOT NULL");
        }
        // The default text is appended exactly as stored.
        if (!StringUtils.isEmpty(column.defaultValue)) {
            stringBuilder.append(" DEFAULT ").append(column.defaultValue);
        }
        return stringBuilder.toString();
    }

    @Override
    public String getPrimaryKeyClause(ExpressionList<ColumnDefinition> expressionList) throws Exception {
        Iterator<ColumnDefinition> iterator = expressionList.iterator();
        StringBuilder stringBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            ColumnDefinition column = iterator.next();
            if (column.primaryKey) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(this.quoteName(column.name));
            }
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.insert(0, "PRIMARY KEY(");
            stringBuilder.append(")");
            return stringBuilder.toString();
        }
        return super.getPrimaryKeyClause(expressionList);
    }

    @Override
    public ColumnDefinition parseColumnDefinition(TokenStream tokens) throws Exception {
        // Expects the name, then the type, then an optional PRIMARY KEY, then an optional NOT
        // NULL, in that order; the first type argument becomes precision and the second becomes
        // scale.
        SqlToken identifierToken = tokens.next();
        ColumnDefinition column = new ColumnDefinition();
        column.name = this.formatName(identifierToken);
        TypeSpec typeSpec = DialectUtil.parseType(tokens, dataTypeNames);
        column.typeName = typeSpec.getName();
        if (typeSpec.getArguments().length >= 1) {
            column.precision = typeSpec.getArguments()[0];
        }
        if (typeSpec.getArguments().length >= 2) {
            column.scale = typeSpec.getArguments()[1];
        }
        if (tokens.peek().isKeyword("PRIMARY")) {
            tokens.next();
            tokens.expect("KEY");
            column.primaryKey = true;
        }
        if (tokens.peek().isKeyword("NOT")) {
            tokens.next();
            tokens.expect("NULL");
            column.nullable = false;
        }
        return column;
    }

    @Override
    public String renderExpression(Expression expression) throws Exception {
        // NEGATE, matched without regard to case, is rendered by a renderer bound to this dialect
        // and its quoter; every other expression goes to the superclass.
        if (expression instanceof FunctionCall) {
            FunctionCall functionCall = (FunctionCall)expression;
            String functionName = functionCall.getName();
            if (StringUtils.equalsIgnoreCase(functionName, "NEGATE")) {
                SqlRenderer renderer = SqlRenderer.forDialect(this);
                renderer.setQuoter(this.quoter);
                return DialectUtil.renderFunction(functionCall, renderer);
            }
        }
        return super.renderExpression(expression);
    }

    private String quoteName(String name) {
        return this.quoter.quote(IdentifierNormalizer.normalize(name, this.quoter));
    }
}
