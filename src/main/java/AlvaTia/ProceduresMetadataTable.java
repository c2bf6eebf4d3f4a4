/*
 * Backs the sys_procedures system table, turning the connection's procedure metadata into rows.
 * getRows reads the filter values for catalog, schema, name, the two type columns and
 * IncludeFunctions. It fetches procedures and, when asked, functions with the same filters, then
 * merges and sorts the two lists. It keeps entries whose type and stored procedure type match the
 * filters, fills nine fixed columns plus any extra columns, and builds each row through the column
 * index. Depending on shouldRethrow and ErrorFactory2.isIgnorable, a fetch error is rethrown,
 * turned into an empty result, or passed over.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class ProceduresMetadataTable
extends SystemTable {
    public ProceduresMetadataTable() throws Exception {
        super("sys_procedures");
    }

    @Override
    public void initColumns() throws Exception {
        // Column order here fixes the value positions used in getRows. IncludeFunctions at
        // position 9 is a pseudo column that only takes a filter value, and rows never set it.
        this.columns = new ColumnInfo2[10];
        this.columns[0] = this.stringColumn(0, "CatalogName", 255);
        this.columns[1] = this.stringColumn(1, "SchemaName", 255);
        this.columns[2] = this.stringColumn(2, "ProcedureName", 255);
        this.columns[3] = this.stringColumn(3, "Description", 512);
        this.columns[4] = this.stringColumn(4, "ProcedureType", 512);
        this.columns[5] = this.stringColumn(5, "SpecificName", 255);
        this.columns[6] = this.booleanColumn(6, "IsCDataProvided");
        this.columns[7] = this.stringColumn(7, "StoredProcedureType", 255);
        this.columns[8] = this.intColumn(8, "ProcedureKind");
        this.columns[9] = this.pseudoColumn(9, "IncludeFunctions", true);
        // Called after the array is filled, so the base class sees all ten columns.
        super.initColumns();
    }

    @Override
    protected MetadataOption getKind() {
        return MetadataOption.CustomizedProcedures;
    }

    @Override
    public List<ValueMapper> getRows(QueryContext queryContext, StatementHandle statementContext, ColumnDefinition columnDefinition, ExecuteOptions executeOptions) throws Exception {
        Connection2 connection = queryContext.getConnection();
        String catalog = this.getFilterValue(columnDefinition, "CatalogName", executeOptions);
        String schema = this.getFilterValue(columnDefinition, "SchemaName", executeOptions);
        String procedureName = this.getFilterValue(columnDefinition, "ProcedureName", executeOptions);
        String procedureType = this.getFilterValue(columnDefinition, "ProcedureType", executeOptions);
        String storedProcedureType = this.getFilterValue(columnDefinition, "StoredProcedureType", executeOptions);
        // Defaults to false, so functions are left out unless asked for.
        boolean includeFunctions = StringUtils.toBoolean(this.getFilterValue(columnDefinition, "IncludeFunctions", executeOptions), false);
        ProcedureFilter procedureFilter = new ProcedureFilter();
        procedureFilter.expandCatalogSchemas = connection.getOption(MetadataOption.ExpandCatalogSchemas, true);
        procedureFilter.exactMatch = false;
        procedureFilter.includeDetails = true;
        procedureFilter.sortProcedures = connection.getOption(MetadataOption.SortProcedures, true);
        procedureFilter.cacheResults = true;
        ProcedureInfo[] procedures = null;
        // An error that is neither rethrown nor ignorable is passed over, leaving procedures null;
        // functions may still supply rows.
        try {
            procedures = connection.getProcedures(catalog, schema, procedureName, procedureFilter);
        }
        catch (Exception exception) {
            if (this.shouldRethrow(queryContext, statementContext, exception)) {
                throw exception;
            }
            if (ErrorFactory2.isIgnorable(exception)) {
                return new ArrayList<ValueMapper>();
            }
        }
        if (includeFunctions) {
            FunctionFilter functionFilter = new FunctionFilter();
            functionFilter.expandCatalogSchemas = connection.getOption(MetadataOption.ExpandCatalogSchemas, true);
            functionFilter.exactMatch = false;
            functionFilter.includeDetails = true;
            functionFilter.sortProcedures = connection.getOption(MetadataOption.SortProcedures, true);
            functionFilter.cacheResults = true;
            ProcedureInfo[] functions = null;
            try {
                functions = connection.getProcedures(catalog, schema, procedureName, functionFilter);
            }
            catch (Exception exception) {
                if (this.shouldRethrow(queryContext, statementContext, exception)) {
                    throw exception;
                }
                // Returns early only when no procedures were fetched; otherwise the procedures
                // alone go on.
                if (ErrorFactory2.isIgnorable(exception) && procedures == null) {
                    return new ArrayList<ValueMapper>();
                }
            }
            // The merger changes procedures only when at least one list was non-empty, and the
            // merged result is sorted as one list.
            ProcedureMerger merger = new ProcedureMerger();
            if (procedures != null && procedures.length > 0) {
                merger.add(procedures);
            }
            if (functions != null && functions.length > 0) {
                merger.add(functions);
            }
            if (!merger.isEmpty()) {
                merger.sort();
                procedures = merger.toArray();
            }
        }
        if (procedures == null) {
            return new ArrayList<ValueMapper>();
        }
        List rows = new ArrayList();
        ExtraColumn[] extraColumns = this.getExtraColumns(queryContext);
        // Rows carry the base columns followed by any extra columns for this query.
        ColumnInfo2[] resultColumns = this.mergeColumns(this.columns, extraColumns);
        HashMap columnIndex = this.indexColumns(resultColumns);
        for (int i = 0; i < procedures.length; ++i) {
            ProcedureInfo procedure = procedures[i];
            Vector values = new Vector(resultColumns.length);
            // setSize fills the vector with nulls so values can be set by position; columns left
            // unset stay null.
            values.setSize(resultColumns.length);
            // A null filter value matches everything; otherwise the type and the
            // StoredProcedureType property must match ignoring case. Entries that fail are
            // skipped.
            if ((procedureType == null || StringUtils.equalsIgnoreCase(procedureType, procedure.getType())) && (storedProcedureType == null || StringUtils.equalsIgnoreCase(storedProcedureType, procedure.getProperty("StoredProcedureType")))) {
                // An explicit ProcedureKind property wins over the derived one; for example, type
                // Function with no property set yields 1.
                String procedureKind = procedure.getProperty("ProcedureKind");
                if (StringUtils.isNullOrEmpty(procedureKind)) {
                    // Derive the kind from the type: 2 = procedure, 1 = function, 0 = other.
                    if (StringUtils.equalsIgnoreCase(procedure.getType(), "PROCEDURE")) {
                        procedureKind = "2";
                    } else if (StringUtils.equalsIgnoreCase(procedure.getType(), "FUNCTION")) {
                        procedureKind = "1";
                    } else {
                        procedureKind = "0";
                    }
                }
                values.set(0, procedure.getCatalog());
                values.set(1, procedure.getSchema());
                values.set(2, procedure.getName());
                values.set(3, procedure.getDescription());
                values.set(4, procedure.getType());
                // Falls back to the procedure name when no specific name is known.
                String specificName = procedure.getSpecificName();
                if (specificName == null) {
                    specificName = procedure.getName();
                }
                values.set(5, specificName);
                // Stored as the text true or false; a missing property counts as false.
                values.set(6, StringUtils.toBoolean(procedure.getProperty("IsCDataProvided"), false) ? "true" : "false");
                values.set(7, procedure.getProperty("StoredProcedureType"));
                values.set(8, procedureKind);
                this.fillExtraValues(extraColumns, values, procedure);
                rows.add(newRow(columnIndex, values));
            }
        }
        return rows;
    }
}
