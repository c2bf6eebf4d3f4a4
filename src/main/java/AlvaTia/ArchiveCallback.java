/*
 * Declares the callbacks an archive component raises as it works: one per entry, name, error,
 * progress percentage, data block, status change and warning.
 */
package AlvaTia;

/* =====================================================================
   =========================== ArchiveCallback ===============================
   ===================================================================== */

public interface ArchiveCallback extends ComponentListener {

  /* =========== Abstract Methods =========== */

  void onEntry(String entryPath, int typ, String opActionName);

  void onName(String name);

  void onError(int errorNum, String desc);

  void onPercent(int dir);

  void onData(int errorNum, long desc, int warnNum, byte[] dir);

  void onStatus(int status);

  void onWarning(int warnNum, String desc);

}
