package AlvaTia;

/**
 * A ProcedureFilter that asks for the functions instead of the procedures.
 */
public class FunctionFilter extends ProcedureFilter {
}
