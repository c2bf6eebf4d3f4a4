package AlvaTia;

/* =====================================================================
   ======================== DefaultStatement ===========================
   ===================================================================== */

public class DefaultStatement extends StatementBase {

  /* =========== Constructors =========== */

  public DefaultStatement() { }

}
