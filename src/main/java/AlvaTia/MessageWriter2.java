/*
 * Adds fixed-shape record writes on top of BaseWriter's comments and blobs: keyed, indexed and
 * coded entries, text tuples, a sized record, a long record of seven strings, and named flag
 * arrays.
 */
package AlvaTia;

public interface MessageWriter2 extends BaseWriter {
	void writeNamed(String name, int index, String value);
	void writeKeyValue(String key, String value);
	void writeTriple(String first, String second, String third);
	void writeTripleAlt(String first, String second, String third);
	void writeSized(String first, String second, String third, String fourth, String fifth, long size);
	void writeLongRecord(String name, long value, String first, String second, String third, String fourth, String fifth, String sixth, String seventh);
	void writeCodeText(int code, String text);
	void writeCode(int code);
	void writeCodeRecord(int code, long value, int count, String text);
	void writeIndexOnly(int index);
	void writeFlags(String name, boolean[] flags);
}
