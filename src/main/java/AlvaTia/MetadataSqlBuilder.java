/*
 * Rewrites a fixed set of "SELECT * FROM ASYS_..." metadata queries into SQL over the sys_tables,
 * sys_tablecolumns, sys_procedures, sys_procedureparameters, sys_primarykeys and sys_foreignkeys
 * tables, and returns any other string unchanged. resolveTableName picks a branch by a
 * case-insensitive match on the whole query text and builds the SQL in a StringBuilder.
 * concatColumns and bracketColumns produce the SQL expressions that derive id and constraint-name
 * columns from name columns. Table and view queries are narrowed by type lists from the metadata
 * options, which are first passed back through resolveTableName.
 */
package AlvaTia;

/**
 * <p>Rewrites the ASYS_* metadata queries into queries over the sys_*
 * tables. Ids are built as bracket-quoted lists of the name columns,
 * constraint names as underscore-joined lists.</p>
 *
 */
class MetadataSqlBuilder extends MetadataQueryRewriter {
  public MetadataSqlBuilder(Connection2 connection) {
    super(connection);
  }

  @Override
  protected String resolveTableName(String tableName) {
    // An empty builder at the end means no branch matched.
    StringBuilder result = new StringBuilder();

    if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_TABLES", tableName)) {
      result.append("SELECT ");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName"}, "Id"));
      result.append(", TableName, CatalogName, SchemaName");
      result.append("  FROM sys_tables");

      // The configured table-type list goes through this same method; a string matching none of
      // the queries comes back as it was, and a null or empty result drops the WHERE clause, so
      // every table type is listed.
      tableName = resolveTableName(idCache.getMetadataOptions().getTableTypes());
      if (!StringUtils.isNullOrEmpty(tableName)) {
        result.append(" WHERE TableType IN (").append(tableName).append(")");
      }
    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_VIEWS", tableName)) {
      result.append("SELECT ");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName"}, "Id"));
      result.append(", TableName, CatalogName, SchemaName");
      result.append("  FROM sys_tables");

      // Same as the table case but with the view-type list, so ASYS_VIEWS differs from ASYS_TABLES
      // only in this filter.
      tableName = resolveTableName(idCache.getMetadataOptions().getViewTypes());
      if (!StringUtils.isNullOrEmpty(tableName)) {
        result.append(" WHERE TableType IN (").append(tableName).append(")");
      }
    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_TABLECOLUMNS", tableName) ||
      StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCOLUMNS", tableName)) {
      result.append("SELECT ");
      // A column's Id extends its table's bracket path with ColumnName, and ParentId is the
      // table's path, so ParentId equals the Id that the ASYS_TABLES branch gives the table.
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName", "ColumnName"}, "Id")).append(",");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName"}, "ParentId")).append(",");
      // A column that is both key and read-only is reported as not nullable (0) and as an identity
      // (1); any other column maps its boolean IsNullable to 1 or 0. Size and precision come back
      // NULL, and collation and character-set names come back as empty strings.
      result.append("ColumnName, Ordinal,\n").
        append("  CASE \n    WHEN (IsKey = 'True' AND IsReadOnly = 'True') THEN 0\n    ELSE (CASE WHEN IsNullable THEN 1 ELSE 0 END)\n  END AS IsNullable,\n").
        append("  _EF_DATA_TYPE_(DataType) as DataType,").append("(CASE WHEN IsGeneratedColumn THEN 1 ELSE 0 END) AS IsDbGenerated,"). append(" (CASE WHEN (IsKey = 'True' AND IsReadOnly = 'True') THEN 1 ELSE 0 END) as IsIdentity,\n").
        append("  NULL as [Default], ").
        append("NULL as MaxLength, ").
        append("NULL as DateTimePrecision,\n").
        append("  NULL as Precision, ").
        append("_EF_GET_SCALE_(DataType) AS Scale, ").
        append("'' as CollationCatalog, \n").
        append("  '' as CollationSchema, ").
        append("'' as CollationName, \n").
        append("  '' as CharacterSetCatalog, ").
        append("'' as CharacterSetSchema, \n  ").
        append("'' as CharacterSetName, ").
        append("0 as IsMultiSet\n").
        append("FROM sys_tablecolumns ");

    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDURES", tableName)) {
      result.append("SELECT ");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "ProcedureName"}, "Id")).append(",");
      result.append("ProcedureName, CatalogName, SchemaName");
      result.append(" FROM sys_procedures");
    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONS", tableName)) {
      result.append("SELECT ");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "ProcedureName"}, "Id")).append(",");
      // Catalog and schema are returned empty here, while the Id is still built from the catalog
      // and schema columns; the return type is fixed to 'string' with zero sizes.
      result.append("ProcedureName, '' as CatalogName, '' as SchemaName,\n");
      result.append("  'string' as ReturnTypeName, 0 as ReturnMaxLength, 0 as ReturnPrecision,\n");
      result.append("  0 as ReturnDateTimePrecision, 0 as ReturnScale, '' as ReturnCollationCatalog,\n");
      result.append("  '' as ReturnCollationSchema, '' as ReturnCollationName,\n");
      result.append("  '' as ReturnCharacterSetCatalog, '' as ReturnCharacterSetSchema,\n");
      result.append("  '' as ReturnCharacterSetName, 0 as ReturnIsMultiSet, false as IsAggregate, \n");
      result.append("  false as IsBuiltIn, false as IsNiladic\n");
      result.append("FROM sys_procedures WHERE ProcedureType = 'FUNCTION'");
    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDUREPARAMETERS", tableName) ||
      StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONPARAMETERS", tableName)) {
      result.append("SELECT ");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "ProcedureName", "ColumnName"}, "Id")).append(",");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "ProcedureName"}, "ParentId")).append(",");
      result.append(" ColumnName as ParameterName, Ordinal, \n  ").
        append("CASE Direction WHEN 1 THEN 'IN' ELSE 'INOUT' END AS Direction, ").
        append("_EF_DATA_TYPE_(DataType) as DataType,\n  ").
        append("NULL as MaxLength, ").
        append("NULL as DateTimePrecision,\n  ").
        append("NULL as Precision, ").
        append("_EF_GET_SCALE_(DataType) AS Scale, ").
        append("''as CollationCatalog, \n  ").
        append("'' as CollationSchema, ").
        append("'' as CollationName, \n").
        append("  '' as CharacterSetCatalog, ").
        append("'' as CharacterSetSchema, \n  ").
        append("'' as CharacterSetName, ").
        append("0 as IsMultiSet,\n  ").
        append("CASE Direction WHEN 1 THEN 'IN' ELSE 'INOUT' END AS Mode, ").
        append("NULL as [Default]\n").
        append("FROM sys_procedureparameters ");

      // Only the parameter queries are ordered, by the bracket-path Id.
      result.append(" ORDER BY Id");
    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTS", tableName)) {
      result.append("SELECT ");
      // Primary keys have no name column, so Id and ConstraintName are both built as
      // pk_<table>_<column>, giving one constraint per key column; foreign keys use ForeignKeyName
      // for both.
      result.append(concatColumns(new String[]{"'pk'", "TableName", "ColumnName"}, "Id")).append(",");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName"}, "TableName")).append(",");
      result.append(concatColumns(new String[]{"'pk'", "TableName", "ColumnName"}, "ConstraintName")).append(",");
      result.append("0 as IsDeferrable,");
      result.append("0 as IsInitiallyDeferred,");
      result.append("'PRIMARY KEY' AS ConstraintType");
      result.append(" FROM sys_primarykeys");
      // UNION merges primary-key rows and imported foreign-key rows, so both SELECTs must keep the
      // same column count and order.
      result.append(" UNION SELECT ");
      result.append("ForeignKeyName AS Id,");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName"}, "TableName")).append(",");
      result.append("ForeignKeyName AS ConstraintName,");
      result.append("0 as IsDeferrable,");
      result.append("0 as IsInitiallyDeferred,");
      result.append("'FOREIGN KEY' AS ConstraintType");
      result.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_CHECKCONSTRAINTS", tableName)) {
      result.append("SELECT '' as id, '' as Expression FROM sys_primarykeys WHERE 0 = 1"); // CHECK CONSTRAINTS NOT ON MongoDB
    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTCOLUMNS", tableName) ||
      StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS", tableName)) {
      result.append("SELECT ");
      // ConstraintId uses the same expression as Id in the ASYS_CONSTRAINTS branch, so constraint
      // columns line up with their constraints.
      result.append(concatColumns(new String[]{"'pk'", "TableName", "ColumnName"}, "ConstraintId")).append(",");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName", "ColumnName"}, "ColumnId"));
      result.append(" FROM sys_primarykeys");
      result.append(" UNION SELECT ");
      result.append("ForeignKeyName AS ConstraintId,");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName", "ColumnName"}, "ColumnId"));
      result.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", tableName)) {
      result.append("SELECT ");
      result.append("ForeignKeyName AS Id,");
      result.append("'' as UpdateRule, '' as DeleteRule");
      result.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYS", tableName)) {
      result.append("SELECT ");
      result.append("ForeignKeyName AS Id,");
      // Ordinal comes from _ROW_NUMBER_() rather than from a column of sys_foreignkeys.
      result.append("_ROW_NUMBER_() as Ordinal,");
      result.append("ForeignKeyName AS ConstraintId,");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName", "ColumnName"}, "FromColumnId")).append(",");
      result.append(bracketColumns(new String[]{"ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName"}, "ToColumnId"));
      result.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTS", tableName)) {
      // Each half of the UNION is parenthesised because each has its own join and filter; joining
      // sys_tables lets the view-type list limit constraints to tables of those types.
      result.append("(SELECT ");
      result.append(concatColumns(new String[]{"'pk'", "c.TableName", "c.ColumnName"}, "Id")).append(",");
      result.append(bracketColumns(new String[]{"c.CatalogName", "c.SchemaName", "c.TableName"}, "TableName")).append(",");
      result.append(concatColumns(new String[]{"'pk'", "c.TableName", "c.ColumnName"}, "ConstraintName")).append(",");
      result.append("0 as IsDeferrable,");
      result.append("0 as IsInitiallyDeferred,");
      result.append("'PRIMARY KEY' AS ConstraintType");
      result.append(" FROM sys_primarykeys c INNER JOIN sys_tables  t\n");
      result.append("   ON c.CatalogName = t.CatalogName AND c.SchemaName = t.SchemaName AND c.TableName = t.TableName");

      // The view-type list is resolved once and appended to both halves, so both filter the same
      // way, and both skip the filter when it is empty.
      tableName = resolveTableName(idCache.getMetadataOptions().getViewTypes());
      if (!StringUtils.isNullOrEmpty(tableName)) {
        result.append(" AND t.TableType IN (").append(tableName).append(")");
      }
      result.append(")");
      result.append(" UNION (SELECT ");
      result.append(" ForeignKeyName AS Id,");
      result.append(bracketColumns(new String[]{"c.CatalogName", "c.SchemaName", "c.TableName"}, "TableName")).append(",");
      result.append("ForeignKeyName AS ConstraintName,");
      result.append("0 as IsDeferrable,");
      result.append("0 as IsInitiallyDeferred,");
      result.append("'FOREIGN KEY' AS ConstraintType");
      result.append(" FROM sys_foreignkeys c INNER JOIN sys_tables  t\n");
      result.append("   ON c.CatalogName = t.CatalogName AND c.SchemaName = t.SchemaName AND c.TableName = t.TableName ");
      // In this half the type filter is added with AND after the WHERE; in the primary-key half it
      // extends the ON condition instead.
      result.append("WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
      if (!StringUtils.isNullOrEmpty(tableName)) {
        result.append(" AND t.TableType IN (").append(tableName).append(")");
      }
      result.append(")");
    } else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_VIEWFOREIGNKEYS", tableName)) {
      result.append("SELECT ");
      result.append("ForeignKeyName AS Id,");
      result.append("_ROW_NUMBER_() AS Ordinal,");
      result.append("ForeignKeyName AS ConstraintId,");
      result.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName", "ColumnName"}, "FromColumnId")).append(",");
      result.append(bracketColumns(new String[]{"ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName"}, "ToColumnId"));
      result.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
    }

    // No query matched, so the input is returned unchanged; for example, "SELECT * FROM Orders"
    // comes back as it arrived.
    if (result.length() == 0) {
      return tableName;
    }

    return result.toString();
  }

  /**
   * For {"'pk'","TableName","ColumnName"} with alias "Id" this gives REPLACE(CONCAT('pk', '_'
   * ,TableName, '_' ,ColumnName), '__', '') AS Id. Table Orders with column OrderId yields
   * pk_Orders_OrderId, while an empty TableName yields pk__OrderId, whose '__' is removed to give
   * pkOrderId.
   */
  private static String concatColumns(String[] columnNames, String alias) {
    StringBuilder result = new StringBuilder();

    result.append("REPLACE(CONCAT(");
    for (int i = 0; i < columnNames.length; i++) {
      if (i != 0) result.append(", '_' ,");
      result.append(columnNames[i]);
    }

    result.append("), '__', '')");
    // A null or empty alias returns the bare expression without AS.
    if (!StringUtils.isNullOrEmpty(alias)) {
      result.append(" AS ").append(alias);
    }
    return result.toString();
  }

  /**
   * For {"CatalogName","SchemaName","TableName"} with alias "Id" this gives
   * REPLACE(CONCAT('[',CatalogName, '][' ,SchemaName, '][' ,TableName,']'), '[]', '') AS Id.
   * Catalog C, schema S and table T yield [C][S][T], while an empty schema yields [C][][T], whose
   * '[]' is removed to leave [C][T].
   */
  private static String bracketColumns(String[] columnNames, String alias) {
    StringBuilder result = new StringBuilder();

    result.append("REPLACE(CONCAT('[',");
    for (int i = 0; i < columnNames.length; i++) {
      if (i != 0) result.append(", '][' ,");
      result.append(columnNames[i]);
    }

    result.append(",']'), '[]', '')");
    if (!StringUtils.isNullOrEmpty(alias)) {
      result.append(" AS ").append(alias);
    }
    return result.toString();
  }
}
