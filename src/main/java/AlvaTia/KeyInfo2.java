/*
 * Holds one key's name, id, fingerprint, comment and length as public fields.
 */
package AlvaTia;

public class KeyInfo2 {
    public String name;
    public String id;
    public String fingerprint;
    public String comment;
    public int length;
}
