package AlvaTia;

import java.util.ArrayList;

/**
 * A stored-procedure call: EXEC[UTE] name [@input = value, ... | value, ...], CALL name(value, ...)
 * or the JDBC escape {call name(value, ...)}. A value is a literal or a parameter (? is @pn for the
 * n-th ?). getArguments() answers the values in the order of the procedure's inputs as its
 * definition (SchemaCatalog) lists them: named values go to their input, and a required input
 * given no value fails naming it.
 */
public class ProcedureCall extends CallStatement {
    private String procedureName;
    private String schemaName;

    public ProcedureCall(ConnectionFacade p, ModelContext context) throws Exception {
        super(context);
        boolean escaped = false;
        if (p.nextRow().matches("{")) {
            p.getFirstRow();
            escaped = true;
        }
        RowData keyword = p.getFirstRow();
        if (!keyword.isKeyword("EXEC") && !keyword.isKeyword("EXECUTE") && !keyword.isKeyword("CALL")) {
            throw p.getError(Messages.format(Messages.SYNTAX_ERROR_NEAR, keyword.isEnd() ? Messages.END_OF_STATEMENT : keyword.text));
        }
        String name = ObjectRegistry.parseName(p);
        int dot = name.lastIndexOf('.');
        this.schemaName = dot > 0 ? name.substring(0, dot) : null;
        this.procedureName = dot > 0 ? name.substring(dot + 1) : name;

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<ArgumentValue> values = new ArrayList<ArgumentValue>();
        boolean parens = p.nextRow().matches("(");
        if (parens) {
            p.getFirstRow();
        }
        int markers = 0;
        boolean more = !(parens ? p.nextRow().matches(")") : p.isOpen() || p.nextRow().matches("}"));
        while (more) {
            RowData t = p.getFirstRow();
            String argName = null;
            if (t.type == RowData.PARAMETER && !t.value.equals("?") && p.nextRow().matches("=")) {
                p.getFirstRow();
                argName = t.value.substring(1);
                t = p.getFirstRow();
            }
            ArgumentValue value;
            if (t.type == RowData.PARAMETER) {
                value = new ArgumentValue(t.value.equals("?") ? "@p" + (++markers) : t.value);
            } else if (t.type == RowData.STRING || t.type == RowData.QUOTED_NAME) {
                value = new ArgumentValue(ValueType.STRING, t.value);
            } else if (t.type == RowData.NUMBER) {
                value = new ArgumentValue(ValueType.NUMBER, t.value);
            } else if (t.isKeyword("NULL")) {
                value = new ArgumentValue(Literal.nullValue());
            } else if (t.isKeyword("TRUE") || t.isKeyword("FALSE")) {
                value = new ArgumentValue(ValueType.BOOLEAN, t.value.toLowerCase());
            } else if (t.type == RowData.WORD) {
                value = new ArgumentValue(ValueType.STRING, t.value);
            } else {
                throw p.getError(Messages.format(Messages.SYNTAX_ERROR_NEAR, t.isEnd() ? Messages.END_OF_STATEMENT : t.text));
            }
            names.add(argName);
            values.add(value);
            more = ObjectRegistry.readComma(p);
        }
        if (parens) {
            p.setUser(")");
        }
        if (escaped) {
            p.setUser("}");
        }
        bindInputs(names, values);
    }

    private ProcedureCall(ModelContext context) {
        super(context);
    }

    public String getProcedureName() {
        return procedureName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    /**
     * Puts the values in the order of the procedure's inputs. A procedure the catalog does not
     * define keeps its values as given (the dispatch reports it as unknown).
     */
    private void bindInputs(ArrayList<String> names, ArrayList<ArgumentValue> values) throws Exception {
        ProcedureParameterInfo[] inputs = inputsOf(procedureName);
        if (inputs == null) {
            arguments.addAll(values);
            return;
        }
        procedureName = titleOf(procedureName);
        ArgumentValue[] bound = new ArgumentValue[inputs.length];
        int next = 0;
        for (int i = 0; i < values.size(); i++) {
            int at = -1;
            if (names.get(i) == null) {
                at = next++;
            } else {
                for (int j = 0; j < inputs.length; j++) {
                    if (inputs[j].getName().equalsIgnoreCase(names.get(i))) {
                        at = j;
                    }
                }
            }
            if (at < 0 || at >= inputs.length) {
                throw new DriverException("ProcedureCall", Messages.format("The procedure {0} has no input {1}.",
                        procedureName, names.get(i) != null ? names.get(i) : String.valueOf(i + 1)));
            }
            bound[at] = values.get(i);
        }
        for (int j = 0; j < inputs.length; j++) {
            if (bound[j] == null) {
                if (inputs[j].isRequired()) {
                    throw new DriverException("ProcedureCall", Messages.format("The required input {0} of the procedure {1} is missing.",
                            inputs[j].getName(), procedureName));
                }
                bound[j] = new ArgumentValue(Literal.nullValue());
            }
            arguments.add(bound[j]);
        }
    }

    /**
     * Gives the call's parameters (?, @name) the values the statement was run with; the values of
     * an earlier run are replaced.
     */
    static void bind(PropertyNode call, ExecuteOptions options) {
        if (call == null || options == null) {
            return;
        }
        for (ArgumentValue argument : call.getArguments()) {
            NamedParam param = argument.isParameter() ? ParameterLookup.find(options, argument.getName()) : null;
            if (param != null) {
                argument.setValue(QueryTranslator.toValue(param.getValue()));
            }
        }
    }

    /** The inputs of a procedure the catalog defines (hidden ones included), or null. */
    static ProcedureParameterInfo[] inputsOf(String name) throws Exception {
        String title = titleOf(name);
        if (title == null) {
            return null;
        }
        ProcedureInfo info = new ProcedureInfo(null, null, title, null, "PROCEDURE");
        info.setProperty("DefinitionId", name.toUpperCase() + ".RSB");
        ArrayList<ProcedureParameterInfo> inputs = new ArrayList<ProcedureParameterInfo>();
        for (ProcedureParameterInfo param : ProcedureDefinitions.forMongoDb().getParameters(info, null)) {
            if (param.getMode() == java.sql.DatabaseMetaData.procedureColumnIn) {
                inputs.add(param);
            }
        }
        return inputs.toArray(new ProcedureParameterInfo[0]);
    }

    /** The procedure's name as its definition writes it, or null when the catalog has no such procedure. */
    static String titleOf(String name) throws Exception {
        String xml = SchemaCatalog.getMongoDbCatalog().getDefinition(name + ".RSB");
        if (xml == null) {
            return null;
        }
        int at = xml.indexOf("title=\"");
        return at < 0 ? name : xml.substring(at + 7, xml.indexOf('"', at + 7));
    }

    @Override
    public Object clone() {
        ProcedureCall copy = new ProcedureCall(getContext());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(PropertyNode n) {
        super.copyFrom(n);
        this.procedureName = ((ProcedureCall) n).procedureName;
        this.schemaName = ((ProcedureCall) n).schemaName;
    }

    @Override
    public String toString() {
        return "CALL " + procedureName + arguments;
    }
}
