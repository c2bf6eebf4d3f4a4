/*
 * A mutable pair of an execution mode, defaulting to None, and an enabled switch, defaulting to
 * false.
 */
package AlvaTia;

class ModeFlags {
    public ExecutionMode mode = ExecutionMode.None;
    public boolean enabled = false;
}
