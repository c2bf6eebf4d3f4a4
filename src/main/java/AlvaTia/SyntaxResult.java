package AlvaTia;

/**
 * The answer of a NameSyntax to a SyntaxHandler.
 */
public class SyntaxResult {
    public static final SyntaxResult DEFAULT = new SyntaxResult();
}
