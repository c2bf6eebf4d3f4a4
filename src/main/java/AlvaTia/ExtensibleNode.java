/*
 * Declares an interface that extends ArchiveCallback without adding any members of its own.
 */
package AlvaTia;

public interface ExtensibleNode extends ArchiveCallback {
}
