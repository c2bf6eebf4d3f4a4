/*
 * Holds a 256-entry int state table that copyFrom overwrites wholesale from another instance.
 */
package AlvaTia;

class Rc4State {
    public final int[] state = new int[256];

    public void copyFrom(Rc4State other) {
        System.arraycopy(other.state, 0, this.state, 0, 256);
    }
}
