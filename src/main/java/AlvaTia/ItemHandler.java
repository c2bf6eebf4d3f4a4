package AlvaTia;

/* =====================================================================
   ========================== ItemHandler ==============================
   ===================================================================== */

interface ItemHandler {

  /* =========== Abstract Methods =========== */

  void validateItem(
    ConnectionContext2 connection, boolean containerFlag) throws DriverException;

}
