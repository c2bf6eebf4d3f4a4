/*
 * Parses JSON-like text into a tree of DocumentBuilder elements, one character at a time. The text
 * may use unquoted field names, single quotes, /.../ regular expression literals and
 * function-style values such as ObjectId(...). parseFrom drives the loop and feeds each character
 * to processState, a state machine that collects field names and raw value text in valueBuffer and
 * turns each finished value into an element through toElement. A nested '{' or '[' inside a value
 * is read by a fresh parser started at the same position; its finished root becomes the pending
 * value, and its end position moves this parser past the nested text. Callers run parse or
 * parseFrom, then read isDone and getRootDocument.
 */
package AlvaTia;

final class JsonParser {
	
	/**
	 * Function names recognized by toElement; a value written as Name(arg) with any other name is
	 * rejected.
	 */
	public static String objectIdTag = "ObjectId";
	public static String isoDateTag = "ISODate";
	public static String timestampTag = "Timestamp";
	public static String numberLongTag = "NumberLong";
	public static String numberIntTag = "NumberInt";
	public static String binDataTag = "BinData";
	
	/**
	 * Literal words compared against the trimmed value text: null gives a type 10 element, and
	 * true or false gives a boolean.
	 */
	public static String nullLiteral = "null";
	public static String undefinedLiteral = "UNDEFINED";
    public static String trueLiteral = "true";
    public static String falseLiteral = "false";
    
    static class JsonTokens {
		/**
		 * A token counts as quoted only if it has at least two characters and its first and last
		 * are the same quote, so "a' or a lone quote is not quoted.
		 */
		public static boolean isQuoted(String s) {
	        if (s != null && s.length() >= 2) {
				char c1 = s.charAt(0);
				char c2 = s.charAt(s.length() - 1);
				return (c1 == '\'' || c1 == '"') && c1 == c2;
			} else
				return false;
		}

		/**
		 * Strips one pair of matching outer quotes and leaves any other text as it is, e.g. 'abc'
		 * gives abc.
		 */
		public static String unquote(String s) {
	        if (isQuoted(s))
				return s.substring(1, s.length() - 1);
			else
				return s;
		}

		/**
		 * Splits Name(arg) into output[0] = the trimmed Name and output[1] = the trimmed text
		 * between the first '(' and the last ')'; for ObjectId("abc") that is ObjectId and abc.
		 * Returns false, leaving output untouched, when the check on the parenthesis positions
		 * fails.
		 */
		public static boolean splitFunctionCall(String s, String[] output) {
			if (s != null) {
				int i1 = s.indexOf("(");
				int i2 = s.lastIndexOf(")");
				if (1 < i1 && i1 < i2) {
					output[0] = s.substring(0, i1).trim();
					String arg = s.substring(i1 + 1, i2).trim();
					char c1 = arg.length() >= 2 ? arg.charAt(0) : 0;
					char c2 = arg.length() >= 2 ? arg.charAt(arg.length() - 1) : 0;
					if (c1 == c2 && (c1 == '\'' || c2 == '"'))
						arg = arg.substring(1, arg.length() - 1);
					output[1] = arg;
					return true;
				}
			}
	        return false;
		}
    }
    
    // State
    private static final int STATE_UNDEFINED = 0;
    /**
     * State codes for processState; reaching STATE_END stops the parseFrom loop, and isDone
     * reports it.
     */
    public static final int STATE_START = 101;
    public static final int STATE_FIELD_NAME_BEGIN = 201;
    public static final int STATE_FIELD_NAME = 202;
    public static final int STATE_COLON = 302;
    public static final int STATE_VALUE_BEGIN = 401;
    public static final int STATE_VALUE = 402;
    public static final int STATE_ARRAY_START = 501;
    public static final int STATE_ARRAY_ELEMENT = 502;
    private static final int STATE_END = 102;
    
	private int state;
	/**
	 * Quote character of the open string, or 0 outside quotes; commas and closing brackets inside
	 * quotes do not end a value.
	 */
	private char quoteChar;
	/**
	 * Depth of open parentheses within a value, so the comma in BinData(0, "abc") does not split
	 * the value.
	 */
	private int nestingDepth;
	private int slashState; // 0: none, 1: opening slash read, 2: inside regular expression
	private boolean escaped;
	
	/**
	 * Element built for the '{' or '[' that opened this parser; it stays null until that character
	 * is read.
	 */
	private DocumentBuilder rootDocument;
	/**
	 * After parseFrom it is one past the last character read, e.g. just past the closing brace
	 * that ended the parse.
	 */
	private int position; // current index at buffer
	private int nestingLimit;
	/**
	 * Raw text of the field name or value being collected; takeBuffer returns it and empties it.
	 */
	private StringBuffer valueBuffer;
	private String currentKey;
	private String input;
	/**
	 * Nested document or array element for the current value; when set, it is stored instead of
	 * the buffered text.
	 */
	private Object pendingValue;
	
	public JsonParser(int nestingLimit) {
		// Until parseFrom sets STATE_START, processState falls to its default branch and ignores
		// characters.
		this.state = STATE_UNDEFINED;
		this.quoteChar = 0;
		this.nestingDepth = 0;
		this.slashState = 0;
		this.escaped = false;
		this.rootDocument = null;
		this.position = 0;
		this.nestingLimit = nestingLimit;
		this.valueBuffer = new StringBuffer();
		this.currentKey = null;
		this.pendingValue = null;
    }
	
	public DocumentBuilder getRootDocument() {
		return this.rootDocument;
	}
	
	public int getPosition() {
		return this.position;
	}
		
	public void parse(String input) throws DriverException {
        parseFrom(input, 0);
    }
	
	/**
	 * Only state, input and position are set here; rootDocument, the buffer and the quote and
	 * nesting fields are not reset.
	 */
	public void parseFrom(String input, int position) throws DriverException {
        this.state = STATE_START;
        this.input = input;
        int length = input.length();
        this.position = position;
        
        // Stops at the end of the input or as soon as the top-level '}' or ']' is consumed,
        // leaving any later text unread. If the input runs out first, isDone stays false.
        while (this.position < length && this.state != STATE_END) {
			char c = input.charAt(this.position);
			feed(c);
			// Incremented after feed, so a nested parse that moves position back to its closing
			// bracket resumes here at the next character.
			this.position++;
		}
    }
    
    public boolean isDone() {
		return this.state == STATE_END;
	}
	
	protected void feed(char c) throws DriverException {
		processState(c);
	}
	
	private void processState(char c) throws DriverException {
        switch (this.state) {
            // Any character other than '{' or '[' before the opening bracket is skipped without
            // error.
            case STATE_START:
                if (isWhitespace(c)) {
                	// ignore
			    } else if (c == '{') {
			    	this.state = STATE_FIELD_NAME_BEGIN;
			    	startDocument();
                } else if (c == '[') {
                	this.state = STATE_ARRAY_START;
			    	startArray();
                } 
                break;
            case STATE_FIELD_NAME_BEGIN:
                if (isWhitespace(c)) {
                	break; // ignore
			    }
			    // A quoted name opens a string; the quote itself is not stored.
			    if (isQuote(c)) {
                	this.state = STATE_FIELD_NAME;
                	this.quoteChar = c; // begin string
                	takeBuffer(); // reset buffer
                	break;
                }
                // An immediate '}' closes a document with no further field, as in {}.
                if (c == '}') {
                	this.state = STATE_END;
                	break;
                }
				// Any other character begins an unquoted name and is appended by the
				// STATE_FIELD_NAME case below.
				this.state = STATE_FIELD_NAME;
               	this.quoteChar = 0; // no quote
               	takeBuffer(); // reset buffer
               	
               	// fall through: the character starts an unquoted field name
               	
            case STATE_FIELD_NAME: 
                // quoteChar is 0 for unquoted names, so only a quoted name can end at its matching
                // quote.
                if (isQuote(c) && c == quoteChar) {
                	this.currentKey = takeBuffer();
                	this.state = STATE_COLON;
                	this.quoteChar = 0;
                	break;
                }
                // Inside quotes a colon is part of the name; without quotes everything up to the
                // colon is the name, e.g. a b : gives a key that addField trims to "a b".
                if (!isColon(c) || this.quoteChar != 0) {
                	appendChar(c);
                	break;
                }
               	// The same colon is handled again by STATE_COLON below, which moves on to the
               	// value.
               	this.currentKey = takeBuffer();
               	this.state = STATE_COLON;
               	
               	// fall through: the colon ends an unquoted field name
               	
            case STATE_COLON:
                // After a quoted name only whitespace may come before the colon; for "a" x the x
                // fails.
                if (isWhitespace(c)) {
                	// ignore
			    } else if (isColon(c)) {
                	this.state = STATE_VALUE_BEGIN;
                } else {
                	// syntax error
                	fail("Expects a colon.");
			    }
                break;
            case STATE_VALUE_BEGIN:
                if (isWhitespace(c)) {
					break; // ignore
			    } 
		    	// A leading slash opens a regular expression literal, inside which commas and
		    	// braces do not end the value.
		    	if (c == '/') {
                   	this.slashState = 1; // first slash
               	}
               	this.state = STATE_VALUE;
               	takeBuffer(); // ignore leading whitespace
			    
				// fall through
				
            case STATE_VALUE:
               	// Normal value text: quotes and parentheses are tracked so that only a comma or
               	// '}' outside them ends the value.
               	if (this.slashState == 0) { // not in regular expression state
	            	boolean isArrayOrDoc[] = new boolean[1];
	            	Object nested = null;
	            	
	            	// Read before the quote toggle below, so the closing quote still counts as
	            	// quoted text and is appended.
	            	boolean isQuoteState = this.quoteChar != 0;
	            	if (!isQuoteState) {
	            		nested = parseNested(c, isArrayOrDoc);
	            	}
	            	// The nested parser has already consumed the whole {...} or [...], and
	            	// position now points at its closing bracket.
	            	if (isArrayOrDoc[0]) {
	            		// found a nested document or array within value. 
	            		pendingValue = nested;
	            	} else {
						if (isQuote(c)) {
	                	    if (this.quoteChar == 0) {
	                	    	this.quoteChar = c;
	                	    } else if (this.quoteChar == c) {
	                	    	this.quoteChar = 0;
	                	    }
	                	} else if (c == '(') {
	                		this.nestingDepth++;
	                	} else if (c == ')') {
	                		this.nestingDepth--;
	                	} 
	                	// The pending nested element wins over buffered text, such as whitespace
	                	// read after a nested document.
	                	if (c == ',' && this.nestingDepth == 0 && !isQuoteState) {
						    this.state = STATE_FIELD_NAME_BEGIN;
						    addField(currentKey, this.pendingValue == null ? takeBuffer() : this.pendingValue);
						    this.pendingValue = null;
	                	} else if (c == '}' && this.nestingDepth == 0 && !isQuoteState) {
	                		this.state = STATE_END;
	                		// The closing '}' of this document ends the parse after storing the
	                		// last field.
	                		addField(currentKey, this.pendingValue == null ? takeBuffer() : this.pendingValue);
						    this.pendingValue = null;
	                	} else {
	                		appendChar(c);
	                	}
	                } // document/array state
                } else {
                	// Regular expression text is appended as is, slashes included, so toElement
                	// can detect the /.../ form.
                	appendChar(c);
                	if (this.slashState == 2) { // inside regular expression
	                	// An unescaped slash closes the expression, and later characters are
	                	// handled as normal value text again; a backslash toggles escaping, so \/
	                	// stays inside and \\/ closes it.
	                	if (!this.escaped && c == '/') { // end of expression
	                		this.slashState = 0;
	                	} 
	                	if (c == '\\') {
	                		this.escaped = !this.escaped; // next char is escaped
	                	} else {
	                		this.escaped = false; // reset
	                	}
	                }
                	// The opening slash moves slashState from 1 to 2 only after it has been
                	// appended, so it is not taken for the closing slash.
                	if (this.slashState == 1) { // begin of expression
                		this.slashState = 2;
                	}
	            } // regular expression state
				break;				
            case STATE_ARRAY_START:
                if (isWhitespace(c)) {
                	break; // ignore
			    }
                // Only an array with no elements yet ends here, as in []; with a trailing comma,
                // as in [1,], the ']' falls through and ends an empty-text element.
                if (c == ']' && rootDocument.childCount() == 0) {
                	this.state = STATE_END;
                	break;
                }
		    	this.state = STATE_ARRAY_ELEMENT;
		    	takeBuffer(); // ignore leading whitespace
			    
				// fall through
				
			case STATE_ARRAY_ELEMENT:
            	// Same value rules as STATE_VALUE but without regular expression handling; an
            	// element ends at a ',' or ']' outside quotes and parentheses.
            	boolean isArrayOrDoc0[] = new boolean[1];
            	boolean isQuoteState0 = this.quoteChar != 0;
            	Object nested0 = isQuoteState0 ? null : parseNested(c, isArrayOrDoc0);
            	
            	if (isArrayOrDoc0[0]) {
            		// found a nested document or array within value. 
            		pendingValue = nested0;
            	} else {
                	if (isQuote(c)) {
                	    if (this.quoteChar == 0) {
                	    	this.quoteChar = c;
                	    } else if (this.quoteChar == c) {
                	    	this.quoteChar = 0;
                	    }
                	} else if (c == '(') {
                		this.nestingDepth++;
                	} else if (c == ')') {
                		this.nestingDepth--;
                	} 
                	if (c == ',' && this.nestingDepth == 0 && !isQuoteState0) {
					    this.state = STATE_ARRAY_START;
					    addValue(this.pendingValue == null ? takeBuffer() : this.pendingValue);
					    this.pendingValue = null;
                	} else if (c == ']'  && this.nestingDepth == 0 && !isQuoteState0) {
                		this.state = STATE_END;
                		addValue(this.pendingValue == null ? takeBuffer() : this.pendingValue);
					    this.pendingValue = null;
                	} else {
                		appendChar(c);
                	}
            	}
			    break;
            default:
                break;
        }
    } 
	
	// return document/array document if found
	protected Object parseNested(char c, boolean[] isArrayOrDoc) throws DriverException {
		// parse document or array
		if (c == '{' || c == '[') {
			takeBuffer(); // clear content (i.e white space)
			JsonParser parser = new JsonParser(this.nestingLimit);
			parser.parseFrom(this.input, this.position);
			this.position = parser.getPosition() - 1; // move next read position
			isArrayOrDoc[0] = true;
			DocumentBuilder element = parser.getRootDocument();
			if (c == '{') { // document
				element.type = 3;
			} else { // array
				element.type = 4;
			}
			return element;
		} else {
			isArrayOrDoc[0] = false;
			return null;
		}
	}
	
	private void fail(String message) throws DriverException {
		throw new SyntaxErrorException("Invalid JSON markup. " + message);
	}
	
	private void startDocument() throws DriverException {
		rootDocument = new DocumentBuilder();
		rootDocument.type = 3; // document
    }
    
    private void startArray() throws DriverException {
		rootDocument = new DocumentBuilder();
		rootDocument.type = 4; // array
    }
    
    private void addValue(Object value) throws DriverException {
		// Array elements are keyed by their index as text: "0", "1" and so on.
		String childKey = rootDocument.childCount() + "";
		DocumentBuilder element = toElement(childKey, value, this.nestingLimit);
		element.parent = rootDocument;
		rootDocument.addChild(element);
    }
    
    /**
     * Turns collected value text into an element by trying, in order: a nested element (renamed to
     * key), a quoted string, Name(arg), null, true or false, int, long, double, a /.../ regular
     * expression, and finally a plain string. For example, 42 gives type 16, 3000000000 overflows
     * int and gives type 18, 1.5 gives type 1, and abc stays a string.
     */
    private static DocumentBuilder toElement(String key, Object value, int nestingLimit) throws DriverException {
		// invoke to format mongo specific extended json
    	if (value instanceof DocumentBuilder) {
			DocumentBuilder element = (DocumentBuilder) value;
			element.name = key;
			return element;
		}
		DocumentBuilder element = new DocumentBuilder();
		element.name = key;
		// Values that are not nested elements must be Strings; whitespace around the buffered text
		// is dropped here.
		String s = ((String) value).trim();

		if (JsonTokens.isQuoted(s)) {
			element.type = 2; // string
			element.value = JsonTokens.unquote(s);
			return element;
		}
		String values[] = new String[2];
		if (JsonTokens.splitFunctionCall(s, values)) {
			String command = values[0];
			String arg = values[1];
			if (command.equals(objectIdTag)) {
				element.type = 7;
				element.value = arg;
			} else if (command.equals(isoDateTag)) {
				element.type = 9;
				// Date and timestamp text is converted by DateParser and stored as the text of its
				// result.
				element.value = DateParser.parseIsoDate(arg) + "";
			} else if (command.equals(timestampTag)) {
				element.type = 17;
				element.value = DateParser.parseTimestamp(arg) + "";
			} else if (command.equals(numberIntTag)) {
				element.type = 16;
				element.value = arg;
			} else if (command.equals(numberLongTag)) {
				element.type = 18;
				element.value = arg;
			} else if (command.equals(binDataTag)) {
				element.type = 5;
				// The argument is split on commas; the subtype must parse as an int or a
				// NumberFormatException is thrown, and the data loses its outer quotes, so
				// BinData(0, "abc") stores abc.
				String values1[] = arg.split(",");
				Integer.parseInt(values1[0]); // subtype must be numeric
				element.value = JsonTokens.unquote(values1[1].trim());
			} else {
				throw new SyntaxErrorException("The function is not defined." + "'" + command + "'");
			}
			return element;
		}
		if (s.equals(nullLiteral)) {
			element.type = 10;
			element.value = nullLiteral;
			return element;
		}
		if (s.equals(trueLiteral) || s.equals(falseLiteral)) {
			element.type = 8; // boolean
			element.value = s;
			return element;
		}
		// Each numeric attempt swallows its parse exception so the next, wider form is tried; the
		// flag keeps a later attempt from overwriting a successful earlier one.
		boolean parsed = false;
		try {
			if (!parsed) {
				Integer.parseInt(s);
				element.value = s;
				element.type = 16;		
				parsed = true;
			}	
		} catch (Exception e) {

		}
		try {
			if (!parsed) {
				Long.parseLong(s);
				element.value = s;
				element.type = 18;		
				parsed = true;
			}
		} catch (Exception e) {
			
		}
		try {
			if (!parsed) {
				Double.parseDouble(s);
				element.type = 1;
				element.value = s;
				parsed = true;
			}
		} catch (Exception e) {
			
		}
		if (!parsed) {
			// A value of at least two characters wrapped in slashes becomes a regular expression
			// without the slashes, e.g. /a+/ gives a+.
			if (s.length() >= 2 && 
				s.startsWith("/") && s.endsWith("/")) {
				element.type = 11; // regular expression
				element.value = s.substring(1, s.length() - 1);
			} else {
				element.type = 2; // string
				element.value = s;
			}
		}
		return element;
    }
    
    private void addField(String key, Object value) throws DriverException {
    	// A field whose trimmed key is empty, as in { : 1 }, is dropped rather than stored.
    	key = (key == null) ? "" : key.trim();
    	if(key.length() > 0) {
	    	DocumentBuilder element = toElement(key, value, this.nestingLimit);
	    	element.parent = rootDocument;
	    	rootDocument.addChild(element);
    	}
    }
    
    // utility methods
    
    private void appendChar(char c) {
		valueBuffer.append(c);
    }
    
    /**
     * Returns the collected text and empties the buffer; several states call it only to discard
     * whitespace or stale text.
     */
    private String takeBuffer() {
		String output = null;
		if (valueBuffer != null) {
			output = valueBuffer.toString();
		}
		valueBuffer.setLength(0); // reset
		return output;
    }
    
    private static boolean isColon(char c) {
		return c == ':';
    }
    
    /**
     * Only these five characters count as whitespace; other space characters become part of names
     * or values.
     */
    private static boolean isWhitespace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }
    
    private static boolean isSingleQuote(char c) {
		return c == '\'';
    }
    
    private static boolean isDoubleQuote(char c) {
		return c == '"';
    }
    
    private static boolean isQuote(char c) {
		return isSingleQuote(c) || isDoubleQuote(c);
    }
}
