package AlvaTia;

/**
 * Specifies how a boundary of a window frame is specified.
 */
public enum FrameBoundType
{
	UNBOUNDED_PRECEDING,
	UNBOUNDED_FOLLOWING,
	CURRENT_ROW,
	PRECEDING,
	FOLLOWING
}
