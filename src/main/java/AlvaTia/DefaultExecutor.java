/*
 * Declares a TaskExecutor whose behaviour comes entirely from NoOpHandler, adding nothing.
 */
package AlvaTia;

public class DefaultExecutor extends NoOpHandler implements TaskExecutor {
}
