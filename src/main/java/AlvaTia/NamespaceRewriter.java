/*
 * Rewrites the table namespaces referenced by columns and queries, keeping or clearing the
 * database and collection according to two flags. Command namespaces are resolved separately
 * through the data access's resolve and normalize calls. Every rewritten step then goes on to the
 * BaseRewriter implementation.
 */
package AlvaTia;

public class NamespaceRewriter extends BaseRewriter {

  protected BaseDialect dataAccess = null;
  private boolean rewriteDb = false;
  private boolean rewriteCollection = false;

  public NamespaceRewriter(BaseDialect dataAccess, boolean rewriteDb, boolean rewriteCollection) {
    this.dataAccess = dataAccess;
    this.rewriteDb = rewriteDb;
    this.rewriteCollection = rewriteCollection;
  }

  @Override
  protected Column rewriteOperation(Column column) throws Exception {
    if (column instanceof ExpressionColumn) {
      ExpressionColumn exp = (ExpressionColumn)column;
      // An expression column is rebuilt from its rewritten table alone.
      return new ExpressionColumn(this.rewriteNamespace(exp.getTable()));
    }
    if (column instanceof ColumnReference) {
      ColumnReference ref = (ColumnReference)column;
      // The alias is carried over only when present, choosing between the two ColumnReference
      // constructors.
      if (ref.hasAlias()) {
        return new ColumnReference(this.rewriteNamespace(ref.getTable()), ref.getColumnName(), ref.getAlias(), ref.getDataType());
      }
      return new ColumnReference(this.rewriteNamespace(ref.getTable()), ref.getColumnName(), ref.getDataType());
    }

    return super.rewriteOperation(column);
  }

  @Override
  protected TableIdentifier rewriteQuery(TableIdentifier table) throws Exception {
    return super.rewriteQuery(this.rewriteNamespace(table));
  }

  @Override
  protected CommandNamespace rewriteCommand(CommandNamespace cmd) throws Exception {
    // A command with no database is passed to the base rewriter unchanged.
    if (!StringUtils.isEmpty(cmd.database)) {
      int type = BaseDialect.modeOf(cmd.database);
      boolean ci = BaseDialect.isFlagged(type);
      if (BaseDialect.isSingleTarget(type)) {
        // In single-target mode, collection is passed in the field position and no collection is
        // given. Slot 2 of the result becomes the collection, and field is cleared.
        String[] target = this.resolveNamespace(cmd.database, cmd.collection, null, cmd.collection, ci);
        cmd.database = target[0];
        cmd.collection = target[2];
        cmd.field = "";
      }
      else {
        String[] target = this.resolveNamespace(cmd.database, cmd.collection, cmd.collection, cmd.field, ci);
        cmd.database = target[0];
        cmd.collection = target[1];
        cmd.field = target[2];
      }
    }
    return super.rewriteCommand(cmd);
  }

  protected String[] resolveNamespace(String alias, String database, String collection, String field, boolean caseInsensitive) throws Exception {
    // Each text part is read as an integer, and non-numeric text becomes -1 before being passed to
    // resolve and to normalize.
    int limit = StringUtils.parseInt(database, -1);
    int offset = StringUtils.parseInt(collection, -1);
    int level = StringUtils.parseInt(field, -1);
    return BaseDialect.normalize(this.dataAccess.resolve(alias, limit, offset, level, caseInsensitive), limit, offset, level);
  }

  private TableIdentifier rewriteNamespace(TableIdentifier namespace) {
    if (namespace != null) {
      String database = namespace.getDatabase();
      String collection = namespace.getCollection();
      // A false flag clears that part to null, while a true flag keeps it as it is. With rewriteDb
      // false, a namespace for database sales and collection orders becomes one with no database
      // and collection orders.
      if (!this.rewriteDb) {
        database = null;
      }
      if (!this.rewriteCollection) {
        collection = null;
      }

      // A new identifier is built only if a part actually changed, copying every other attribute.
      // Otherwise the same object is returned.
      if (!StringUtils.equalsNullSafe(database, namespace.getDatabase()) || 
        !StringUtils.equalsNullSafe(collection, namespace.getCollection())) {
        return TableIdentifier.of(database, collection, namespace.getKind())
          .withSchema(namespace.getSchema())
          .withAlias(namespace.getAlias())
          .withFilter(namespace.getFilter())
          .withSort(namespace.getSort())
          .withLimit(namespace.getLimit())
          .withOffset(namespace.getOffset())
          .withHints(namespace.getHints())
          .build();
      }
    }
    return namespace;
  }
}
