/*
 * Parses a FlattenArrays setting of comma-separated "name=position" items and answers, for a name,
 * which entry applies. Example: "tags=2,5" gives ("tags", 2) and ("*", 5), where a bare number
 * applies to any name.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

/* =====================================================================
   ========================= FlattenArraysProperty ===============================
   ===================================================================== */

final class FlattenArraysProperty {

  /* =========== Public Fields =========== */
  
  public final boolean     enabled;
  public final List<Fragment>  settings;

  /* =========== Constructor =========== */
  
  public FlattenArraysProperty(boolean enabled, String newAttrNull) throws Exception {
    this.enabled = enabled;
    this.settings = new ArrayList<>();
    try {
      String[] tmp = StringUtils.split(newAttrNull, ",");
      for(String item : tmp) {
        String[] tmp1 = StringUtils.split(item, "=");
        Fragment setting = new Fragment();
        if(tmp1.length > 1) {
          setting.value = tmp1[0];
          // A position that is not a number becomes 0.
          setting.position = StringUtils.toIntOrDefault(tmp1[1], 0);
        } else if(tmp1.length > 0) {
          setting.value = "*";
          setting.position = StringUtils.toIntOrDefault(tmp1[0], 0);
        }
        // An item that splits into nothing is still added, with Fragment's default fields.
        settings.add(setting);
      }      
    } catch(Exception e) {
      // Any parse failure is reported as an invalid FlattenArrays setting carrying the cause's
      // message.
      throw ErrorMessages.newError(
        "Invalid Property Setting for {0}, {1}", "FlattenArrays", StringUtils.errorMessage(e)
      );
    }
  }
  
  /* =========== Instance Methods =========== */
  
  public Fragment findSetting(String constName) {
    // The first match in list order wins, so a "*" entry placed before "tags" shadows it; null
    // means no entry applies.
    for(Fragment setting : settings) {
      if("*".equals(setting.value)) return setting;
      if(constName.equals(setting.value)) return setting;
    }
    return null;
  }
  
}
