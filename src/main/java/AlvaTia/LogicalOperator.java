/*
 * Three constants: And, Or, and Unknown.
 */
package AlvaTia;

public enum LogicalOperator
{
	Unknown,
	And,
	Or
}
