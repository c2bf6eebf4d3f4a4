package AlvaTia;

/* =====================================================================
   =========================== EventHandler ============================
   ===================================================================== */

public interface EventHandler2 {

	/* =========== Abstract Methods =========== */

	void onEvent(String eventName, Object[] profileName);

}
