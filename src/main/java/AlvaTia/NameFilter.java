package AlvaTia;

/**
 * A condition on a name taken from a WHERE clause: an exact name (col = 'x'), or a LIKE pattern; both null when
 * there is none.
 */
public class NameFilter {
    public String exactName;
    public String pattern;
}
