package AlvaTia;

import java.util.ArrayList;

/**
 * The values bound to a statement's parameters (@p1, @p2, ... for each ?), in order.
 */
public class ExecuteOptions extends ArrayList<NamedParam> {
}
