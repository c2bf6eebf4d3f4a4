/*
 * Parses a USE statement and keeps the database name taken from the first row of the lexer.
 * Visiting does nothing, and cloning copies the name through copyFrom.
 */
package AlvaTia;

/* =====================================================================
   ======================== UseStatement ===============================
   ===================================================================== */

public class UseStatement extends PropertyNode {
  
  /* =========== Instance Fields =========== */
  private String useDatabase;
  
  /* =========== Constructors =========== */
  
  public UseStatement(ConnectionFacade lexer, ModelContext context)
    throws Exception 
  {
    super(context);
    // The lexer is set to "USE" before the first row is read.
    lexer.setUser("USE");
    useDatabase = lexer.getFirstRow().text;
    // A closed lexer or a missing name raises a syntax error carrying the lexer's column count.
    if(!lexer.isOpen() || useDatabase == null)
      throw lexer.getError(Messages.format("Syntax error near [{0}]", Integer.valueOf(lexer.getColumnCount())));
  }
  
  /**
   * Used only by clone, with a null context that copyFrom fills from the source.
   */
  private UseStatement(ModelContext context) {
    super(context);
  }
  
  /* =========== Public Methods =========== */

  @Override
  public void accept(Visitor visitor) throws Exception {
  }
  
  public String getDatabase() {
    return useDatabase;
  }
  
  /* =========== Overriden Methods =========== */

  @Override
  public Object clone() {
    UseStatement newObj = new UseStatement(null);
    newObj.copyFrom(this);
    return newObj;
  }

  @Override
  protected void copyFrom(PropertyNode o) {
    super.copyFrom(o);
    // The cast assumes the source is a UseStatement; any other node type throws
    // ClassCastException.
    this.useDatabase = ((UseStatement)o).useDatabase;
  }
  
}
