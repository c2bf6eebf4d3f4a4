/*
 * Supplies default name-parsing settings: backslash as both escape and literal character, three
 * encoding suffixes, two prefixes and a string of operator characters. Each getter builds a new
 * array or string on every call. getResult ignores its handler and returns SyntaxResult.DEFAULT.
 */
package AlvaTia;

/**
 * Defines the characters and prefixes used when parsing names.
 *
 */
public abstract class NameSyntax {

    /**
     * Shared instance of the Default subclass, which overrides nothing.
     */
    public static final NameSyntax DEFAULT = new Default();

    public char[] getEscapeChars() {
        return new char[] {
            '\\'
        };
    }

    public char[] getLiteralChars() {
        return new char[] {
            '\\'
        };
    }

    public String[] getEncodingSuffixes() {
        return new String[] {
            "_latin1", "_utf8", "N"
        };
    }

    public String[] getPrefixes() {
        return new String[] {
            "?", "@"
        };
    }

    public String getSpecialChars() {
        return "!<=>*,+-%/|&";
    }

    public SyntaxResult getResult(SyntaxHandler handler)
        throws Exception
    {
        return SyntaxResult.DEFAULT;
    }

    static final class Default
        extends NameSyntax
    {

        Default() {
        }
    }
}
