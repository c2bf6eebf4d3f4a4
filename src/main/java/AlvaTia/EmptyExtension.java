/*
 * Extension subtype with no members of its own; it inherits everything.
 */
package AlvaTia;

class EmptyExtension extends Extension {

}
