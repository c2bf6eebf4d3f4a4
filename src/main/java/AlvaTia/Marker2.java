/*
 * Empty interface; implementing types share this type but gain no members.
 */
package AlvaTia;

interface Marker2 {
}
