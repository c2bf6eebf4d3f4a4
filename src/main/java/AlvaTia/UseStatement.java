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
    lexer.setUser("USE");
    ParseHelper.readHints(this, lexer);
    useDatabase = lexer.currentToken().text;
    if(!lexer.isAtEnd() || useDatabase == null)
      throw lexer.error(MessageText.format("Syntax error near [{0}]", Integer.valueOf(lexer.getPosition())));
  }
  
  private UseStatement(ModelContext context) {
    super(context);
  }
  
  /* =========== Public Methods =========== */

  @Override
  public void validate(Visitor visitor) throws Exception {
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
    this.useDatabase = ((UseStatement)o).useDatabase;
  }
  
}
