/*
 * Builds an information-schema result that lists procedure parameters for every database in the
 * catalog. execute walks each database and picks the collection names to query: the loader's
 * collectionName alone if it is set, otherwise every table the database's metadata reports. It
 * then fetches procedure columns for each collection and turns each one into a row through
 * buildParameterRow. Metadata failures become warnings rather than aborting, so the cursor holds
 * whatever rows could be gathered.
 */
package IxneVex;

import java.util.ArrayList;
import java.util.List;

final class ProcedureColumnsLoader extends InformationSchemaLoader
{
    public ProcedureColumnsLoader(final CursorGroup cursorGroup, final QueryParameter[] parameters) {
        super(cursorGroup, parameters);
    }
    
    @Override
    public ResultCursor execute() throws Exception {
        final List<MetadataRow> result = new ArrayList<MetadataRow>();
        final DatabaseEntry[] databases = this.getCatalog().databases;
        for (DatabaseEntry database : databases) {
            // Rebuilt for each database so that names found in one database are not queried
            // against another.
            final ArrayList<String> collections = new ArrayList<String>();
            if (null != this.collectionName) {
                collections.add(this.collectionName);
            }
            else {
                // Starts empty so that a failed getTables leaves this database with no collections
                // instead of a null array.
                TableInfo[] tables = new TableInfo[0];
                try {
                    tables = database.metadata.getTables((String) null, (String) null);
                }
                catch (Exception e) {
                    // A warning is recorded only when a handler is set; otherwise the error is
                    // dropped and the loop goes on.
                    if (null != this.warningHandler) {
                        this.warningHandler.addWarning(0, this.statementContext, TextUtil.getMessage(e));
                    }
                }
                for (final TableInfo bsonTableObject : tables) {
                    final String collectionName = bsonTableObject.getName();
                    collections.add(collectionName);
                }
            }
            for (final String collection : collections) {
                // Starts empty so that a failed lookup adds no rows for this collection and the
                // next collection is still tried.
                ProcedureColumn[] parameters = new ProcedureColumn[0];
                try {
                    parameters = database.metadata.getProcedureColumns(null, null, collection);
                }
                catch (Exception e) {
                    if (null != this.warningHandler) {
                        this.warningHandler.addWarning(0, this.statementContext, TextUtil.getMessage(e));
                    }
                }
                for (final ProcedureColumn parameter : parameters) {
                    final MetadataRow row = this.buildParameterRow(database, parameter);
                    result.add(row);
                }
            }
        }
        return new ListCursor(this.tableDefinition, result, this.session);
    }
    
    private MetadataRow buildParameterRow(final DatabaseEntry database, final ProcedureColumn parameter) throws RowException {
        final MetadataRow row = RowFactory.create();
        row.put("SPECIFIC_CATALOG", "def");
        row.put("SPECIFIC_SCHEMA", database.name);
        row.put("SPECIFIC_NAME", parameter.getProcedureName());
        // Numeric values are stored as strings by concatenating them with an empty string.
        row.put("ORDINAL_POSITION", parameter.getOrdinalPosition() + "");
        // Mode values other than 1, 4 and 2 leave PARAMETER_MODE unset in the row.
        if (1 == parameter.getParameterMode()) {
            row.put("PARAMETER_MODE", "IN");
        }
        else if (4 == parameter.getParameterMode()) {
            row.put("PARAMETER_MODE", "OUT");
        }
        else if (2 == parameter.getParameterMode()) {
            row.put("PARAMETER_MODE", "INOUT");
        }
        row.put("PARAMETER_NAME", parameter.getName());
        row.put("DATA_TYPE", parameter.getTypeName());
        // 12 is java.sql.Types.VARCHAR
        if (parameter.getSqlType() == 12) {
            row.put("CHARACTER_MAXIMUM_LENGTH", parameter.getLength() + "");
            // The octet length assumes three bytes per character, so a length of 10 gives 30.
            row.put("CHARACTER_OCTET_LENGTH", parameter.getLength() * 3 + "");
            row.put("CHARACTER_SET_NAME", "utf8");
            row.put("COLLATION_NAME", "utf8");
        }
        else {
            // Parameters that are not VARCHAR get precision and scale instead of the character
            // columns.
            row.put("NUMERIC_PRECISION", parameter.getPrecision() + "");
            row.put("NUMERIC_SCALE", parameter.getScale() + "");
        }
        // The type descriptor is built from all four size fields, whichever branch above was
        // taken.
        row.put("DTD_IDENTIFIER", TypeNames.format(parameter.getSqlType(), parameter.getLength(), parameter.getPrecision(), parameter.getScale(), Boolean.valueOf(true)));
        row.put("ROUTINE_TYPE", "PROCEDURE");
        return row;
    }
}
