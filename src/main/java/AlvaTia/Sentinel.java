/*
 * Declares no methods, so implementing it only tags a type.
 */
package AlvaTia;

public interface Sentinel
{
	
}
