package AlvaTia;

import java.util.HashMap;
import java.util.Map;

/**
 * Facts about the product, by name; a name with no value answers an empty string.
 */
public class ProductInfo {
    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put("Product", "Acme JDBC Driver for MongoDB 2026");
        VALUES.put("Version", "26.0.9770.0");
        VALUES.put("Build", "9770");
        VALUES.put("Datasource", "MongoDB");
    }

    public static String get(String key) {
        if ("NodeId".equals(key)) {
            try {
                return LicenseUtils.getNodeId(LicenseUtils.getHostName());
            } catch (Exception ex) {
                return "";
            }
        }
        String value = VALUES.get(key);
        return value == null ? "" : value;
    }
}
