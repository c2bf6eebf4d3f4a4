package AlvaTia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The plan of a SELECT on a pseudo table such as DUAL: the engine itself computes the select list
 * (literals, parameters, the table's columns, * and arithmetic or || on them) over each row of its stubs.
 * When strict, a column the table does not have fails; otherwise it reads null. After execute the plan
 * is the result cursor.
 */
public class DualResultPlan implements AlterColumnRequest {
    private final Connection2 connection;
    private final ColumnDefinition select;
    private final AlterColumnRequest request;
    private final List<ResultStub> stubs = new ArrayList<ResultStub>();
    private SourceOptions options;
    private boolean strict = true;
    private InMemoryResultSet result;

    public DualResultPlan(Connection2 connection, ColumnDefinition select, AlterColumnRequest request) {
        this.connection = connection;
        this.select = select;
        this.request = request;
    }

    public void addStub(ResultStub stub) {
        this.stubs.add(stub);
    }

    public void setOptions(SourceOptions options) {
        this.options = options;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /** Computes the rows: the select list over every row of the stubs. */
    public void execute() throws Exception {
        ColumnInfo2[] source = this.request.getColumns();
        List<Expression> items = new ArrayList<Expression>();
        List<String> labels = new ArrayList<String>();
        for (Column c : this.select.getColumns()) {
            if (c instanceof ExpressionColumn) {
                for (ColumnInfo2 s : source) {
                    items.add(new ColumnReference(s.getName()));
                    labels.add(s.getName());
                }
            } else {
                items.add(c instanceof ExpressionWrapper ? ((ExpressionWrapper) c).getExpression() : c);
                labels.add(c.getLabel());
            }
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (ResultStub stub : this.stubs) {
            AlterColumnRequest input = stub.getSource();
            while (input.next()) {
                Object[] row = new Object[items.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = evaluate(items.get(i), input, source);
                }
                rows.add(row);
            }
        }
        ColumnInfo2[] columns = new ColumnInfo2[items.size()];
        for (int i = 0; i < columns.length; i++) {
            Object sample = rows.isEmpty() ? null : rows.get(0)[i];
            int type = sample instanceof Boolean ? java.sql.Types.BOOLEAN
                    : sample instanceof Integer ? java.sql.Types.INTEGER
                    : sample instanceof Long ? java.sql.Types.BIGINT
                    : sample instanceof Double ? java.sql.Types.DOUBLE
                    : sample instanceof BigDecimal ? java.sql.Types.DECIMAL : java.sql.Types.VARCHAR;
            int size = sample == null ? 0 : String.valueOf(sample).length();
            columns[i] = new ColumnInfo2(labels.get(i), type, size);
        }
        this.result = new InMemoryResultSet(columns, this.connection != null ? this.connection.getReadLevel() : ReadLevel.DEFAULT);
        for (Object[] row : rows) {
            this.result.addRow(row);
        }
    }

    private Object evaluate(Expression e, AlterColumnRequest input, ColumnInfo2[] source) throws Exception {
        if (e instanceof ExpressionWrapper) {
            return evaluate(((ExpressionWrapper) e).getExpression(), input, source);
        }
        if (e instanceof ArgumentValue) {
            Literal value = ((ArgumentValue) e).getValue();
            return value == null ? null : value.getValue();
        }
        if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            return apply(b.getOperator(), evaluate(b.getLeft(), input, source), evaluate(b.getRight(), input, source));
        }
        if (e instanceof FunctionCall && (this.options == null
                || "Disable".equalsIgnoreCase(this.options.getOption(SourceOption.SourceResolvesFunctions, "Enable")))) {
            throw ErrorFactory.error(ErrorCategory.CORE, "The function {0} is not supported in a query without a table.",
                    ((FunctionCall) e).getName());
        }
        if (e instanceof Column) {
            String name = e instanceof ColumnReference ? ((ColumnReference) e).getColumnName() : ((Column) e).getName();
            for (int i = 0; i < source.length; i++) {
                if (StringUtils.sameName(source[i].getName(), name)) {
                    return input.getValue(i);
                }
            }
            if (this.strict) {
                throw ErrorFactory.error(ErrorCategory.CORE, "The column [{0}] does not exist.", name);
            }
            return null;
        }
        throw ErrorFactory.error(ErrorCategory.CORE, "The expression {0} is not supported in a query without a table.", String.valueOf(e));
    }

    private static Object apply(Operator op, Object left, Object right) throws Exception {
        if (left == null || right == null) {
            return null;
        }
        if (op == Operator.CONCAT) {
            return String.valueOf(left) + right;
        }
        if (!(left instanceof Number) || !(right instanceof Number)) {
            throw ErrorFactory.error(ErrorCategory.CORE, "The operator {0} needs numbers.", op);
        }
        boolean whole = !(left instanceof Double) && !(right instanceof Double) && !(left instanceof BigDecimal) && !(right instanceof BigDecimal);
        if (whole && op != Operator.DIVIDE) {
            long a = ((Number) left).longValue();
            long b = ((Number) right).longValue();
            switch (op) {
                case PLUS: return a + b;
                case MINUS: return a - b;
                case MULTIPLY: return a * b;
                case MODULUS: return a % b;
                case BitwiseAND: return a & b;
                default: break;
            }
        }
        double a = ((Number) left).doubleValue();
        double b = ((Number) right).doubleValue();
        switch (op) {
            case PLUS: return a + b;
            case MINUS: return a - b;
            case MULTIPLY: return a * b;
            case DIVIDE: return a / b;
            case MODULUS: return a % b;
            default:
                throw ErrorFactory.error(ErrorCategory.CORE, "The operator {0} needs whole numbers.", op);
        }
    }

    @Override
    public boolean next() throws Exception {
        return this.result.next();
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        return this.result.getColumns();
    }

    @Override
    public Object getValue(int column) throws Exception {
        return this.result.getValue(column);
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception {
        return this.result.getValue(column, sqlType);
    }

    @Override
    public int getColumnCount() {
        return this.result.getColumnCount();
    }
}
