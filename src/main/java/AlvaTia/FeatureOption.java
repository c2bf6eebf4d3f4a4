package AlvaTia;

/**
 * Names of the product's feature settings.
 */
public enum FeatureOption {
    PreferredCacheOptions
}
