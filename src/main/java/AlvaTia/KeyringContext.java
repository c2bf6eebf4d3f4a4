/*
 * Declares no members of its own beyond those of BaseContext.
 */
package AlvaTia;

public interface KeyringContext extends BaseContext {
}
