/*
 * Base for window functions: it holds the result column type, the window's options, the evaluation
 * context and one bound argument. Subclasses supply computeValue. setArgument binds the argument,
 * then evaluateWithFrame drops duplicates under DISTINCT and either computes a new value or
 * returns the argument. Precision, scale and length come from the column type unless it is absent
 * or defaults are requested. The static helpers raise the window-clause errors that subclasses
 * need.
 */
package AlvaTia;

public abstract class WindowFunction {
    private StartVisitor window;
    private ColumnInfo2 columnType;
    private AbstractDedupState argument;
    private Context context;

    /**
     * All four helpers throw a wrapped DriverMessage with the same code 393217 and differ only in
     * text.
     */
    protected static void throwOrderByRequired(String functionName) throws Exception {
        throw ErrorFactory2.wrap(new DriverMessage(393217, "ORDER BY is required in the OVER clause for the function " + functionName + "."));
    }

    protected static void throwFrameNotAllowed(String functionName) throws Exception {
        throw ErrorFactory2.wrap(new DriverMessage(393217, "A frame cannot be specified for the " + functionName + " window function."));
    }

    protected static void throwOrderByRequiredWithFrame(String functionName) throws Exception {
        throw ErrorFactory2.wrap(new DriverMessage(393217, "ORDER BY is required in the OVER clause for the function " + functionName + " when the window frame ROWS or RANGE is specified."));
    }

    protected static void throwDistinctNotSupported(String functionName) throws Exception {
        throw ErrorFactory2.wrap(new DriverMessage(393217, "Keyword DISTINCT is not supported for the function " + functionName));
    }

    protected WindowFunction(Context context, ColumnInfo2 columnType, StartVisitor window) {
        this.columnType = columnType;
        this.window = window;
        this.context = context;
    }

    public void initialize(String name, Node first, Node second, Node third, boolean flag) throws Exception {
    }

    protected Context getContext() {
        return this.context;
    }

    protected StartVisitor getOptions() {
        return this.window;
    }

    protected abstract Value computeValue(AbstractDedupState argument, Value value) throws Exception;

    protected Value wrapArgument(AbstractDedupState argument) throws Exception {
        return argument;
    }

    protected AbstractDedupState getArgument(EndVisitor arguments, int index, boolean optional) {
        // Past the end of the list, a new CopyableValue holding null is returned instead; for
        // example, with two arguments, index 2 yields that placeholder.
        return arguments.size() <= index ? new CopyableValue(null) : (AbstractDedupState)arguments.getItem(index);
    }

    public Value evaluateWithFrame(Value value) throws Exception {
        // With DISTINCT, values already seen are filtered out first.
        if (this.argument != null && this.context != null && this.context.isDistinct()) {
            value = this.argument.filterDuplicate(value, this.getOptions());
        }
        // Computes only for a non-null value that is either not SQL null or meets a function whose
        // acceptsNulls is false; with the default true, null values leave the argument as it is.
        if (value != null && (!value.isNull() || !this.acceptsNulls())) {
            return this.computeValue(this.argument, value);
        }
        return this.argument;
    }

    /**
     * Unlike getArgument, there is no fallback past the end of the list. The item goes through
     * wrapArgument, which returns it unchanged unless overridden.
     */
    public Value evaluateAt(EndVisitor arguments, int index) throws Exception {
        AbstractDedupState argument = (AbstractDedupState)arguments.getItem(index);
        return this.wrapArgument(argument);
    }

    public int getColumnIndex() {
        // -99 signals that no column type was given.
        return this.columnType == null ? -99 : this.columnType.getIndex();
    }

    public int getDefaultPrecision(int sqlType, boolean useDefaults) {
        // useDefaults forces the TypeSizing defaults even when a column type exists.
        return this.columnType == null || useDefaults ? TypeSizing.defaultPrecision(sqlType) : this.columnType.getPrecision();
    }

    public int getDefaultScale(int sqlType, boolean useDefaults) {
        return this.columnType == null || useDefaults ? TypeSizing.defaultScale(sqlType) : this.columnType.getScale();
    }

    public int getDefaultLength(int sqlType, int size, boolean useDefaults) {
        return this.columnType == null || useDefaults ? TypeSizing.defaultLength(sqlType, size) : this.columnType.getLength();
    }

    /**
     * Must run before evaluateWithFrame; until then the argument is null, the DISTINCT step is
     * skipped and computeValue gets null.
     */
    public void setArgument(EndVisitor arguments, int index, boolean optional) {
        this.argument = this.getArgument(arguments, index, optional);
    }

    public boolean acceptsNulls() {
        return true;
    }

    public boolean isOrdered() {
        return false;
    }

    public boolean isCompound() {
        return false;
    }
}
