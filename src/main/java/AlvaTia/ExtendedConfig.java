/*
 * Adds no members; implementing it means implementing ConfigOptions.
 */
package AlvaTia;

public interface ExtendedConfig extends ConfigOptions{
}
