/*
 * Adds write calls to BaseWriter: entries with name, value, type, format, label and enabled flag;
 * strings and labels at an index; key-value pairs; sized strings; flag arrays; ints; longs with a
 * length; named ints with text; and index-keyed string pairs. Implementations decide how each call
 * behaves.
 */
package AlvaTia;

public interface ResultWriter2 extends BaseWriter {
    void writeEntry(String name, String value, String type, String format, String label, boolean enabled);

    void writeStringAt(int index, String value);

    void writeKeyValue(String key, String value);

    void writeSized(int size, String value);

    void writeLabel(int index, String label);

    void writeFlags(String name, boolean[] flags);

    void writeIndex(int index);

    void writeInt(int value);

    void writeLong(int index, long value, int length);

    void writeNamedInt(String name, int value, String text);

    void writeTriple(int index, String first, String second);
}
