/*
 * Serializes a tree of elements into BSON bytes, storing output in fixed-size chunks plus a tail
 * buffer. Callers open an element with startElement (or startDocument), attach a value with
 * setValue, and close it with endElement. The children of documents and arrays are opened and
 * closed between their container's start and end. startElement writes the type tag and name at
 * once, and endElement writes the value; for containers it writes the terminator and patches the
 * length reserved at the start. A running byte count gives each byte an absolute position, which
 * writeByteAt maps back to a chunk or the tail.
 */
package AlvaTia;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

public class BsonWriter implements ByteSink {

    /**
     * Full chunks moved out of the tail; each holds exactly chunkSize bytes, because a drain
     * happens only after the tail is filled.
     */
    private List<byte[]> chunks;
    /**
     * Buffer currently being filled; created lazily on the first write.
     */
    private ChunkBuffer tail;
    /**
     * Total bytes written so far, so it is the absolute offset of the next byte, recorded to patch
     * lengths later.
     */
    private long length;
    private int chunkSize;
    /**
     * Open elements, with the innermost on top.
     */
    private ElementStack stack;
    private Element current;
    /**
     * Built with this writer as its ByteSink, so bytes it writes through write are counted in
     * length.
     */
    private Utf8Encoder utf8;
    /**
     * Reused to collect two hex digits per object-id byte, then cleared after each byte.
     */
    private StringBuffer digits;
    private ElementPool pool;
    private ErrorHandler errorHandler;
    /**
     * Reused staging area for little-endian ints and longs; append copies its contents out before
     * the next value overwrites them.
     */
    private byte[] scratch = new byte[8];

    public BsonWriter(ErrorHandler errorHandler) {
        this.digits = new StringBuffer();
        this.pool = new ElementPool();
        this.errorHandler = errorHandler;
        this.chunkSize = 2048;
        this.chunks = new ArrayList<byte[]>();
        this.length = 0L;
        this.stack = new ElementStack();
        this.current = this.stack.root;
        this.utf8 = new Utf8Encoder("utf-8", this);
    }

    public void startElement(String name, int type, int subtype) {
        // -1 marks elements with no length to patch; only documents and arrays get a real offset.
        long position = -1;
        try {
            // A null name is accepted only for type 3, which writes no tag or name, the form used
            // for a top-level document.
            if (name != null) {
                // UUID elements are written with the binary type tag
                if (type == 132) {
                    this.writeByte(5);
                } else {
                    this.writeByte(type);
                }
                this.writeRawCString(name);
            } else if (type != 3) {
                throw BsonException.create("", "The element name can't be empty.");
            }
            // documents and arrays reserve room for their length
            if ((type == 3) || (type == 4)) {
                // Offset of the length field before it is written; an empty document started at 0
                // ends at length 5, and 5 is patched into bytes 0 to 3.
                position = this.length;
                this.writeInt(0);
            }
        } catch (Exception ex) {
            if (this.errorHandler == null) {
                throw new RuntimeException(ex);
            }
            this.reportError(0, StringUtils.stackTrace(ex));
        }
        final Element element = this.pool.obtain();
        // Only binary elements read subtype, so other types leave whatever the pooled element
        // held.
        if (5 == type) {
            element.subtype = subtype;
        }
        element.name = name;
        element.type = type;
        element.position = position;
        this.current = element;
        this.stack.push(element);
    }

    public void startElement(String name, int type) {
        this.startElement(name, type, 0);
    }

    public void startDocument() {
        this.startElement(null, 3);
    }

    public void setValue(Object value) {
        // Assigns to the innermost open element, so it must come after its startElement and before
        // its endElement.
        this.current.value = value;
    }

    public void endElement() {
        // For a scalar the value bytes follow the name written at start; for a container its
        // children already sit between header and terminator.
        final Element element = this.stack.pop();
        try {
            this.writeValue(element);
        } catch (Exception ex) {
            if (this.errorHandler == null) {
                throw new RuntimeException(ex);
            }
            this.reportError(0, StringUtils.stackTrace(ex));
        }
        this.current = element;
        // Released only after writing, because obtain clears name, type, value and position when
        // it reuses an element.
        this.pool.release(element);
    }

    public void closeElement() {
        this.endElement();
    }

    public byte[] toByteArray() {
        // Every drained chunk is full, so the total is chunk count times chunkSize plus the tail's
        // fill; tail exists once any byte has been written.
        final int length = this.chunks.size() * this.chunkSize + this.tail.size();
        final byte[] bytes = new byte[length];
        int offset = 0;
        for (int i = 0; i < this.chunks.size(); i++) {
            final byte[] chunk = this.chunks.get(i);
            System.arraycopy(chunk, 0, bytes, offset, chunk.length);
            offset += chunk.length;
        }
        final byte[] tailBytes = this.tail.toArray();
        System.arraycopy(tailBytes, 0, bytes, offset, tailBytes.length);
        return bytes;
    }

    public void writeTo(final ByteOutput output) throws IOException {
        // A null output is ignored rather than reported.
        if (null == output) {
            return;
        }
        for (int i = 0; i < this.chunks.size(); i++) {
            final byte[] bytes = this.chunks.get(i);
            output.write(bytes);
        }
        output.write(this.tail.toArray());
    }

    public int size() {
        // Sums actual chunk lengths, which gives the same total as toByteArray's multiplication.
        int size = 0;
        for (int i = 0; i < this.chunks.size(); i++) {
            final byte[] chunk = this.chunks.get(i);
            size += chunk.length;
        }
        return size + this.tail.size();
    }

    protected void reportError(int error, String message) {
        // Drops the error when no handler is set.
        if (this.errorHandler != null) {
            this.errorHandler.reportError(error, message);
        }
    }

    private int writeValue(Element element) throws Exception {
        // write the element's value; documents and arrays get their length patched in at their position
        Object value = element.value;
        int written = 0;
        // Any failure inside, including a cast of a value of the wrong class, is rewrapped into a
        // BsonException carrying the stack trace text.
        try {
            switch (element.type) {
                case 1: { // double
                    // String values are parsed through StringUtils; any other value must be a
                    // Double.
                    if (value instanceof String) {
                        writeDouble(StringUtils.parseDouble((String) value, 0.0));
                    } else {
                        writeDouble(((Double) value).doubleValue());
                    }
                    break;
                }
                case 2: { // string
                    if (value instanceof String) {
                        writeStringValue((String) value);
                    } else if (value != null) {
                        writeStringValue(value.toString());
                    }
                    break;
                }
                case 3: // document
                case 4: { // array
                    // The terminator is written first so the patched length counts it: it spans
                    // from the length field through this zero byte.
                    writeByte(0);
                    int docLength = (int) (this.length - element.position);
                    writeIntAt(element.position, docLength);
                    break;
                }
                case 5: { // binary
                    byte[] binaryBytes = null;
                    // A string value is converted with StringUtils.toBytes, an empty string giving
                    // zero bytes; any other value must be a byte array.
                    if (element.value instanceof String) {
                        String text = (String) element.value;
                        if (text == null || text.length() <= 0) {
                            binaryBytes = new byte[0];
                        } else {
                            binaryBytes = StringUtils.toBytes(text);
                        }
                    } else {
                        binaryBytes = (byte[]) (byte[]) element.value;
                    }
                    // Subclass hook that sees the payload before it is written; the default does
                    // nothing.
                    onBinaryData(element.subtype, binaryBytes, 0, binaryBytes.length);
                    // Binary payload layout: int32 byte count, subtype byte, then the bytes.
                    writeInt(binaryBytes.length);
                    writeByte(element.subtype);
                    writeBytes(binaryBytes);
                    break;
                }
                case 6: {
                    throw BsonException.create("", "The type is not supported. ({0})", "BSON_TYPE_UNDEFINED");
                }
                case 7: { // object id
                    String text = (String) value;
                    // Requires exactly 24 hex characters, two per byte of the 12-byte id.
                    if (text == null || text.length() != 24) {
                        throw BsonException.create("", "'{0}' is invalid value for type '{1}'.", value, "OBJECT_ID");
                    }
                    byte[] oidArray = new byte[12];
                    for (int i = 0; i < oidArray.length; ++i) {
                        // For example the characters "1f" become the byte 0x1f, that is 31.
                        digits.append(text.charAt(i * 2)).append(text.charAt(i * 2 + 1));
                        oidArray[i] = (byte) Integer.parseInt(digits.toString(), 16);
                        digits.setLength(0);
                    }
                    writeBytes(oidArray);
                    // Only this case sets written; every other case returns 0.
                    written = 12;
                    break;
                }
                case 8: { // boolean
                    // True is written as byte 1 and false as 0, whether from a parsed string or a
                    // Boolean.
                    if ((value instanceof String)) {
                        if (StringUtils.parseBoolean((String) value, false)) {
                            writeByte(1);
                        } else {
                            writeByte(0);
                        }
                    } else {
                        if (((Boolean) value).booleanValue()) {
                            writeByte(1);
                        } else {
                            writeByte(0);
                        }
                    }
                    break;
                }
                case 9: { // date time
                    if (value instanceof String) {
                        writeLong(StringUtils.parseLong((String) value, 0L));
                    } else {
                        writeLong(((Long) value).longValue());
                    }
                    break;
                }
                case 10: { // null
                    break;
                }
                case 11: { // regular expression
                    // Pattern followed by an empty options string, both NUL-terminated.
                    writeRawCString((String) value);
                    writeRawCString("");
                    break;
                }
                case 12: {
                    throw BsonException.create("", "The type is not supported. ({0})", "BSON_TYPE_DBPOINTER");
                }
                case 13: { // javascript
                    // Written in the same length-prefixed form as a string.
                    writeStringValue((String) value);
                    break;
                }
                case 14: {
                    throw BsonException.create("", "The type is not supported. ({0})", "BSON_TYPE_SYMBOL");
                }
                case 15: {
                    throw BsonException.create("", "The type is not supported. ({0})", "BSON_TYPE_CODE_W_S");
                }
                case 16: { // int32
                    if (value instanceof String) {
                        writeInt(StringUtils.parseInt((String) value, 0));
                    } else {
                        writeInt(((Integer) value).intValue());
                    }
                    break;
                }
                case 17: { // timestamp
                    if (value instanceof String) {
                        writeLong(StringUtils.parseLong((String) value, 0L));
                    } else {
                        writeLong(((Long) value).longValue());
                    }
                    break;
                }
                case 18: { // int64
                    if (value instanceof String) {
                        writeLong(StringUtils.parseLong((String) value, 0L));
                    } else {
                        writeLong(((Long) value).longValue());
                    }
                    break;
                }
                case 19: { // decimal
                    if ((value instanceof String)) {
                        writeDecimal(new BigDecimal((String) value));
                    } else {
                        writeDecimal((BigDecimal) value);
                    }
                    break;
                }
                case 127: // max key
                case 255: { // min key
                    break;
                }
                case 132: { // uuid
                    String uuid = null;
                    if ((value instanceof String)) {
                        // A string is parsed and reformatted through UUID, giving the canonical
                        // hyphenated form that writeUuid splits.
                        uuid = UUID.fromString((String) element.value).toString();
                    } else if ((value instanceof UUID)) {
                        uuid = ((UUID) element.value).toString();
                    }
                    // Reached when the value is neither a string nor a UUID.
                    if (StringUtils.isNullOrEmpty(uuid)) {
                        throw BsonException.create("", "The type is not supported. ({0})", element.type);
                    }
                    writeUuid(uuid);
                    break;
                }
                case 65535: {
                    // Written as a bare NUL-terminated string with no length prefix.
                    writeRawCString((String) value);
                    break;
                }
                default: {
                    throw BsonException.create("", "The type is not supported. ({0})", element.type);
                }
            }
        } catch (Exception ex) {
            throw BsonException.create("", StringUtils.stackTrace(ex));
        }
        return written;
    }

    protected void onBinaryData(int subType, byte[] buffer, int offset, int count) {
    }

    private void writeByte(int b) throws Exception {
        // Masks to one byte and goes through writeBytes so length stays accurate.
        scratch[0] = (byte) (0xFF & b);
        writeBytes(scratch, 0, 1);
    }

    private void writeInt(int i) throws Exception {
        // Little-endian: 0x01020304 is written as 04 03 02 01.
        scratch[0] = (byte) (0xFF & i);
        scratch[1] = (byte) (0xFF & (i >>> 8));
        scratch[2] = (byte) (0xFF & (i >>> 16));
        scratch[3] = (byte) (0xFF & (i >>> 24));
        writeBytes(scratch, 0, 4);
    }

    private void writeIntAt(long pos, int i) throws Exception {
        // Overwrites four bytes already written without changing length, so pos plus 3 must be
        // below length.
        writeByteAt(pos, (byte) (0xFF & i));
        writeByteAt(pos + 1, (byte) (0xFF & (i >>> 8)));
        writeByteAt(pos + 2, (byte) (0xFF & (i >>> 16)));
        writeByteAt(pos + 3, (byte) (0xFF & (i >>> 24)));
    }

    private void writeByteAt(long pos, byte b) {
        // With chunkSize 2048, position 4100 falls in chunk 2 at offset 4; a position past the
        // drained chunks lies in the tail.
        final int index = (int) (pos / (long) this.chunkSize);
        pos %= (long) this.chunkSize;
        if (index < this.chunks.size()) {
            final byte[] d = this.chunks.get(index);
            d[(int) pos] = b;
        } else {
            this.tail.setByte((int) pos, b);
        }
    }

    private void writeLong(long i) throws Exception {
        // Same little-endian order as writeInt, over eight bytes.
        scratch[0] = (byte) (0xFFL & i);
        scratch[1] = (byte) (0xFFL & (i >>> 8));
        scratch[2] = (byte) (0xFFL & (i >>> 16));
        scratch[3] = (byte) (0xFFL & (i >>> 24));
        scratch[4] = (byte) (0xFFL & (i >>> 32));
        scratch[5] = (byte) (0xFFL & (i >>> 40));
        scratch[6] = (byte) (0xFFL & (i >>> 48));
        scratch[7] = (byte) (0xFFL & (i >>> 56));
        writeBytes(scratch, 0, 8);
    }

    public void writeCString(String value) {
        // Stores the string as the current element's value without writing bytes; it is encoded
        // when that element ends.
        this.current.value = value;
    }

    private void writeRawCString(String str) throws Exception {
        // finish follows encode before the terminator so the encoder's output lands ahead of the
        // zero byte.
        this.utf8.encode(str);
        this.utf8.finish();
        writeByte(0);
    }

    private void writeStringValue(String str) throws Exception {
        // Reserves the int32 prefix, then patches it with the byte count after it, NUL included:
        // "ab" gives 3.
        final long intPos = this.length;
        writeInt(0);
        final long strFromPos = this.length;
        this.utf8.encode(str);
        this.utf8.finish();
        writeByte(0);
        int length = (int) (this.length - strFromPos);
        writeIntAt(intPos, length);
    }

    private void writeDouble(double val) throws Exception {
        // ByteBuffer is big-endian by default, so the bytes are reversed into BSON's little-endian
        // order.
        final byte[] oriBe = ByteBuffer.allocate(8).putDouble(val).array();
        // get LE order
        final byte[] oriLe = reverse(oriBe);
        writeBytes(oriLe);
    }

    private void writeDecimal(BigDecimal val) throws Exception {
        // Writes the two 64-bit values from DecimalCodec in the order returned.
        long[] add = DecimalCodec.encode(val);
        writeLong(add[0]);
        writeLong(add[1]);
    }

    private void writeUuid(String val) throws Exception {
        // Expects five hyphen-separated hex groups, as in the canonical UUID form.
        String[] seg = StringUtils.split(val, true, "-");
        if (seg.length != 5) {
            throw new IllegalArgumentException("Invalid UUID string: " + val);
        }
        for (int i = 0; i < seg.length; ++i) {
            // Long.decode reads a 0x prefix as hexadecimal.
            seg[i] = "0x" + seg[i];
        }
        // Groups one to three (32, 16 and 16 bits) fill the high 64 bits; groups four and five (16
        // and 48 bits) fill the low 64.
        long mostSignificantBits = Long.decode(seg[0]) << 16 | Long.decode(seg[1]);
        mostSignificantBits <<= 16;
        mostSignificantBits |= Long.decode(seg[2]);
        long leastSignificantBits = Long.decode(seg[3]) << 48;
        leastSignificantBits |= Long.decode(seg[4]);
        byte[] result = null;
        // put in B-E order
        ByteBuffer buf = ByteBuffer.wrap(new byte[16]);
        buf.putLong(mostSignificantBits);
        buf.putLong(leastSignificantBits);
        result = buf.array();
        // Same layout as a binary payload: length 16, subtype 4, then the 16 bytes; tag 5 was
        // already written in startElement.
        writeInt(16);
        writeByte(4);
        writeBytes(result);
    }

    private byte[] reverse(byte[] src) {
        byte[] ret = new byte[src.length];
        for (int i = 0; i < src.length; ++i) {
            ret[i] = src[src.length - i - 1];
        }
        return ret;
    }

    private void writeBytes(byte[] buf) throws Exception {
        this.writeBytes(buf, 0, buf.length);
    }

    private void writeBytes(final byte[] buf, int offset, int length) throws Exception {
        if (this.tail == null) {
            this.tail = new ChunkBuffer(this.chunkSize);
        }
        int originalLength = length;
        // Each pass fills the tail as far as it can; if bytes remain, the full tail is drained
        // into chunks and the rest retried. With 2046 bytes in the tail and 4 to write, 2 fit, the
        // chunk is drained, and 2 start the new tail.
        while (true) {
            int written = this.tail.append(buf, offset, length);
            if (written >= length) {
                break;
            }
            this.chunks.add(this.tail.drain());
            offset += written;
            length -= written;
        }
        // Length advances once by the full count, after all bytes are stored.
        this.length += (long) originalLength;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws Exception {
        // ByteSink entry point; bytes arriving here are counted in length like any other write.
        this.writeBytes(buffer, offset, count);
    }

    /**
     * Stack with a permanent type-3 root at the bottom, which is also the first current element.
     */
    class ElementStack {
        public Element root;
        private Stack<Element> stack;

        public ElementStack() {
            this.root = new Element();
            this.root.type = 3;
            (this.stack = new Stack<Element>()).push(this.root);
        }

        public Element pop() {
            return this.stack.pop();
        }

        public void push(Element de) {
            this.stack.push(de);
        }
    }

    /**
     * Recycles Element objects so each start and end pair need not allocate.
     */
    class ElementPool {
        private final Stack<Element> free;

        private ElementPool() {
            this.free = new Stack<Element>();
        }

        public Element obtain() {
            // subtype is not reset; only binary elements read it, and startElement sets it for
            // them.
            if (!this.free.empty()) {
                final Element element = this.free.pop();
                element.name = null;
                element.type = 0;
                element.value = null;
                element.position = 0L;
                return element;
            }
            return new Element();
        }

        public void release(Element element) {
            this.free.push(element);
        }
    }

    class Element {
        public String name;
        public int type;
        public int subtype;
        public Object value;
        /**
         * Offset of the reserved length field for documents and arrays, otherwise -1.
         */
        public long position;

        private Element() {
            this.subtype = 0;
        }
    }

    /**
     * Fixed-capacity byte buffer used as the tail of the output.
     */
    class ChunkBuffer {
        private byte[] bytes;
        private int count;
        private int capacity;

        public ChunkBuffer(int capacity) {
            this.capacity = capacity;
            this.bytes = new byte[capacity];
        }

        public int size() {
            return this.count;
        }

        public int append(final byte[] buffer, final int offset, final int count) throws Exception {
            // Copies only as many bytes as fit and returns that count; the caller handles the
            // rest.
            final int rem = this.bytes.length - this.count;
            int length = count;
            if (length > rem) {
                length = rem;
            }
            System.arraycopy(buffer, offset, this.bytes, this.count, length);
            this.count += length;
            return length;
        }

        public byte[] toArray() {
            final byte[] tmp = new byte[this.count];
            System.arraycopy(this.bytes, 0, tmp, 0, tmp.length);
            return tmp;
        }

        /**
         * Returns a copy and empties the buffer, keeping the same backing array for the next
         * chunk.
         */
        public byte[] drain() {
            final byte[] result = this.toArray();
            this.count = 0;
            return result;
        }

        public void setByte(int pos, byte b) {
            // Overwrites a byte inside the filled region, used to patch lengths that fall in the
            // tail.
            this.bytes[pos] = b;
        }
    }
}
