/*
 * Reads text resources under "/resources/" as UTF-8 through one lazily created shared instance.
 * exists reports whether loading gives a non-null result.
 */
package AlvaTia;

/* =====================================================================
   ========================== ResourceLoader ===========================
   ===================================================================== */

class ResourceLoader {
  
  /* =========== Static Fields =========== */
  
  private static ResourceLoader instance = null;
  
  /* =========== Static Methods =========== */

  public static ResourceLoader getInstance() {
    // Created on first request and reused after.
    if(instance == null) instance = new ResourceLoader();
    return instance;
  }
  
  /* =========== Instance Methods =========== */

  public boolean exists(String name) {
    try {
      // A null result counts as absent, as does any exception from loading.
      return loadResource(name) != null;
    } catch(Exception e) {
      // A resource that cannot be read counts as missing
    }
    return false;
  }
  
  public String loadResource(String path) throws Exception {
    return StringUtils.readResource("/resources/" + path, "UTF-8");
  }
  
}
