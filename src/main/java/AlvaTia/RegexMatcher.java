package AlvaTia;

import java.util.regex.Pattern;

class RegexMatcher {

  // the Flags that are used
  private int flags    = 0;
  // the cached and precompiled pattern
  private Pattern pattern = null;
  
  
  public RegexMatcher(String pattern) {
    this(pattern, 0);
  }
  
  
  public RegexMatcher(String pattern, int options) {
    flags = 0;
    // Set Expression parameters
    if ((options & 1) == 1) {
      flags |= Pattern.DOTALL;
    } else if ((options & 2) == 2) {
      flags |= Pattern.MULTILINE;
    }
    // option 4 matches case-insensitively
    if ( (options & 4) == 4 ) {
      flags |= Pattern.CASE_INSENSITIVE;
    }
    // compile the pattern
    this.pattern = Pattern.compile(pattern, flags);
  }

  
  public RegexTokenizer match(String input) {
    return new RegexTokenizer(input, pattern.matcher(input));
  }
}
