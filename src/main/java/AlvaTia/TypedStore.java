/*
 * Declares writer operations, beyond those of BaseWriter, that take integer ids and/or names with
 * string values, boolean flag arrays or byte blocks at an offset, plus two id-only operations to
 * remove or discard an item; implementations define all behavior.
 */
package AlvaTia;

public interface TypedStore extends BaseWriter {

        abstract void putString(int id, String value);

        abstract void putIntString(String name, int id, String value);

        abstract void putStringById(int id, String value);

        abstract void putNamed(String name, String value);

        abstract void putFlags(String name, boolean[] flags);

        abstract void putRecord(String first, String second, String third, String fourth, String fifth, boolean flag);

        abstract void putEntry(String name, int id, String value);

        abstract void putPair(int id, String first, String second);

        abstract void removeItem(int id);

        abstract void writeBlock(int id, long offset, int length, byte[] data);

        abstract void discardItem(int id);

        abstract void putLabel(int id, String label);
}
