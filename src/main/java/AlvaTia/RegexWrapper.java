/*
 * Compiles a java.util.regex Pattern from a bitmask of option bits, then offers whole-string
 * matching, a match wrapper, and a first-match replacement helper.
 */
package AlvaTia;

import java.util.regex.Pattern;

class RegexWrapper {
    private int flags = 0;
    private Pattern pattern = null;

    public RegexWrapper(String regex) {
        this(regex, 0);
    }

    public RegexWrapper(String regex, int options) {
        this.flags = 0;
        // Option bits: 1 = DOTALL, 2 = MULTILINE, 4 = CASE_INSENSITIVE
        if ((options & 1) == 1) {
            this.flags |= 32;
        } else if ((options & 2) == 2) {
            this.flags |= 8;
        }
        if ((options & 4) == 4) {
            this.flags |= 2;
        }
        this.pattern = Pattern.compile(regex, this.flags);
    }

    public boolean matches(String input) {
        // The whole input must match, not just a part of it.
        return this.pattern.matcher(input).matches();
    }

    public RegexMatch matcher(String input) {
        return new RegexMatch(input, this.pattern.matcher(input));
    }

    /**
     * Uses no options and returns the input unchanged when nothing matches.
     */
    public static String replaceFirst(String input, String regex, String replacement) {
        RegexWrapper regexWrapper = new RegexWrapper(regex, 0);
        RegexMatch match = regexWrapper.matcher(input);
        if (!match.find()) {
            return input;
        }
        return match.replace(replacement);
    }
}
