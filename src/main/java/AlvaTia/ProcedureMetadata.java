package AlvaTia;

/**
 * The parameters and result columns of one stored procedure, in their order.
 */
public class ProcedureMetadata {
    private final ProcedureParameterInfo[] columns;

    public ProcedureMetadata(ProcedureParameterInfo[] columns) {
        this.columns = columns == null ? new ProcedureParameterInfo[0] : columns;
    }

    public ProcedureParameterInfo[] getColumns() {
        return this.columns;
    }

    public int getColumnCount() {
        return this.columns.length;
    }

    public ProcedureParameterInfo getColumn(int i) {
        return this.columns[i];
    }
}
