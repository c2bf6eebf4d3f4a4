/*
 * Parses a BSON byte stream, which may arrive split at any point across decode calls, into
 * callbacks on a JsonHandler. decode feeds one chunk to a resumable state machine (parseNextState)
 * that runs until it lacks the bytes for its next step. All bytes still unread are then copied
 * into pending, and every read drains pending before the new chunk. Each element is reported as
 * startDocument(name, type), then a value callback for scalar types, then endDocument(name).
 * Embedded documents and arrays push their element on ElementStack and are closed only when their
 * zero type byte is read. A top-level document opens with startDocument(null, 3) and closes with
 * endDocument(null), after which the parser waits for another document.
 */
package AlvaTia;

import java.math.BigDecimal;
import java.util.Stack;

/*
    Decodes BSON binary data into SAX-like events.
*/
public class BsonDecoder {
	/**
	 * The chunk passed to the latest decode call; the bytes from position through end are still
	 * unread.
	 */
	protected byte[] input;
	
	protected int start;
	/**
	 * Inclusive index of the chunk's last byte, offset + length - 1, so an empty chunk gives end =
	 * position - 1 and zero bytes available.
	 */
	protected int end;
	/**
	 * Index of the next unread byte in input.
	 */
	protected int position;

// bytes left over from the previous input chunk, consumed before the new input

	protected byte[] pending;
	/**
	 * Index of the next unread byte in pending; every read takes from pending before touching
	 * input.
	 */
	protected int pendingPos;
	/**
	 * Current PST_ state, kept across decode calls so parsing resumes where the previous chunk ran
	 * out; it starts at PST_START_DOCUMENT.
	 */
	protected int state;
	
// handler to be notified on datatype detection
	private JsonHandler listener;
	/**
	 * Containers now open, innermost on top; stack.top is a separate root element of type 3 that
	 * is never pushed.
	 */
	private ElementStack stack;
	/**
	 * Element whose type byte, name and value are being parsed; inside each new container it is
	 * replaced by a fresh pooled element.
	 */
	private Element current;
    /**
     * Pattern and options of a regular-expression value, filled one per parse step and cleared
     * once both are emitted; kept across decode calls.
     */
    private String[] keyParts = new String[2];
    /**
     * Decodes element names only when the enclosing container is not an array (see readCString).
     */
    private OutputSettings stringDecoder;

// internal reusable buffer
    private byte[] scratch = new byte[12];
    /**
     * Receives the 24 hex characters of a 12-byte ObjectId.
     */
    private byte[] charBuffer = new byte[24];

    /**
     * Reuses Element objects: the child element of a closed container is recycled and handed out
     * again when the next container opens.
     */
    private ElementPool pool = new ElementPool();

    /**
     * Starts in PST_START_DOCUMENT with no pending bytes and the root element as current; settings
     * supplies the name decoder.
     */
    public BsonDecoder(JsonHandler listener, OutputSettings settings) {
    	this.listener = listener;
    	this.pending = new byte[0];
    	this.pendingPos = 0;
        this.state = 1;
        this.stack = new ElementStack();
        this.current = stack.top;
        this.stringDecoder = settings;
    }

    /**
     * Uses a default OutputSettings for decoding names.
     */
    public BsonDecoder(JsonHandler listener) {
        this(listener, new OutputSettings());
    }

    /**
     * The listener may be null, in which case every emit method drops its event.
     */
    public void setListener(JsonHandler listener) {
        this.listener = listener;
    }
	
	/**
	 * Parses buffer[offset, offset+length) after any bytes left from earlier calls. The loop stops
	 * when a state reports that it needs more bytes, and compactBuffer then saves everything
	 * unread. For example, an int32 value whose first 2 bytes end one chunk is retried once the
	 * next chunk supplies the last 2. If a state throws, compactBuffer is skipped.
	 */
	public void decode(byte[] buffer, int offset, int length) throws Exception {
		this.input = buffer;
		this.start = offset;
		this.end = offset + length - 1;
        this.position = offset;

        while (parseNextState());
        compactBuffer();
	}

    /**
     * True when the current element is the first one in its container, that is, its name was read
     * in PST_READ_FLAGGED; false when there is no current element.
     */
    public boolean isCurrentFlagged()
    {
        if (this.current != null)
        {
    		return this.current.flagged;
        }
        return false;
    }

	/**
	 * True when the innermost open container is an array (type 4); false at top level, where the
	 * stack is empty.
	 */
	public boolean isArrayStart() {
        Element top = stack.isEmpty() ? null : stack.peek();
		return top != null && top.type == 4;
	}

    /**
     * True when the innermost open container is an embedded document (type 3); false at top level.
     */
    public boolean isDocumentStart() {
        Element top = stack.isEmpty() ? null : stack.peek();
		return top != null && top.type == 3;
	}

	/**
	 * Returns the binary subtype stored on the current element (0 for a fresh element), or -1 when
	 * there is no current element.
	 */
	public int getCurrentType()
    {
        if (this.current != null)
        {
    		return this.current.subtype;
        }
        return -1;
	}

    /**
     * Returns the current element's BSON type byte, or 3 when there is no current element.
     */
    public int getCurrentCount()
    {
        if (this.current != null)
        {
    		return this.current.type;
        }
        return 3;
	}

    /**
     * Like the other value callbacks below, this forwards to the listener only when one is set.
     */
    protected void emitString(String str) {
        if (listener != null)
        {
            listener.onString(str);
        }
    }

    protected void emitLong(Long l) {
        if (listener != null)
        {
            listener.onLong(l);
        }
    }

    protected void emitInt(Integer i) {
        if (listener != null)
        {
            listener.onInteger(i);
        }
    }

    protected void emitBoolean(Boolean b) {
        if (listener != null)
        {
            listener.onBoolean(b);
        }
    }

    protected void emitDecimal(BigDecimal bd) {
        if (listener != null)
        {
            listener.onDecimal(bd);
        }
    }

    protected void emitDouble(Double d) {
        if (listener != null)
        {
            listener.onDouble(d);
        }
    }

    /**
     * Closes an element or a container by forwarding its name to listener.endDocument; a null key
     * closes the top-level document.
     */
    protected void emitKey(String key) {
        if (listener != null)
        {
            listener.endDocument(key);
        }
    }

    /**
     * Opens an element by forwarding its name and BSON type to listener.startDocument; the
     * top-level document uses null and 3.
     */
    protected void emitKeyAndType(String key, int type) {
        if (listener != null)
        {
            listener.startDocument(key, type);
        }
    }

    /**
     * Called with each binary payload before that payload is reported as hex; it does nothing
     * here, and subclasses may override it to receive the raw bytes.
     */
    protected void onBinary(int subType, byte[] buffer, int offset, int length) {
    }

    /**
     * Runs one step of the state machine and returns true when it made progress, so the caller
     * calls it again. It returns false when the bytes the current step needs are not yet
     * available, and it then leaves both read positions where the step began, so the step can be
     * retried after the next chunk.
     */
    private boolean parseNextState() throws Exception
    {
		int count = 0;

        switch (state)
        {
            // document start
            case PST_START_DOCUMENT:

                // The state switches before falling through, so if the 4-byte length is not yet
                // available the start event is not repeated on the next call.
                if (!hasBytes(1)) return false;
                emitKeyAndType(null, 3);
                state = PST_INC_POSITION;
                // continues with reading the document length

            case PST_INC_ARRAY_POSITION:
            case PST_INC_POSITION:
                // skip the 4 byte container length
                if (!hasBytes(4)) return false;
                // The container length is read only to move past it; the end of the container is
                // found by its zero type byte instead.
                readInt32();
                // Document bodies and array bodies both continue here, so the first element of
                // each is read as flagged.
                state = PST_UPDATE_COLUMNS;
                break;

            // element type byte
            case PST_UPDATE_COLUMNS:
            case PST_UPDATE_ARRAY_COLUMNS:
                if (!hasBytes(1)) return false;
                // Masked to 0..255 so that the type bytes 0x7F and 0xFF reach stateForType as 127
                // and 255.
                count = readByte() & 0xFF;
                if (count > 0)
                {
                    current.name = null;
                    current.type = (short) count;
                    // The first element after a container length goes to PST_READ_FLAGGED; later
                    // elements go to PST_START_COLUMN.
                    if (state == PST_UPDATE_COLUMNS)
                    {
                        state = PST_READ_FLAGGED;
                        break;
                    }
                    state = PST_START_COLUMN;
                    break;
                }
                // A zero type byte ends the current container. With no open container this ends
                // the top-level document: close it, reset to the root element and wait for the
                // next document.
                if (stack.isEmpty())
                {
                    state = PST_DOCUMENT_END;
                    emitKey(null);
                    current = stack.top;
                    state = PST_START_DOCUMENT;
                    break;
                }
                // Inside a nested container: return the child element to the pool, make the
                // container's own element current again and close it by its name; the parent then
                // continues with its next element.
                pool.recycle(current);
                current = stack.pop();
                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                break;

            case PST_DOCUMENT_END:
                emitKey(null);
                current = stack.top;
                state = PST_START_DOCUMENT;
                break;

            case PST_READ_FLAGGED:
            case PST_START_COLUMN:
                // Saved so that an incomplete name returns with nothing consumed.
                int savedPosition = this.position;
                int savedPendingPos = this.pendingPos;
                // The length counts the name bytes plus the terminator, for example 3 for the name
                // "id".
                int length = findNullTerminator();
                if (length != -1 && hasBytes(length))
                {
                    // Names inside arrays are decoded with TextEncodings.DEFAULT; other names use
                    // the settings decoder.
                    if (isArrayStart())
                    {
                        current.name = readString(length);
                    }
                    else
                    {
                        current.name = readCString(length);
                    }
                    if (state == PST_READ_FLAGGED)
                    {
                        current.flagged = true;
                    }
                    else
                    {
                        current.flagged = false;
                    }
                    // Opens the element with its name and type; a scalar value then follows in the
                    // state that stateForType picks.
                    emitKeyAndType(current.name, current.type);
                    state = stateForType(current.type);
                    // An embedded document or array saves its element on the stack, so it can be
                    // closed by name when its zero type byte arrives, and parses its children in a
                    // fresh element.
                    if (state == PST_INC_POSITION
                        || state == PST_INC_ARRAY_POSITION)
                    {
                        stack.push(current);
                        current = pool.obtain();
                    }
                    return true;
                }
                // The name is not yet complete, so restore the positions and wait for the next
                // chunk.
                this.position = savedPosition;
                this.pendingPos = savedPendingPos;
                return false;

            case PST_OBJECTID_VALUE:
                // An ObjectId is 12 raw bytes, reported as a 24-character hex string.
                if (!hasBytes(12)) return false;
                emitString(readObjectIdHex());
                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            // String-like values: an int32 length that counts the bytes plus the terminator, then
            // the bytes. For example, "ab" has length 3, is decoded from 2 bytes and consumes 3.
            case PST_CODE_LENGTH:
            case PST_SYMBOL_LENGTH:
            case PST_STRING_LENGTH:
                if (!hasBytes(4)) return false;
                savedPosition = this.position;
                savedPendingPos = this.pendingPos;
                length = readInt32();
                // A length below 1 cannot hold the terminator, so decoding aborts with an
                // exception.
                if (length < 1)
                {
                    throw new Exception("BSONp: Invalid string length " + length);
                }
                if (length != -1 && hasBytes(length))
                {
                    emitString(readString(length));
                    emitKey(current.name);
                    state = PST_UPDATE_ARRAY_COLUMNS;
                    return true;
                }
                // The body is incomplete, so rewind to before the length prefix; the whole value
                // is read again next time.
                this.position = savedPosition;
                this.pendingPos = savedPendingPos;
                return false;

            // Value state for type 65535: a null-terminated string with no length prefix. The
            // terminator search consumes nothing, so a false return needs no rewind.
            case PST_CODE_VALUE:
                length = findNullTerminator();
                if (length != -1 && hasBytes(length))
                {
                    emitString(readString(length));
                    emitKey(current.name);
                    state = PST_UPDATE_ARRAY_COLUMNS;
                    return true;
                }
                return false;

            case PST_BINARY_VALUE:
                // Needs the int32 size and the subtype byte before the payload; a negative size
                // throws.
                if (!hasBytes(5)) return false;
                savedPosition = this.position;
                savedPendingPos = this.pendingPos;
                int size = readInt32();
                if (size < 0)
                {
                    throw new Exception("BSONp: Invalid binary length " + size);
                }
                byte subType = readByte();
                // The payload goes to onBinary and is then reported as a hex string; the subtype
                // is kept on the element for getCurrentType.
                if (size != -1 && hasBytes(size))
                {
                    byte[] binBuffer = readByteArray(size);
                    onBinary(subType, binBuffer, 0, binBuffer.length);
                    String str = StringUtils.toHexString(binBuffer);
                    current.subtype = subType;
                    emitString(str);
                    emitKey(current.name);
                    state = PST_UPDATE_ARRAY_COLUMNS;
                    return true;
                }
                // The payload is incomplete, so rewind; the size and subtype are read again next
                // time.
                this.position = savedPosition;
                this.pendingPos = savedPendingPos;
                return false;

            case PST_BOOLEAN_VALUE:
                if (!hasBytes(1)) return false;
                // Any non-zero byte counts as true.
                if (readByte() == 0)
                {
                    emitBoolean(false);
                }
                else
                {
                    emitBoolean(true);
                }

                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            // Undefined has no payload bytes and is reported as a null string; null, min key and
            // max key below do the same.
            case PST_UNDEFINED_VALUE:
                emitString((String) null);
                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            case PST_INT_VALUE:
                if (!hasBytes(4)) return false;
                emitInt(readInt32());
                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            case PST_LONG_VALUE:
                if (!hasBytes(8)) return false;
                emitLong(readInt64());
                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            case PST_DECIMAL_VALUE:
                // Decimal128: the first 8 bytes form the low word and the next 8 the high word,
                // both little-endian; only the high word is tested against the masks.
                if (!hasBytes(16)) return false;

                byte[] binBuffer = readByteArray(16);
                long nibble1 = LittleEndian.readLong(binBuffer, 0);
                long nibble2 = LittleEndian.readLong(binBuffer, 8);

				// special value encodings are emitted as null
				boolean isNan = (nibble2 & 0x7800000000000000L) == 0x7800000000000000L;
				isNan |= (nibble2 & 0xF800000000000000L) == 0xF800000000000000L;
				isNan |= (nibble2 & 0x7C00000000000000L) == 0x7C00000000000000L;
				isNan |= (nibble2 & 0xFC00000000000000L) == 0xFC00000000000000L;

				if (isNan)
				{
				    emitDecimal((BigDecimal) null);
				}
                else
                {
				    // All other values are converted by DecimalCodec from the low and high words.
				    emitDecimal(DecimalCodec.decode(nibble1, nibble2));
                }

                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            case PST_DOUBLE_VALUE:
                if (!hasBytes(8)) return false;
                // Only NaN is turned into null; infinities are passed through.
                Double dval = readDouble();
                if (Double.isNaN(dval))
                    emitDouble((Double) null);
                else
                    emitDouble(dval);
                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            // Timestamp: two int32s. The first is read only to move past it, and the second is
            // scaled by 1000. For example, 1,700,000,000 becomes 1,700,000,000,000; the long cast
            // keeps the product from overflowing int.
            case PST_TIMESTAMP_VALUE:
                if (!hasBytes(8)) return false;
                int lowOrder = readInt32();
                int highOrder = readInt32();
                Long timestamp = 1000L * (long)highOrder; // convert to ms
                emitLong(timestamp);
                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            case PST_DATETIME_VALUE:
                // A UTC datetime int64 is passed through unchanged.
                if (!hasBytes(8)) return false;
                emitLong(readInt64());
                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            case PST_NULL_VALUE:
                emitString((String) null);
                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            case PST_MINKEY_VALUE:
            case PST_MAXKEY_VALUE:
                emitString((String) null);
                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            case PST_DBPOINTER_VALUE:
                // Consumes 12 bytes and reports null.
                if (!hasBytes(12)) return false;
                readByteArray(12);
                emitString((String) null);
                emitKey(current.name);
                state = PST_UPDATE_ARRAY_COLUMNS;
                return true;

            // Code with scope: an int32 total length that includes its own 4 bytes, so length - 4
            // more bytes are skipped and null is reported. For example, length 20 skips 16 bytes.
            // A length under 4 throws.
            case PST_CODEWS_LENGTH:
                if (!hasBytes(4)) return false;
                savedPosition = this.position;
                savedPendingPos = this.pendingPos;
                length = readInt32();
                if (length < 4)
                {
                    throw new Exception("BSONp: Invalid code with scope length " + length);
                }
                if (length != -1 && hasBytes(length-4))
                {
                    readByteArray(length-4);
                    emitString((String) null);
                    emitKey(current.name);
                    state = PST_UPDATE_ARRAY_COLUMNS;
                    return true;
                }

                // The body is incomplete, so rewind to before the length.
                this.position = savedPosition;
                this.pendingPos = savedPendingPos;
                return false;

            // Regular expression: two consecutive null-terminated strings, read in two passes of
            // this state. The first pass stores the pattern and leaves the state unchanged; the
            // second stores the options and emits "/pattern/options", for example "/a.c/i".
            case PST_CSTRING_PART2:
                length = findNullTerminator();
                if (length != -1 && hasBytes(length))
                {
                    String part = readString(length);
                    if (keyParts[0] != null)
                    {
                        keyParts[1] = part;
                    }
                    else
                    {
                        keyParts[0] = part;
                    }
                    if (keyParts[0] != null && keyParts[1] != null)
                    {
                        // emit the two parts combined with / prefix
                        emitString("/" + keyParts[0] + "/" + keyParts[1]);
                        emitKey(current.name);
                        keyParts[0] = null;
                        keyParts[1] = null;
                        state = PST_UPDATE_ARRAY_COLUMNS;
                    }
                    
                    return true;
                }
                return false;
            default:
                return true;
        } // switch(state)
        return true;
    }

    /**
     * Maps a BSON element type byte to the state that reads its value; any type not listed throws,
     * which stops decode.
     */
    private int stateForType(int datatype)  throws Exception
    {
        switch (datatype)
        {
            case 1: // double
                return PST_DOUBLE_VALUE;

            case 2: // string
                return PST_STRING_LENGTH;

            case 3: // embedded document
                return PST_INC_POSITION;

            case 4: // array
                return PST_INC_ARRAY_POSITION;

            case 5: // binary
                return PST_BINARY_VALUE;

            case 6: // undefined
                return PST_UNDEFINED_VALUE;

            case 7: // ObjectId
                return PST_OBJECTID_VALUE;

            case 8: // boolean
                return PST_BOOLEAN_VALUE;

            case 9: // UTC datetime
                return PST_DATETIME_VALUE;

            case 10: // null
                return PST_NULL_VALUE;

            case 11: // regular expression
                return PST_CSTRING_PART2;

            case 12: // DBPointer
                return PST_DBPOINTER_VALUE;

            case 13: // JavaScript code
                return PST_CODE_LENGTH;

            case 14: // symbol
                return PST_SYMBOL_LENGTH;

            case 15: // JavaScript code with scope
                return PST_CODEWS_LENGTH;

            case 16: // integer 32 bit
                return PST_INT_VALUE;

            case 17: // timestamp
                return PST_TIMESTAMP_VALUE;

            case 18: // integer 64 bit
                return PST_LONG_VALUE;

            case 19: // decimal 128
                return PST_DECIMAL_VALUE;

            case 127: // max key
                return PST_MAXKEY_VALUE;

            case 255: // min key
                return PST_MINKEY_VALUE;

            case 65535:
                return PST_CODE_VALUE;

            default:
                throw new Exception("BSONp: Unexpected BSON type " + datatype);
        }
    }


    /**
     * The initial state, and the state after each top-level document ends.
     */
    private static final int PST_START_DOCUMENT = 1;

    /**
     * Array body: reads the 4-byte length with the same code as PST_INC_POSITION.
     */
    private static final int PST_INC_ARRAY_POSITION = 2;

    private static final int PST_INC_POSITION = 3;

// type byte of the first element in a container
    private static final int PST_UPDATE_COLUMNS = 4;

// type byte of any following element
    private static final int PST_UPDATE_ARRAY_COLUMNS = 5;

    private static final int PST_DOCUMENT_END = 6;

// name of the first element in a container
    private static final int PST_READ_FLAGGED = 7;

// name of any following element
    private static final int PST_START_COLUMN = 8;

    private static final int PST_OBJECTID_VALUE = 9;

    private static final int PST_CODE_LENGTH = 10;

    private static final int PST_SYMBOL_LENGTH = 11;

    private static final int PST_STRING_LENGTH = 12;

    private static final int PST_CODE_VALUE = 13;

    private static final int PST_BINARY_VALUE = 14;

    private static final int PST_BOOLEAN_VALUE = 15;

    private static final int PST_UNDEFINED_VALUE = 16;

    private static final int PST_INT_VALUE = 17;

    private static final int PST_LONG_VALUE = 18;

    private static final int PST_DECIMAL_VALUE = 19;

    private static final int PST_DOUBLE_VALUE = 20;

    private static final int PST_TIMESTAMP_VALUE = 21;

    private static final int PST_DATETIME_VALUE = 22;

    private static final int PST_NULL_VALUE = 23;

    private static final int PST_MINKEY_VALUE = 24;

    private static final int PST_MAXKEY_VALUE = 25;

    private static final int PST_DBPOINTER_VALUE = 26;

    private static final int PST_CODEWS_LENGTH = 27;

    private static final int PST_CSTRING_PART2 = 28;

    /**
     * True when the unread bytes of pending plus those of input number at least num. For example,
     * 2 pending bytes with input position 10 and end 11 make 4 bytes, enough for an int32.
     */
    private boolean hasBytes(int num) {
        int inputLength = end - position + 1;
        int pendingRemaining = pending.length - pendingPos;
        return num <= (pendingRemaining + inputLength);
    }

    /**
     * Copies the unread rest of pending, then the unread rest of input, into a new pending array
     * in stream order, and the next decode reads these bytes before its own chunk. When everything
     * was consumed, the result is an empty array.
     */
    private void compactBuffer() {
    	int inputLength = end - position + 1;
        int pendingLength = pending.length - pendingPos;
    	
        byte[] newBuffer = new byte[inputLength + pendingLength];

        int offset = 0;
        if (pendingLength > 0) {
            System.arraycopy(
                pending,
                pending.length - pendingLength,
                newBuffer,
                offset,
                pendingLength);
            offset+= pendingLength;
        }

        System.arraycopy(
            input, position,
            newBuffer, offset,
            inputLength);

        this.pending = newBuffer;
        this.pendingPos = 0;
    }

    /**
     * Takes one byte from pending while any remain, otherwise from input; callers check hasBytes
     * first because this method has no bounds check.
     */
    private byte readByte() throws Exception
    {
        byte buffer;
    	if (pending.length-pendingPos > 0)
        {
            buffer = pending[pendingPos];
            pendingPos++;
        }
        else
        {
            buffer = input[position];
            position++;
        }
        return buffer;
    }

    /**
     * The little-endian int32 is assembled in scratch, so its bytes may span pending and input.
     */
    private int readInt32() throws Exception
    {
        readBytes(4, scratch);
        return LittleEndian.readInt(scratch, 0);
    }

    private long readInt64() throws Exception
    {
        readBytes(8, scratch);
        return LittleEndian.readLong(scratch, 0);
    }

    /**
     * Gathers 8 bytes in scratch and decodes them with BinaryUtil.readDouble.
     */
    private double readDouble() throws Exception
    {
        readBytes(8, scratch);
        return BinaryUtil.readDouble(scratch);
    }

    /**
     * Copies length bytes into buffer: first whatever pending holds, up to length, then the rest
     * from input. For example, with 1 pending byte an int32 takes 1 byte from pending and 3 from
     * input.
     */
    private void readBytes(int length, byte[] buffer) {
        int pendingLength = pending.length-pendingPos;
        // read pending up to length count
        if (pendingLength > 0)
        {
            int pendingReadLength = length;
            if (pendingReadLength > pendingLength) pendingReadLength = pendingLength;

            System.arraycopy(pending,
                             pendingPos,
                             buffer,
                             0,
                             pendingReadLength);
            pendingPos += pendingReadLength;
            // read remaining unread from input buffer
            int destinationIndex = pendingReadLength;
            int readLength = length - pendingReadLength;
            if (readLength > 0)
            {
                System.arraycopy(
                    input, position,
                    buffer, destinationIndex, readLength);
                position += readLength;
            }
        }
        else
        {
            System.arraycopy(
                input, position,
                buffer, 0, length);
            position += length;
        }
    }

    /**
     * Returns a fresh array, so its bytes stay intact when later reads reuse scratch.
     */
    private byte[] readByteArray(int length) throws Exception
    {
        byte[] byteBuffer = new byte[length];
        readBytes(length, byteBuffer);
        return byteBuffer;
    }

// reads a string of the given byte length, whose last byte is the null terminator
    private String readString(int length) throws Exception
    {
        // With bytes left in pending the string may span both buffers, so it is copied first;
        // otherwise it is decoded in place from input. In both cases length - 1 bytes are decoded
        // and length bytes are consumed.
        if (pending.length-pendingPos > 0)
        {
            byte[] buffer = readByteArray(length);
            return BinaryUtil.decodeString(buffer, 0, length-1, TextEncodings.DEFAULT);
        }
        String str = BinaryUtil.decodeString(
            input, // array
            position, // offset
            length-1, // count
            TextEncodings.DEFAULT); // encodings
        position += length;
        return str;
    }
    
	/**
	 * Same split as readString, but the bytes are decoded by the OutputSettings decoder; it is
	 * called only for names outside arrays.
	 */
	private String readCString(int length) throws Exception
	{
        if (pending.length-pendingPos > 0) {
            byte[] buffer = readByteArray(length);
            return stringDecoder.decode(buffer, 0, buffer.length-1);
        }
        String str = stringDecoder.decode(
            input, // array
            position, // offset
            length-1); // remove null terminator
        position += length;
        return str;
	}

    /**
     * Counts the bytes up to and including the first zero byte, scanning pending and then input
     * without moving either position, and returns -1 when no zero byte is available yet. For
     * example, pending 'a' followed by input 'b', 0 gives 3.
     */
    private int findNullTerminator() {
        int length = 1;
        int idx = pendingPos;
        while(idx <  pending.length) {
            if (pending[idx] == (byte)'\0') {
                return length;
            }
            idx++;
            length++;
        }

        idx = position;
        while(idx <= end) {
            if (input[idx] == (byte)'\0') {
                return length;
            }
            idx++;
            length++;
        }
        return -1;
    }

    /**
     * Reads the 12 ObjectId bytes and hex-encodes them into the 24-byte charBuffer; if building
     * the string throws, the empty string is returned.
     */
    private String readObjectIdHex() throws Exception
    {
        readBytes(12, scratch);
        
        // perform the conversion
        StringUtils.encodeHex(
            scratch,
            0,
            charBuffer,
            0,
            12,
            false);

        try {
            return new String(charBuffer, "US-ASCII");
        }
        catch (Exception e) {
        }
        return "";
    }
    
    /**
     * Free list of Element objects; obtain resets a reused element to name null, type -1, subtype
     * 0 and not flagged.
     */
    class ElementPool
    {
        private final Stack<Element> elements;

        private ElementPool()
        {
            elements = new Stack<Element>();
        }

        public Element obtain()
        {
            if (!elements.empty())
            {
                Element element = elements.pop();
                element.name = null;
                element.type = -1; // Invalid type
                element.subtype = 0;
                element.flagged = false;
                return element;
            }
            return new Element();
        }

        public void recycle(Element element)
        {
            elements.push(element);
        }
    }

    /**
     * Containers now open, innermost last. top is the root element for top-level documents (type
     * 3) and is kept outside the stack, so an empty stack means top level.
     */
    class ElementStack
    {
        public Element top;
        private Stack<Element> stack;

        public ElementStack()
        {
            top = new Element();
            top.type = 3;
            stack = new Stack<Element>();
        }
        
        public Element pop() {
            return stack.pop();
        }

        public Element peek() {
            return stack.peek();
        }

        public void push(Element element) {
            stack.push(element);
        }

        public boolean isEmpty() {
            return stack.empty();
        }
    }
    
    /**
     * Parse state for one element: BSON type byte, name, binary subtype, and whether it is the
     * first element in its container.
     */
    class Element
    {
        public boolean flagged;
        public String name;
        public short type;
        public byte subtype;

        private Element() {}
    }

}
