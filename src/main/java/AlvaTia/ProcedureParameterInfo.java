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
}
