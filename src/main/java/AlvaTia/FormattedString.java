/*
 * Parses a template string one character at a time with a state machine, splitting it into literal
 * text and ItemFormatter objects for each bracketed section such as [item.attr | func(arg,
 * "lit")]. Backslash escapes work in plain text and inside quoted arguments, and nested brackets
 * and parentheses are tracked by depth counters so only the outermost closing character ends a
 * section. Item names, attributes and arguments are themselves parsed as nested FormattedString
 * objects. finish checks that parsing ended outside any section and closes the parser; evaluate
 * then joins the literal parts with each formatter's output for a given ConnectionContext2.
 */
package AlvaTia;

import java.util.Vector;

public class FormattedString
{
    // parser states
    private static final int PLAIN_TEXT = 1;
    /**
     * Entered by a backslash in plain text; the next character is consumed and the parser returns
     * to previousState.
     */
    private static final int ESCAPED_CHAR = 2;
    /**
     * Inside a bracket after the first top-level '.', collecting the attribute text.
     */
    private static final int ITEM_ATTRIBUTE = 3;
    /**
     * Just after a closing quote; only ',' or ')' may follow, and non-blank text in between is
     * rejected.
     */
    private static final int AFTER_STRING_LITERAL = 4;
    /**
     * Inside a function's parentheses, collecting comma-separated arguments.
     */
    private static final int PARAMETER = 5;
    private static final int SINGLE_QUOTED_STRING_LITERAL = 6;
    /**
     * After a '|' or after a call's closing ')', collecting the next function name until '|', '('
     * or ']'.
     */
    private static final int FORMAT_FUNCTION = 7;
    /**
     * Just after an opening '[', collecting the item name.
     */
    private static final int ITEM_FORMATTER = 8;
    private static final int STRING_LITERAL = 9;
    private static final int ESCAPED_STRING_CHAR = 10;

    /**
     * Ordered mix of String literal runs and ItemFormatter objects; evaluate walks them in this
     * order.
     */
    private Vector parts;
    /**
     * Set at the first '[' seen in plain text and never reset.
     */
    private boolean formatted;
    /**
     * Every fragment given to parse is appended here, for error messages and toString.
     */
    private String source = "";
    /**
     * Filled by finish only when no formatter was found; evaluate returns it for plain strings.
     */
    private String plainText = "";
    private Element2 context;
    private int state = PLAIN_TEXT;
    /**
     * State restored after an escaped character is consumed.
     */
    private int previousState = PLAIN_TEXT;
    /**
     * Text of the token being built; cleared at each token boundary and set to null by finish.
     */
    private StringBuffer buffer = null;
    /**
     * Count of open '[' inside a formatter, so an inner ']' is kept as text instead of closing the
     * formatter.
     */
    private int bracketDepth = 0;
    /**
     * Count of open '(' inside an argument, so inner ',' ')' and quotes are kept as text.
     */
    private int parenDepth = 0;

    // the current item formatter being parsed
    private ItemFormatter currentFormatter = null;
    /**
     * Name captured at '('; it is "FUNC" when the parenthesis follows the item name directly.
     */
    private String functionName = "";
    /**
     * Arguments of the function being parsed; replaced with a new Vector once a call is stored, so
     * each FunctionCall2 keeps its own list.
     */
    private Vector params = new Vector();

    public FormattedString(String sourceString, Element2 context)
        throws FormatException
    {
        // Delegates with skipFinish false, so the whole string is parsed and checked at once.
        this(sourceString, context, false);
    }

    public FormattedString(String sourceString,
                           Element2 context,
                           boolean skipFinish
        )
        throws FormatException
    {
        parts = new Vector();
        formatted = false;
        this.context = context;
        plainText = "";

        // build the string, replacing escaped sequences
        buffer = new StringBuffer(sourceString.length() + 32);

        // With skipFinish true the parser stays open and more fragments can be passed to parse.
        parse(sourceString);

        if (!skipFinish)
        {
            finish();
        }

    } // ctor

    // parse a new fragment of the overall formatted string
    public void parse(String sourceString)
        throws FormatException
    {
        // Recorded before the empty check, so an empty fragment changes nothing else.
        source += sourceString;

        if (sourceString.length() == 0)
        {
            return;
        }

        // Each case either consumes the character with continue or breaks to the bottom of the
        // loop, where the character is added to the buffer.
        for (int ndx = 0; ndx < sourceString.length(); ndx++)
        {
            char curChar = sourceString.charAt(ndx);

            switch (curChar)
            {
                // switch to newline char
                case 'n':
                {
                    // n, t and r become control characters only right after a backslash in plain
                    // text; elsewhere they are ordinary letters appended at the loop bottom, so
                    // "a\nb" yields a, newline, b.
                    if (state == ESCAPED_CHAR)
                    {
                        // restore state and add newline char
                        buffer.append('\n');
                        state = previousState;
                        continue;
                    }
                } // 'n':
                break;

                // switch to tab char
                case 't':
                {
                    if (state == ESCAPED_CHAR)
                    {
                        // restore state and add tab char
                        buffer.append('\t');
                        state = previousState;
                        continue;
                    }
                } // 't':
                break;

                // switch to carriage return char
                case 'r':
                {
                    if (state == ESCAPED_CHAR)
                    {
                        // restore state and add carriage return char
                        buffer.append('\r');
                        state = previousState;
                        continue;
                    }
                } // 'r':


                break;

                // escape sequence
                case '\\':
                {
                    // A backslash in plain text starts an escape, inside a quoted argument starts
                    // a string escape, and after another backslash emits one backslash; in any
                    // other state it is kept as a plain character.
                    if (state == PLAIN_TEXT)
                    {
                        previousState = state;
                        state = ESCAPED_CHAR;
                        continue;
                    }
                    else if (state == SINGLE_QUOTED_STRING_LITERAL || state == STRING_LITERAL)
                    {
                        previousState = state;
                        state = ESCAPED_STRING_CHAR;
                        continue;
                    }
                    else if (state == ESCAPED_CHAR)
                    {
                        // just add escape char
                        state = previousState;
                        buffer.append('\\');
                        continue;
                    }
                }
                break;

                case '[':
                {

                    // Text gathered so far is stored as a literal part before the formatter
                    // starts; an empty run is not stored.
                    if (state == PLAIN_TEXT)
                    {
                        formatted = true;
                        // finish building plain text, and start building formatter requests
                        if (buffer.length() > 0)
                        {
                            parts.addElement(buffer.toString());
                        }

                        // start a new item formatter
                        currentFormatter = new ItemFormatter();
                        buffer.setLength(0);
                        state = ITEM_FORMATTER;
                        continue;
                    }
                    else if (state == ITEM_ATTRIBUTE || state == ITEM_FORMATTER)
                    {
                        // check for bracketed attribute reference []
                        buffer.append('[');
                        // A nested bracket inside a formatter is kept as text and counted, so
                        // "[x[y]]" keeps "x[y]" as its attribute text.
                        bracketDepth++;
                        continue;
                    }
                    else if (state == FORMAT_FUNCTION)
                    {

                        // An opening bracket after '|' is rejected because a function name is
                        // expected there.
                        throw new FormatException("rsb:format",
                                                  "Malformed formatter, formatter name must be specified. Evaluating " + source, context);
                    }
                    else if (state == ESCAPED_CHAR && previousState == PLAIN_TEXT)
                    {
                        // add a escaped [
                        buffer.append('[');
                        // An escaped bracket stays literal text, so "\[x]" yields the text "[x]"
                        // and starts no formatter.
                        state = previousState;
                        continue;
                    }

                } // '['
                break;

                case ']':
                {
                    // A closing bracket after '|' stores any pending function name as a call with
                    // the current arguments, then adds the formatter to the parts.
                    if (state == FORMAT_FUNCTION)
                    {
                        String functionItem = buffer.toString().trim();

                        // store the current function
                        if (functionItem.length() > 0)
                        {
                            currentFormatter.formatters.addElement(new FunctionCall2(functionItem, params, sourceString, context));
                        }

                        parts.addElement(currentFormatter);
                        currentFormatter = new ItemFormatter();
                        params = new Vector();

                        buffer.setLength(0);
                        state = PLAIN_TEXT;
                        continue;
                    }
                    else if (state == ITEM_FORMATTER || state == ITEM_ATTRIBUTE)
                    {
                        // end of item formatter
                        if (bracketDepth > 0)
                        {
                            // Closes a nested bracket only; the outer formatter continues.
                            bracketDepth--;
                            // we have a bracketed attribute reference []
                            buffer.append(']');
                            continue;
                        }
                        else
                        {
                            // "[]" is rejected since there is no attribute name.
                            if (buffer.length() == 0)
                            {
                                throw new FormatException("rsb:format",
                                                          "Invalid formatter, attribute name must be specified.",
                                                          context);
                            }

                            // finish the current item formatter
                            currentFormatter.prefix = new FormattedString(buffer.toString().trim(), context, false);
                            // A section with no '|' or call gets a FunctionCall2 built only from
                            // the context and source text. The attribute text is parsed again, so
                            // "[x[y]]" gives a prefix "x[y]" that itself holds a formatter for y.
                            currentFormatter.formatters.addElement(new FunctionCall2(context, sourceString));
                            parts.addElement(currentFormatter);
                            currentFormatter = new ItemFormatter();
                            buffer.setLength(0);
                            state = PLAIN_TEXT;
                            continue;
                        }
                    }
                    else if (state == ESCAPED_CHAR && previousState == PLAIN_TEXT)
                    {
                        // just add escape char
                        buffer.append(']');
                        state = previousState;
                        continue;
                    }

                } // case ']':
                break;

                case '.':
                {
                    // Only the first '.' at top bracket depth splits the item name from the
                    // attribute; later dots occur in ITEM_ATTRIBUTE and stay in the text, so
                    // "[a.b.c]" gives item "a" and attribute "b.c".
                    if (state == ITEM_FORMATTER && bracketDepth == 0)
                    {
                        // end of the container
                        if (buffer.length() == 0)
                        {
                            throw new FormatException("rsb:format",
                                                      "Invalid formatter, the item name is empty.",
                                                      context);
                        }

                        if (currentFormatter.formatItem != null)
                        {
                            throw new FormatException("rsb:format", "Invalid formatter", context);
                        }

                        // finished building container
                        currentFormatter.formatItem = new FormattedString(buffer.toString().trim(), context, false);
                        buffer.setLength(0);

                        state = ITEM_ATTRIBUTE;
                        continue;
                    }
                } // case '.':
                break;

                case '|':
                {
                    // end of attribute carry the formatter over
                    if (state == ITEM_ATTRIBUTE || state == ITEM_FORMATTER)
                    {
                        // A '|' inside nested brackets is ordinary text; at top depth it ends the
                        // attribute and switches to collecting function names.
                        if (bracketDepth == 0)
                        {
                            if (buffer.length() == 0)
                            {
                                throw new FormatException("rsb:format",
                                                          "Invalid formatter, attribute name must be specified.",
                                                          context);
                            }

                            String attribName = buffer.toString().trim();
                            currentFormatter.prefix = new FormattedString(attribName, context, false);
                            buffer.setLength(0);
                            state = FORMAT_FUNCTION;
                            continue;
                        }
                        // else just carry on
                    }

                    // end of function but carry over
                    if (state == FORMAT_FUNCTION)
                    {
                        // A further '|' stores the pending name as a call with no parentheses; a
                        // blank name, as after "f(x) |", is skipped, so "[x | f(1) | g]" yields
                        // the calls f and g.
                        String functionItem = buffer.toString().trim();

                        // store the current function
                        if (functionItem.length() > 0)
                        {
                            currentFormatter.formatters.addElement(new FunctionCall2(functionItem, params, sourceString, context));
                        }

                        params = new Vector();
                        buffer.setLength(0);
                        state = FORMAT_FUNCTION;
                        continue;
                    }

                } // case '|':
                break;

                case '(':
                {
                    // The text before '(' becomes the function name; the buffer then collects the
                    // first argument.
                    if (state == FORMAT_FUNCTION)
                    {
                        functionName = buffer.toString().trim();
                        buffer.setLength(0);
                        state = PARAMETER;
                        continue;
                    }
                    else if (state == ITEM_FORMATTER
                        || state == ITEM_ATTRIBUTE)
                    {
                        // check for bracketed references
                        if (bracketDepth != 0)
                        {
                            // just carry on
                            break;
                        }

                        // we have a formatter
                        if (buffer.length() == 0)
                        {
                            throw new FormatException("rsb:format",
                                                      "Invalid formatter, class and function name must be specified.",
                                                      context);
                        }

                        String attribName = buffer.toString().trim();
                        // formatter call
                        currentFormatter.formatType = 1;
                        currentFormatter.prefix = new FormattedString(attribName, context, false);
                        buffer.setLength(0);
                        functionName = "FUNC";
                        state = PARAMETER;
                        continue;
                    }
                    else if (state == PARAMETER)
                    {
                        // A nested parenthesis inside an argument is kept as text and counted.
                        buffer.append('(');
                        parenDepth++;
                        continue;
                    }
                } // case '(':
                break;

                case ')':
                {
                    if (state == PARAMETER)
                    {
                        // At depth 0 this ')' ends the call: remaining non-blank text becomes the
                        // last argument, so "f(a, b)" gives "a" and "b" and "f()" gives none.
                        if (parenDepth == 0)
                        {
                            // we got a function parameter
                            String param = buffer.toString().trim();
                            if (param.trim().length() > 0)
                            {
                                params.addElement(new FormattedString(param, context, false));
                            }

                            // finished compiling this function call
                            currentFormatter.formatters.addElement(new FunctionCall2(functionName, params, sourceString, context));
                            functionName = "";
                            params = new Vector();

                            // reset the buffer
                            buffer.setLength(0);
                            state = FORMAT_FUNCTION;
                            continue;
                        }
                        else
                        {
                            parenDepth--;
                            buffer.append(')');
                            continue;
                        }
                    }
                    else if (state == AFTER_STRING_LITERAL)
                    {
                        // this is how a function is terminated directly after the string literal
                        // finished compiling this function call
                        currentFormatter.formatters.addElement(new FunctionCall2(functionName, params, sourceString, context));
                        functionName = "";
                        params = new Vector();

                        // The quoted argument was already stored at its closing quote; anything
                        // but whitespace between that quote and ')', as in f("x" y), is rejected.
                        String leftOver = buffer.toString().trim();
                        if (leftOver.length() > 0)
                        {
                            throw new FormatException("rsb:format",
                                                      "Parameter to an evaluator if quoted, should not have any other characters following it. Evaluating " +
                                                      source,
                                                      context);
                        }
                        // reset the buffer
                        buffer.setLength(0);
                        state = FORMAT_FUNCTION;
                        continue;
                    }
                } // case ')':
                break;

                case '"':
                {
                    if (state == PARAMETER)
                    {
                        // At depth 0 the buffer is cleared, so whitespace before the opening quote
                        // is dropped; inside nested parentheses the quote is kept as text.
                        if (parenDepth == 0)
                        {
                            // start a string literal
                            buffer.setLength(0);
                            state = STRING_LITERAL;
                            continue;
                        }
                        else
                        {
                            buffer.append('"');
                            continue;
                        }
                    }
                    else if (state == ESCAPED_STRING_CHAR)
                    {
                        // just add escape char
                        buffer.append('"');
                        // An escaped quote becomes part of the literal without its backslash.
                        state = previousState;
                        continue;
                    }
                    else if (state == STRING_LITERAL)
                    {
                        // finish string literal
                        params.addElement(new FormattedString(buffer.toString(), context, false));
                        // The literal stored just above keeps its inner spacing and is parsed as
                        // its own FormattedString, so brackets inside quotes can form formatters.
                        buffer.setLength(0);
                        state = AFTER_STRING_LITERAL;
                        continue;
                    }

                } // case '"':
                break;

                case '\'':
                {
                    if (state == PARAMETER)
                    {
                        // Single quotes follow the same rules as double quotes, and a double quote
                        // inside a single-quoted literal is plain text, and the other way round.
                        if (parenDepth == 0)
                        {
                            // start a string literal
                            buffer.setLength(0);
                            state = SINGLE_QUOTED_STRING_LITERAL;
                            continue;
                        }
                        else
                        {
                            buffer.append('\'');
                            continue;
                        }
                    }
                    else if (state == ESCAPED_STRING_CHAR)
                    {
                        // just add escape char
                        buffer.append('\'');
                        state = previousState;
                        continue;
                    }
                    else if (state == SINGLE_QUOTED_STRING_LITERAL)
                    {
                        // finish string literal
                        params.addElement(new FormattedString(buffer.toString(), context, false));
                        buffer.setLength(0);
                        state = AFTER_STRING_LITERAL;
                        continue;
                    }

                } // "'":
                break;

                case ',':
                {
                    if (state == PARAMETER)
                    {
                        // Stores the trimmed text even when blank, unlike ')', which drops a blank
                        // last argument: "f(a,,b)" gives "a", "", "b" while "f(a,)" gives only
                        // "a".
                        if (parenDepth == 0)
                        {
                            // next parameter
                            params.addElement(new FormattedString(buffer.toString().trim(), context, false));
                            buffer.setLength(0);
                            state = PARAMETER;
                            continue;
                        }
                        else
                        {
                            buffer.append(',');
                            continue;
                        }
                    }
                    else if (state == AFTER_STRING_LITERAL)
                    {
                        // just quit processing params
                        String leftOver = buffer.toString().trim();
                        // The same trailing-text check as for ')', then the parser returns to
                        // collecting the next argument.
                        if (leftOver.length() > 0)
                        {
                            throw new FormatException("rsb:format",
                                                      "Parameter to an evaluator if quoted, should not have any other characters following it. Evaluating " +
                                                      source,
                                                      context);
                        }
                        // reset the buffer
                        buffer.setLength(0);
                        state = PARAMETER;
                        continue;
                    }
                } // case ',':
                break;

                default:
                {
                }
                break;
            } // switch (curChar)

            // Characters no case consumed are added here. After an escape the backslash is put
            // back, so "\x" in plain text stays "\x", and escapes inside quotes survive for the
            // nested parse of the literal to read.
            if (state == ESCAPED_CHAR || state == ESCAPED_STRING_CHAR)
            {
                buffer.append("\\" + curChar);
                state = previousState;
            }
            else
            {
                buffer.append(curChar);
            }
        }
    } // parse()

    // evaluate the string
    public String evaluate(ConnectionContext2 context)
        throws DriverException
    {
        // Strings without formatters can be evaluated with a null context; any formatter needs
        // one.
        String result = "";
        if (context == null && formatted)
        {
            throw new FormatException("rsb:format", "Strings with formatters can only be evaluated at runtime.", this.context);
        }

        if (!formatted)
        {
            return plainText;
        }

        for (int ndx = 0; ndx < parts.size(); ndx++)
        {
            Object part = parts.elementAt(ndx);
            if (part instanceof String)
            {
                result = result + part;
            }
            else
            {
                ItemFormatter formatter = (ItemFormatter)part;
                String partVal = formatter.format(context, this.context);
                // A string made of exactly one formatter returns that formatter's value as is,
                // even null; with other parts a null value is skipped, so "a[x]" with x null gives
                // "a".
                if (parts.size() == 1) // a single formatter is returned directly
                {
                    result = partVal;
                }
                else if (partVal != null) // null values are skipped
                {
                    result += partVal;
                }
            }
        }

        return result;

    } // evaluate()

    private void finish()
        throws FormatException
    {
        // Parsing must end in plain text or right after a dangling backslash, so an unclosed
        // "[abc" or "f(x" throws here.
        if (state != PLAIN_TEXT && state != ESCAPED_CHAR)
        {
            throw new FormatException("rsb:format", "Malformed formatter. Evaluating " + source, context);
        }

        // A trailing backslash is kept as a literal backslash.
        if (state == ESCAPED_CHAR)
        {
            // just add escape char
            buffer.append('\\');
        }

        if (!formatted)
        {
            // Only a string with no formatters gets plainText set.
            plainText = buffer.toString();
        }

        // add any leftover text to the parts array
        if (buffer.length() > 0)
        {
            // Remaining text becomes the final literal part.
            parts.addElement(buffer.toString());
        }

        // Buffer is released, so parse must not be called again after finish.
        buffer = null;
    } // finish();

    // tells whether the string contains formatters
    public boolean isFormatted()
    {
        // True once any formatter has been opened.
        return formatted;
    }

    @Override
    public String toString()
    {
        // Returns the raw source text from all fragments, not the evaluated result.
        return source;
    }

} // FormattedString
