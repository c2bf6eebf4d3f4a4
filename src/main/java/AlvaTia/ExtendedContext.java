/*
 * Declares no members of its own beyond those of BaseContext.
 */
package AlvaTia;

public interface ExtendedContext extends BaseContext {
}
