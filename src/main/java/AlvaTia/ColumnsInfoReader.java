/*
 * Builds a column-metadata result set. For each schema in the catalog it gathers table names: all
 * tables from the schema's source, or only the configured tableName. It then asks the source for
 * each table's columns and turns each column into a row of named string values. The rows become a
 * ListResultSet with the column layout given at construction. An exception while listing tables or
 * columns is logged and treated as an empty list, so one bad schema or table does not abort the
 * read.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

final class ColumnsInfoReader extends MetadataReader
{
  public ColumnsInfoReader(QueryContext parent, ColumnInfo2[] columns)
  {
    super(parent, columns);
  }

  @Override
  public AlterColumnRequest read()
    throws Exception
  {
    List rows = new ArrayList();
    List tables = new ArrayList();
    // tables is reused for each schema and cleared at the end of each pass, so names never leak
    // into the next schema.
    for (SchemaEntry schema_item : this.getCatalog().schemas) {
      // A null or empty tableName means every table the schema's source reports.
      if ((this.tableName == null) || (this.tableName.length() <= 0)) {
        TableInfo[] tableList = new TableInfo[0];
        try {
          tableList = schema_item.source.getTables(null, null, null);
        } catch (Exception e) {
          if (this.logger != null) this.logger.log(0, this.logCategory, StringUtils.getMessage(e));

        }

        for (TableInfo t : tableList)
          tables.add(t.getName());
      }
      else {
        tables.add(this.tableName);
      }
      for (String table : (List<String>) tables) {
        ColumnInfo2[] cols = new ColumnInfo2[0];
        try {
          cols = schema_item.source.getColumns(null, null, table);
        } catch (Exception e) {
          if (this.logger != null) this.logger.log(0, this.logCategory, StringUtils.getMessage(e));

        }

        // Ordinal positions restart at 1 for each table, in the order the source returns the
        // columns.
        int position = 1;
        for (ColumnInfo2 col : cols) {
          ValueMapper row = buildColumnRow(schema_item, col, position++);
          rows.add(row);
        }

      }

      tables.clear();
    }

    return new ListResultSet(this.context, rows, this.columns);
  }

  private ValueMapper buildColumnRow(SchemaEntry schema_item, ColumnInfo2 col, int position) throws DriverException
  {
    ValueMapper row = ProfileFactory.create();
    row.put("TABLE_CATALOG", "def");
    row.put("TABLE_SCHEMA", schema_item.name);
    row.put("TABLE_NAME", col.getTableName());
    row.put("COLUMN_NAME", col.getName());
    row.put("ORDINAL_POSITION", "" + position);

    if (col.isNullable())
      row.put("IS_NULLABLE", "YES");
    else {
      row.put("IS_NULLABLE", "NO");
    }

    int sourceType = col.getDataType();
    // newType is passed to getTypeName and then read as precision in slot 0 and scale in slot 1. A
    // -1 in either slot leaves that key out of the row.
    int[] newType = new int[2];

    row.put("DATA_TYPE", TypeMapper.getTypeName(sourceType, newType));

    int sourceLength = col.getLength();

    // Both character lengths take the source's raw length, so a length of 255 yields 255 for each
    // key.
    row.put("CHARACTER_MAXIMUM_LENGTH", "" + sourceLength);

    row.put("CHARACTER_OCTET_LENGTH", "" + sourceLength);

    if (newType[0] != -1) {
      row.put("NUMERIC_PRECISION", "" + newType[0]);
    }
    if (newType[1] != -1) {
      row.put("NUMERIC_SCALE", "" + newType[1]);
    }
    row.put("CHARACTER_SET_NAME", "utf8");
    row.put("COLLATION_NAME", "utf8_general_ci");

    // The column type text is built from the source type, its length and the precision and scale
    // just read.
    String columnType = TypeMapper.getColumnType(sourceType, sourceLength, newType[0], newType[1], Boolean.valueOf(false));
    row.put("COLUMN_TYPE", columnType);

    if (col.isPrimaryKey()) {
      row.put("COLUMN_KEY", "PRI");
    }
    else {
      row.put("COLUMN_KEY", "");
    }
    row.put("EXTRA", "");
    row.put("PRIVILEGES", "select,insert,update,references");

    row.put("COLUMN_COMMENT", "");

    return row;
  }
}
