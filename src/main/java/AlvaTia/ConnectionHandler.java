/*
 * Marker interface extending BaseHandler without adding any members.
 */
package AlvaTia;

public interface ConnectionHandler extends BaseHandler{}
