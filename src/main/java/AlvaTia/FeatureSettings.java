package AlvaTia;

import java.util.Hashtable;

/**
 * Values of the product's feature settings; an option with no value answers an empty string.
 */
public class FeatureSettings {
    public static final FeatureSettings DEFAULT = new FeatureSettings();

    private final Hashtable<FeatureOption, String> values = new Hashtable<FeatureOption, String>();

    public String get(FeatureOption option) {
        String value = this.values.get(option);
        return value == null ? "" : value;
    }
}
