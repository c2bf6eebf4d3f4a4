/*
 * Adapts the shared database adapter for Kafka connections: it reports its own product name, makes
 * the feature set writable with an extra ALTER privilege once configuration has run, and rewrites
 * statements on the way to the base class. Alter statements that carry a row source become a
 * SELECT over the table's stored columns plus the new ones. Column alterations run with four
 * option bits cleared when access flag 1 is set. isKafkaUrl is static and needs no instance.
 */
package AlvaTia;

/* =====================================================================
   ========================= ApacheKafkaDialect ==============================
   ===================================================================== */

public class ApacheKafkaDialect extends BaseDatabaseAdapter {
  
  /* =========== Constructors =========== */

  public ApacheKafkaDialect(ConnectionSettings2 connection) {
    super(connection);
  }
  
  /* =========== Accessors =========== */
  
  @Override
  public String getProductName() {
    return "ApacheKafka";
  }

  /* =========== Instance Methods =========== */

  @Override
  protected void configure(boolean login) throws Exception {
    super.configure(login);
    // Runs after the base configuration so that the writable feature set built here is the one
    // left in place.
    addAlterPrivilege();
  }
  
  /* =========== Public Methods =========== */
  
  public static boolean isKafkaUrl(String lowerUrl) {
    // Null or empty input gives false; otherwise any URL containing "kafka" matches.
    return !StringUtils.isNullOrEmpty(lowerUrl) &&
      (StringUtils.contains(lowerUrl, "kafka") ||
       StringUtils.contains(lowerUrl, "cdata.jdbc.apachekafka.ApacheKafkaDriver"));
  }
  
  /* =========== Private Methods =========== */
  
  private void addAlterPrivilege() {
    // Features are reassigned from createFeatures() before being changed, and every flag below is
    // set on that new object.
    features = createFeatures();
    features.alterSupported = true;
    
    String[] privileges = features.privileges;
    // The array grows by one slot with "ALTER" appended, so three base privileges become four with
    // "ALTER" last.
    String[] newPrivileges = new String[privileges.length + 1];
    System.arraycopy(privileges, 0, newPrivileges, 0, privileges.length);
    newPrivileges[newPrivileges.length - 1] = "ALTER";
    
    features.privileges = newPrivileges;

    features.readOnly = false;
    features.addColumnSupported = true;
  }
  
  /* =========== Overriden Methods =========== */
  
  @Override
  public String rewriteQuery(PropertyNode node)
      throws Exception {
    
    // The expanded field list leaves out the Offset, Timestamp, and Partition columns
    if(node instanceof AlterStatement &&
       ((AlterStatement)node).getSource() instanceof RowSource) {      
      // The row source supplies the columns being added to the table.
      RowSource source = (RowSource)((AlterStatement)node).getSource();
      TableIdentifier tableId = node.getTableId();
      // A null column filter here is passed to getColumns for the table named by the statement.
      ColumnInfo2[] columns = getColumns(
        tableId.getCatalog(), tableId.getSchema(), tableId.getTable(), (String)null
      );
      
      SelectStatement tableSelect = new SelectStatement(null);
      tableSelect.setTable(tableId);
      ExpressionList fieldList = new ExpressionList<>();
      for(ColumnInfo2 column : columns) {
        // Names are compared ignoring case, so "offset" or "PARTITION" are skipped too.
        if(StringUtils.equalsIgnoreCase(column.getName(), "Offset")    || 
           StringUtils.equalsIgnoreCase(column.getName(), "Timestamp") ||
           StringUtils.equalsIgnoreCase(column.getName(), "Partition")) continue;
        fieldList.add(ColumnExpressions.of(column));
      }
      
      // Source columns go after the table's own columns, so the SELECT lists existing fields
      // first.
      for(ColumnExpression column : source.getColumns())
        fieldList.add(column);
      
      tableSelect.setColumns(fieldList);
      // The rebuilt SELECT goes through the base rewrite in place of the alter statement.
      return super.rewriteQuery(tableSelect);
    }
    
    return super.rewriteQuery(node);
  }
  
  @Override
  public ColumnAlterResult rewriteAlter(AlterColumnRequest dataType, TableIdentifier dataSize, 
      ConnectionSettings dropColumn)
    throws Exception 
  {
    // The flags below are cleared on the object returned by copy(), and that object is what
    // reaches the base class.
    dropColumn = dropColumn.copy();
    
    // With access flag 1 set, four option bits are cleared and a level-2 message is logged before
    // the base rewrite runs.
    if(dropColumn.hasAccessFlag(1)) {
      dropColumn.optionFlags &= ~8;
      dropColumn.optionFlags &= ~0x20;
      dropColumn.optionFlags &= ~4;
      dropColumn.optionFlags &= ~0x10;
      logMessage(
        2, Messages.ALTER_DISABLED.format(getLocale()),
        "The column data type/size/drop/name alteration are disabled.", 
        new Object[0]
      );
    }
    
    // Parameters are passed on in their declared order, despite their names.
    return super.rewriteAlter(dataType, dataSize, dropColumn);
  }
  
}
