/*
 * Immutable holder of a filter's name, optional alias and optional inclusion and exclusion
 * expression lists, with a clone that duplicates the lists.
 */
package AlvaTia;

/**
 * A named filter with an optional alias.
 */
public class FilterSpec implements Copyable{
  private final ExpressionList<Expression> exclusions;
  private final ExpressionList<Expression> inclusions;
  private final String name;
  private final String alias;

  public FilterSpec(String name, ExpressionList<Expression> inclusions) {
    // Leaves alias and exclusions null, so callers of those getters must handle null.
    this(name, null, inclusions, null);

  }

  public FilterSpec(String name, String alias, ExpressionList<Expression> inclusions, ExpressionList<Expression> exclusions) {
    this.name = name;
    this.alias = alias;
    this.inclusions = inclusions;
    this.exclusions = exclusions;
  }
  public ExpressionList<Expression> getExclusions() {
    return this.exclusions;
  }
  public ExpressionList<Expression> getInclusions() {
    return this.inclusions;
  }
  public String getAlias(){
    return this.alias;
  }
  public String getName(){
    return this.name;
  }



  @Override
  public Object clone() {
    // Name and alias strings are shared; each non-null list is cloned through its own clone, and a
    // null list stays null.
    return new FilterSpec(this.name, this.alias,
      this.inclusions == null? null : (ExpressionList)this.inclusions.clone(),
      this.exclusions == null? null : (ExpressionList)this.exclusions.clone());
  }
}
