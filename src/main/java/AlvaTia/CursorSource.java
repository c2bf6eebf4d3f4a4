/*
 * Declares a writer that also reports a sequence, a type and primary and final flags.
 */
package AlvaTia;

public interface CursorSource extends BaseWriter
{
    long getSequence();

    int getType();

    boolean isPrimary();

    boolean isFinal();
}
