package AlvaTia;

/**
 * A function the user adds to the SQL the driver understands.
 */
public interface UserFunction {
    String getName();
}
