/*
 * Declares no members beyond those inherited from SettingsSource.
 */
package AlvaTia;

interface SettingsProvider extends SettingsSource {

}
