/*
 * Holds a table's name, its kind (CatalogQuery) and a mutable column list that callers fill
 * directly.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

final class ElementDef {
  public final String tableName;
  public final CatalogQuery type;
  public final List<ColumnStats> columns;

  public ElementDef(String tableName, CatalogQuery type) {
    this.tableName = tableName;
    this.type = type;
    this.columns = new ArrayList<ColumnStats>();
  }

  /**
   * Returns the first attribute whose name equals key exactly, case-sensitive, or null when none
   * does.
   */
  public ColumnStats findColumn(String key) {
    for (final ColumnStats a : this.columns) {
      if (key.equals(a.name)) {
        return a;
      }
    }
    return null;
  }

}
