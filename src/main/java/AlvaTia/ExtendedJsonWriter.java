/*
 * serialize empties the shared buffer, walks the element tree recursively through appendElement
 * and keeps the text for getResult. appendField adds the quoted key for each named child of a
 * document, and appendValue picks how each scalar type code is written. When shellMode is true the
 * $-keyed forms are written; otherwise the Name(...) forms are built by appendOpen, appendClose
 * and appendWrapped. How a date is written depends on dateFormat and on whether BsonDates can
 * represent the time. Type 1 values and ISO date text pass through valueEncoder.
 */
package AlvaTia;

/* Writes BSON elements either as extended JSON values such as {"$oid": "..."} or
 * {"$numberLong": "..."}, or as wrapped values such as ObjectId("...") and ISODate("...").
 */
final class ExtendedJsonWriter
{
    /**
     * These wrapper names are used only when shellMode is false; they are public and not final, so
     * changing one alters the output of every instance.
     */
    public static String objectIdName = "ObjectId";
    public static String isoDateName = "ISODate";
    public static String timestampName = "Timestamp";
    public static String numberLongName = "NumberLong";
    public static String numberIntName = "NumberInt";
    public static String binDataName = "BinData";
    public static String numberDecimalName = "NumberDecimal";

    private final boolean shellMode;
    private final ReadLevelHolder valueEncoder;
    /**
     * Holds the text of the latest serialize call and stays null until the first call.
     */
    private String output;
    private DatetimeFormat dateFormat;
 	/**
 	 * This one builder is reused by every serialize call on the instance, and it is not
 	 * synchronized.
 	 */
 	private final StringBuilder buffer;

    public ExtendedJsonWriter(boolean shellMode, DatetimeFormat dateFormat, ReadLevelHolder valueEncoder) {
    	this.shellMode = shellMode;
    	this.dateFormat = dateFormat;
    	this.buffer = new StringBuilder();
    	this.valueEncoder = valueEncoder;
    }

	public void serialize(DocumentBuilder elem) 
    {
		// Clearing first keeps text from an earlier call out of this result.
		buffer.setLength(0);
        appendElement(buffer, elem, false);
		output = buffer.toString();
    }

    public Object getResult()
    {
    	return output;
    }
    
    private void appendField(StringBuilder buffer, DocumentBuilder field)
    {
    	if (null == field)
    		return;
    	
    	// A child with a null name is written as a bare value with no key.
    	if (null != field.name)
    		buffer.append("\"").append(field.name).append("\"").append(": ");
    	
    	// usedOnArray is true here, so string values of named fields are written in quotes.
    	appendElement(buffer, field, true);
    }
    
    public static void appendObjectId(StringBuilder buffer, String value) 
    {
        buffer.append("{\"$oid\": \"").append(value).append("\"}");
    }

    public static void appendNumberLong(StringBuilder buffer, Long value)
    {
        buffer.append("{\"$numberLong\": \"").append(StringUtils.asString(value)).append("\"}");
    }
    
    public static void appendNumberDecimal(StringBuilder buffer, Object value)
    {
        buffer.append("{\"$numberDecimal\": \"").append(StringUtils.asString(value)).append("\"}");
    }   

    public static void appendDate(StringBuilder buffer, Object value) 
    {
        buffer.append("{\"$date\": \"").append(value).append("\"}");
    }

    public static void appendDateLong(StringBuilder buffer, Long value) {
        buffer.append("{\"$date\": ");
        appendNumberLong(buffer, value);
        buffer.append("}");
    }

    public static void appendTimestamp(StringBuilder buffer, int t, int i) {
        buffer.append("{\"$timestamp\": {\"t\": ").append(t).append(", \"i\": ").append(i)
                .append("}}");
    }

    public static void appendBinData(StringBuilder buffer, String value, int subtype)
    {
        buffer.append("{\"$binary\": \"").append(value).append("\", \"$type\": \"")
                .append(subtype).append("\"}");
    }
    private void appendElement(StringBuilder buffer, DocumentBuilder element, boolean usedOnArray)
    {
        // The switch uses only the low byte of the type. For example, 65535 masks to 255 and still
        // reaches appendValue, which switches on the unmasked type and writes the value as a
        // string.
        switch (element.type & 0xFF) {
        	
        case 1:
        case 2:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 127:
        case 255:
        case 65535:
            // serialize passes usedOnArray as false, so a string at the top level comes out
            // without quotes; inside a document or array it is quoted.
            appendValue(buffer, element.type, element.subType, element.value, usedOnArray);
            break;
        case 3: {
            buffer.append("{");
            // The flag starts true and is cleared after the first child, so a comma goes before
            // every child except the first.
            boolean notFirst = true;
            for (int i = 0; i < element.childCount(); ++i) {
                if (!notFirst)
                    buffer.append(", ");
                appendField(buffer, element.getChild(i));
                notFirst = false;
            }
            buffer.append("}");
            break;
        }
        case 4: {
            buffer.append("[");
            boolean notFirst = true;
            for (int i = 0; i < element.childCount(); ++i) {
                if (!notFirst)
                    buffer.append(", ");
                // Array elements are written without keys and with usedOnArray true.
                appendElement(buffer, element.getChild(i), true);
                notFirst = false;
            }
            buffer.append("]");
            break;
        }
        }
    }
    
    /**
     * Switches on the full, unmasked type code; a code that no case matches writes nothing.
     */
    public void appendValue(StringBuilder buffer, int eType, int subtype, Object value, boolean usedOnArray) 
    {
        switch (eType) {
        case 1:
            if (null == value) {
                buffer.append("null");
            } else 
            {
				try {
					// Any failure from the encoder is rethrown through ErrorFactory2, so the
					// caller sees that error type.
					buffer.append(valueEncoder.encode(value, (String) null));
				}catch (Exception e) {
					throw ErrorFactory2.create(ErrorFactory2.fromThrowable(e));
				}

            }
            break;
        case 2:
        case 65535://String

            // Quotes are added only when usedOnArray is true, but a null value always gives null
            // and an empty string always gives "".
            escapeString((String) value, usedOnArray, buffer);
            break;
        case 5:
            
            // The value is base64 text; without shellMode it becomes BinData(0, "AQI=") for
            // subtype 0, with no outer quotes.
            if (shellMode)
                appendBinData(buffer, (String)value, subtype);
            else
                appendWrapped(buffer, binDataName, subtype + ", \"" + (String)value +"\"", false);
            break;
        case 6:
        case 8:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 127:
        case 255:
        {
            // These types are appended through their string form, with no quoting or escaping.
            buffer.append(value);
            break;
        }
        case 7:
            if (shellMode)
                appendObjectId(buffer, (String) value);
            else
                appendWrapped(buffer, objectIdName, value, true);
            break;
        case 9: {
            // The date value must be a Long holding the stored time.
            long time = ((Long)value).longValue();
            if (shellMode) {
                
                // UNIXTS writes the raw number as a quoted $date string, without first checking
                // whether it is representable.
                if (dateFormat == DatetimeFormat.UNIXTS)
                {
                    appendDate(buffer, value);
                }
                else if (!BsonDates.isRepresentable(time)) {
                    // A time that BsonDates cannot represent nests a $numberLong inside $date.
                    appendDateLong(buffer, (Long) value);
                } else if (dateFormat == DatetimeFormat.ISO8601 || 
                           (dateFormat == DatetimeFormat.Canonical && time >= 0)) {
                    buffer.append("{\"$date\": \"");
                    try {
						buffer.append(BsonDates.toIsoString(time, valueEncoder));
					} catch (Exception e) {
						throw ErrorFactory2.create(ErrorFactory2.fromThrowable(e));
					}
                    buffer.append("\"}");
                } else {
                    appendDateLong(buffer, time);
                }
            } else {
                // Without shellMode an unrepresentable time becomes NumberLong("...") instead of
                // ISODate("...").
                if (!BsonDates.isRepresentable(time)) {
                    appendWrapped(buffer, numberLongName, StringUtils.asString(time), true);
                } else {
                    appendOpen(buffer, isoDateName, true);
                    try {
						buffer.append(BsonDates.toIsoString(time, valueEncoder));
					} catch (Exception e) {
						throw ErrorFactory2.create(ErrorFactory2.fromThrowable(e));
					}
                    appendClose(buffer, true);
                }
            }
            break;
        }
        case 10: {
            // Type 10 always writes null, whatever value it carries.
            buffer.append("null");
            break;
        }
        case 16:
        {
            buffer.append(StringUtils.asString(value));
            break;
        }
        case 17: {
            // The high 32 bits become t and the low 32 bits become i; the plain form is
            // Timestamp(t, i) with no quotes.
            int[] parts = splitLong((Long) value);
            if (shellMode)
                appendTimestamp(buffer, parts[0], parts[1]);
            else
                appendWrapped(buffer, timestampName, parts[0] + ", " + parts[1], false);
            break;
        }
        case 18: {
            if (shellMode)
                appendNumberLong(buffer, (Long) value);
            else
                appendWrapped(buffer, numberLongName, StringUtils.asString(value), true);
            break;
        }
        case 19: {
            if (shellMode)
                appendNumberDecimal(buffer, value);
            else
                appendWrapped(buffer, numberDecimalName, StringUtils.asString(value), true);
            break;
        }
        }

    }

    /**
     * For example, ("ISODate", true) appends ISODate(" and ("ISODate", false) appends ISODate( .
     */
    public static void appendOpen(StringBuilder buffer, String format, boolean doubleQuotes)
    {
        if (doubleQuotes) {
            buffer.append(format).append("(\"");
        } else {
            buffer.append(format).append("(");
        }
    }

    public static void appendClose(StringBuilder buffer, boolean doubleQuotes)
    {
        if (doubleQuotes) {
            buffer.append("\")");
        } else {
            buffer.append(")");
        }
    }


    /**
     * The value is appended as it is, with no escaping inside the quotes.
     */
    public static void appendWrapped(StringBuilder buffer, String format, Object value, boolean doubleQuotes)
    {
        appendOpen(buffer, format, doubleQuotes);
        buffer.append(value);
        appendClose(buffer, doubleQuotes);
    }

    public static String wrapValue(String format, String value, boolean doubleQuotes) {
        StringBuilder buffer = new StringBuilder();
        appendWrapped(buffer, format, value, doubleQuotes);
        return buffer.toString();
    }

    public static void escapeString(String input, boolean quoted, StringBuilder buffer)
    {
        // A null or empty input returns early, so the quoted flag has no effect on it.
        if (input == null) {
            buffer.append("null");
            return;
        }
        if (input.length() == 0) {
            buffer.append("\"\"");
            return;
        }

        if (quoted)
            buffer.append("\"");
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            switch (ch) {
            case '"':
            case '\\':
                buffer.append("\\").append(ch);
                break;
            case '\b':
                buffer.append("\\b");
                break;
            case '\f':
                buffer.append("\\f");
                break;
            case '\n':
                buffer.append("\\n");
                break;
            case '\r':
                buffer.append("\\r");
                break;
            case '\t':
                buffer.append("\\t");
                break;
            default:
                if (ch < ' ' || (ch >= '\u0080' && ch < '\u00a0')) {
                    String ss = "000" + StringUtils.toHex(ch, 4, false);
                    buffer.append("\\u").append(ss.substring(ss.length() - 4));
                } else {
                    buffer.append(ch);
                }
            }
        }
        if (quoted)
            buffer.append("\"");
    }

    /**
     * For example, 4294967298L gives {1, 2}. A low half above Integer.MAX_VALUE turns negative
     * when cast, so 0xFFFFFFFFL gives {0, -1}.
     */
    public static int[] splitLong(long value)
    {
        return new int[] {(int) ((value >>> 32) & 0xFFFFFFFF), (int) (value & 0xFFFFFFFF)};
    }
}
