/*
 * Holds a name, empty by default, and an active flag that starts out true.
 */
package AlvaTia;

class NamedFlag {

  String name = "";
  boolean active = true;

  NamedFlag() {
  }
}
