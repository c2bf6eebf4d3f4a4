/*
 * Marker interface extending BaseListener without adding any members of its own.
 */
package AlvaTia;

public interface ResultListener extends BaseListener {}
