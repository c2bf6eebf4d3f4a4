/*
 * Receives messages keyed by a mode, and counts given as a start time and a duration in
 * milliseconds.
 */
package AlvaTia;

/* =====================================================================
   ========================== StatusListener3 ==========================
   ===================================================================== */

public interface StatusListener3 {

  /* =========== Abstract Methods =========== */

  void onMessage(int mode, String key);

  void onCount(long startTime, int durationMs);

}
