/*
 * Extends ExtensionPoint and declares no members of its own.
 */
package AlvaTia;

public interface DriverExtension extends ExtensionPoint
{
}
