/*
 * Holds an element's name, its CatalogQuery and a mutable attribute list that callers fill
 * directly.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

final class ElementDef {
  public final String name;
  public final CatalogQuery context;
  public final List<ElementAttribute> attributes;

  public ElementDef(String name, CatalogQuery context) {
    this.name = name;
    this.context = context;
    this.attributes = new ArrayList<ElementAttribute>();
  }

  /**
   * Returns the first attribute whose name equals key exactly, case-sensitive, or null when none
   * does.
   */
  public ElementAttribute findAttribute(String key) {
    for (final ElementAttribute a : this.attributes) {
      if (key.equals(a.name)) {
        return a;
      }
    }
    return null;
  }

}
