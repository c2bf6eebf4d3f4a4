/*
 * Declares a named subtype of DataSource that adds no members of its own.
 */
package AlvaTia;

public interface ConnectionSource extends DataSource {}
