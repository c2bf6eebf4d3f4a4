/*
 * Exposes an optional value together with whether it has been set.
 */
package AlvaTia;

interface ValueHolder {
    boolean isSet();
    Object getValue();
}
