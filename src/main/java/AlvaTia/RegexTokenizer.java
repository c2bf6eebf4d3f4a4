package AlvaTia;

import java.util.regex.Matcher;

/**
 * A regular expression-backed tokenizer.
 */
class RegexTokenizer {

	private Matcher matcher = null;
	private int start = 0;
	private int end = 0;
	private int lastEnd = 0;
	private boolean matched = false;
	private String input = "";

	/**
	 * Constructor
	 * @param input input
	 * @param matcher regex matcher
	 */
	public RegexTokenizer(String input, Matcher matcher) {
		this.input = input;
		this.matcher = matcher;
		reset();
	}


	/**
	 * 
	 * @return true if input contains a match
	 */
	public boolean hasMatch() {
		return this.matched;
	}
	/**
	 * Finds the next match in the input. Call this method in a loop to find all
	 * matches.
	 * @return true if another match was found
	 */
	public boolean findNext() {
		boolean found = false;

		if (this.matcher != null) {
			found = this.matcher.find();

			if (found) {
				this.lastEnd = this.end;
				this.start = this.matcher.start();
				this.end = this.matcher.end();
			}
		}

		return found;
	}

	/**
	 * Returns a sequence of characters of a group matched by the pattern.
	 * @param index group index
	 * @return sequence of characters of a group matched
	 */
	public String group(int index) {
		return this.matcher.group(index);
	}

	/**
	 * Reset the {@link RegexTokenizer}.
	 */
	public void reset() {
		if (this.matcher != null) matcher.reset();
		
		this.start = 0;
		this.end = 0;
		this.lastEnd = 0;
		this.matched = findNext();
	}
}
