package AlvaTia;

import java.sql.DatabaseMetaData;

/**
 * A parameter or a result column of a stored procedure, as DatabaseMetaData.getProcedureColumns lists
 * it: the mode is one of DatabaseMetaData's procedureColumnIn/Out/Result codes.
 */
public class ProcedureParameterInfo {
    private final ProcedureInfo procedure;
    private final String name;
    private final int ordinal;
    private final int mode;
    private final int dataType;
    private final String typeName;
    private final int length;
    private final boolean required;
    private final String description;

    public ProcedureParameterInfo(ProcedureInfo procedure, String name, int ordinal, int mode, int dataType,
                                  String typeName, int length, boolean required, String description) {
        this.procedure = procedure;
        this.name = name;
        this.ordinal = ordinal;
        this.mode = mode;
        this.dataType = dataType;
        this.typeName = typeName;
        this.length = length;
        this.required = required;
        this.description = description;
    }

    public ProcedureInfo getProcedure() {
        return this.procedure;
    }

    public String getName() {
        return this.name;
    }

    /** The position among the procedure's parameters and result columns, from 1. */
    public int getOrdinal() {
        return this.ordinal;
    }

    public int getMode() {
        return this.mode;
    }

    public boolean isInput() {
        return this.mode == DatabaseMetaData.procedureColumnIn || this.mode == DatabaseMetaData.procedureColumnInOut;
    }

    public int getDataType() {
        return this.dataType;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public int getLength() {
        return this.length;
    }

    public boolean isRequired() {
        return this.required;
    }

    public String getDescription() {
        return this.description;
    }

    /** The mode as DatabaseMetaData.getProcedureColumns' COLUMN_TYPE gives it (3: a result column). */
    public int getColumnType() {
        return this.mode;
    }

    public String getCatalog() {
        return this.procedure == null ? null : this.procedure.getCatalog();
    }

    public String getSchema() {
        return this.procedure == null ? null : this.procedure.getSchema();
    }

    public String getProcedureName() {
        return this.procedure == null ? null : this.procedure.getName();
    }

    public String getColumnName() {
        return this.name;
    }

    /** The length of the value (its precision). */
    public int getPrecision() {
        return this.length;
    }

    /** Procedure values have no fraction digits. */
    public int getScale() {
        return 0;
    }

    /** DatabaseMetaData's procedureNoNulls for an input that must be given, else procedureNullable. */
    public int getNullable() {
        return this.required ? DatabaseMetaData.procedureNoNulls : DatabaseMetaData.procedureNullable;
    }
}
