/*
 * Turns a decoded BSON byte stream into one JSON text column per top-level document and adds each
 * as a row to the sink. write feeds bytes to the BsonDecoder, which calls back startDocument,
 * endDocument and the on* value methods on this writer. A stack of frames, each with its own
 * buffer, tracks nested objects and arrays; output always points at the buffer being filled.
 * Values are rendered by their decoder type code, in strict or wrapped extended-JSON form
 * depending on settings.strictMode.
 */
package AlvaTia;

import java.math.BigDecimal;
import java.util.LinkedList;

final class JsonResultWriter extends AbstractDataWriter implements JsonHandler {

	/**
	 * The decoder is given this writer as its handler, so decoding drives all the callbacks below
	 * on the same thread.
	 */
	private final BsonDecoder decoder = new BsonDecoder(this);
	private final FrameStack frameStack = new FrameStack();
	/**
	 * Replaced with a fresh one-element array at each top-level start, so each row passed to the
	 * sink is a separate array.
	 */
	private Object[] valueArray;
	/**
	 * Points at the top frame's buffer and is reassigned on every push and pop, so value callbacks
	 * need no frame lookup.
	 */
	private StringBuilder output;

  
	// local charset to format the date strings
	private final ReadLevelHolder charset;  
	
	public JsonResultWriter(ConnectionConfig s, RowBuffer sink) {
		super(s, sink);
		this.charset = s.readLevelHolder;
	}

	@Override
	public void write(byte[] buffer, int start, int end) throws Exception {
		decoder.decode(buffer, start, end);
	}

	private void writeString(Object val, StringBuilder out) {
		ExtendedJsonWriter.escapeString((String) val, true, out);
	}

	private void writeText(Object val, StringBuilder out) {
	    if (settings.strictMode) {
	      ExtendedJsonWriter.appendObjectId(out, (String) val);
	    }
	    else {
	      ExtendedJsonWriter.appendWrapped(out, ExtendedJsonWriter.objectIdName, val, true);
	    }
	}

private void writeLong(Object val, StringBuilder out) {
if (settings.strictMode) {
      ExtendedJsonWriter.appendNumberLong(out, (Long) val);
    }
    else {
      ExtendedJsonWriter.appendWrapped(out, ExtendedJsonWriter.numberLongName, val, true);
    }
	}
	private void writeObject(Object val, StringBuilder out) {
	    if (settings.strictMode) {
	      ExtendedJsonWriter.appendNumberDecimal(out, val);
	    }
	    else {
	      ExtendedJsonWriter.appendWrapped(out, ExtendedJsonWriter.numberDecimalName, val, true);
	    }
	}
	
	/**
	 * Values BsonDates cannot represent as dates fall back to plain long output; representable
	 * ones are written as a date, in non-strict mode as an ISO string formatted with the holder.
	 */
	private void writeNumber(Object val, StringBuilder out) {
	    if (settings.strictMode) {
	    	if(!BsonDates.isRepresentable((Long) val)){
	    		ExtendedJsonWriter.appendDateLong(out, (Long) val);
	    	}else{
	    		ExtendedJsonWriter.appendDate(out, val);
	    	}
	    }
	    else {
	    	if(!BsonDates.isRepresentable((Long) val)){
		    	writeLong(val, out);
	    	}else{
	    	try {
	    		// print the default format
	    		String str = BsonDates.toIsoString((Long) val, charset);
	    		ExtendedJsonWriter.appendWrapped(out, ExtendedJsonWriter.isoDateName, str, true);
	    	} catch (Exception e) {
	    		throw ErrorFactory2.create(ErrorMessages.newErrorWithCause(e, StringUtils.messageOf(e)));
	    	}
	    	}
	    }
	}
	
	private void writeTimestamp(Object val, StringBuilder out) {
		// The long is split into two ints that become the timestamp's two parts, in order.
		int[] parts = ExtendedJsonWriter.splitLong((Long) val);
	    if (settings.strictMode) {
	      ExtendedJsonWriter.appendTimestamp(out, parts[0], parts[1]);
	    }
	    else {
	      ExtendedJsonWriter.appendWrapped(out, ExtendedJsonWriter.timestampName, parts[0] + ", " + parts[1], false);
	    }
	}
	
	/**
	 * The binary subtype comes from the decoder's current type, so this must run while the decoder
	 * is still on this element.
	 */
	private void writeCursorString(Object val, StringBuilder out) {
	    int type = decoder.getCurrentType();
	    String str = (String) val;
	    if (settings.strictMode) {
	      ExtendedJsonWriter.appendBinData(out, str, type);
	    }
	    else {
	      ExtendedJsonWriter.appendWrapped(out, ExtendedJsonWriter.binDataName, (type + ", \"" + str + "\""), false);
	    }
	}
	
private void writeNullable(Object val, StringBuilder out) {
	if (val == null) {
		out.append("null");
	} else {
		out.append(val);
	}
	}

/**
 * Dispatches on the decoder's type code; codes not listed, and code 10 for values, write only
 * fixed text or nothing, so an unknown type leaves an empty slot after its key.
 */
private void writeTyped(Object val, int type, StringBuilder out) {
	switch (type) {  
	case 1:
		writeNullable(val, out);
	break;
	case 2:
		writeString(val, out);		
	break;
	case 5:
		writeCursorString(val, out);		
	break;
	case 6:
		out.append(val);
	break;
	case 7:
		writeText(val, out);
	break;
	case 8:
		out.append(val);
	break;
	case 9:
		writeNumber(val, out);		
	break;
	case 10:
		out.append("null");
	break;
	case 11:
	case 12:
	case 13:
	case 14:
	case 15:
	case 16:
		out.append(val);
	break;
	case 17:
		writeTimestamp(val, out);
	break;
	case 18:
		writeLong(val, out);		
	break;
	case 19:
		writeObject(val, out);		
	break;
	case 127:
	case 255:
		out.append(val);
	break;
	case 65535:
		writeString(val, out);
	break;
	default:
	break;
	}
	  }

/**
 * The parameter named key carries the string value; its key was already written by startDocument.
 */
@Override
public void onString(String key) {
	writeTyped(key, decoder.getCurrentCount(), output);	
}

/**
 * A null key ends the top-level document: the root frame is popped, wrapped in braces and sent to
 * the sink as one row, and its buffer is released.
 */
@Override
public void endDocument(String key) {
	if (null == key) {
	  // We have reached the end of the top level object
	  Frame currentFrame = frameStack.popFrame();		
      valueArray[0] = "{"+ currentFrame.buffer.toString() +"}";

      sink.addRow(valueArray);	
		// Free the current frame memory
      currentFrame.buffer = null;		
		return;
	}	
	// Frames of type 3 close with braces and type 4 with brackets, each appended to the parent's
	// buffer, and output moves back to the parent; other codes change nothing since no frame was
	// pushed.
	int appCurCnt = decoder.getCurrentCount();		
	if(appCurCnt == 3){
		Frame currentFrame = frameStack.popFrame();
 		Frame parentFrame = frameStack.peekFrame();
 		parentFrame.buffer.append("{").append(currentFrame.buffer.toString()).append("}");
		currentFrame.buffer = null;
		output = parentFrame.buffer;
	} 
	else if(appCurCnt == 4){
		Frame currentFrame = frameStack.popFrame();
 		Frame parentFrame = frameStack.peekFrame();
 		parentFrame.buffer.append("[").append(currentFrame.buffer.toString()).append("]");
 		currentFrame.buffer = null;
 		output = parentFrame.buffer;
	}
}

/**
 * Called for every element: it writes a separator and, outside type-4 frames, the quoted key, then
 * pushes a frame only for codes 3 and 4. If the decoder reports {a: {b: 1}}, the root buffer ends
 * as "a": {"b": 1} and the row becomes {"a": {"b": 1}}.
 */
@Override
public void startDocument(String key, int current) {
	if (null == key) {	
		valueArray = new Object[1];
	    
	    Frame rootFrame = new Frame();
	    rootFrame.frameType = current;
	    
	    frameStack.pushFrame(rootFrame);
	    output = rootFrame.buffer;
		return;
	}
	// A separator is needed only after earlier content in the same buffer, so the first element of
	// each object or array gets none.
	if (output.length() > 0) {
		output.append(", ");
	}  
	// array elements are written without a key
	if(frameStack.peekFrame().frameType != 4){
		output.append("\"").append(key).append("\"").append(": ");
	}
	if (current == 3) {			
	    Frame objFrame = new Frame();
	    objFrame.frameType = current;
	    frameStack.pushFrame(objFrame);
	    output = objFrame.buffer;
	}else if (current == 4)  {
		Frame arrFrame = new Frame();
		arrFrame.frameType = current;
		frameStack.pushFrame(arrFrame);
		output = arrFrame.buffer;
	}
}

@Override
public void onLong(Long value) {
	writeTyped(value, decoder.getCurrentCount(), output);
}
@Override
public void onInteger(Integer value) {
	writeTyped(value, decoder.getCurrentCount(), output);
}
@Override
public void onDecimal(BigDecimal object) {
	writeTyped(object, decoder.getCurrentCount(), output);
}
@Override
public void onDouble(Double decodeDouble) {	
	writeTyped(decodeDouble, decoder.getCurrentCount(), output);
}

@Override
public void onBoolean(Boolean decodeBoolean) {
	writeTyped(decodeBoolean, decoder.getCurrentCount(), output);
}


/**
 * One nesting level: its type code decides key handling and closing brackets, and its buffer
 * collects the level's JSON text.
 */
class Frame {
    public int frameType;
    public StringBuilder buffer;
	private Frame() {
		this.buffer = new StringBuilder();
	}
}

/**
 * The list's last element is the top of the stack; peek and pop on an empty stack throw
 * NoSuchElementException.
 */
class FrameStack {

    private LinkedList<Frame> frames = new LinkedList<Frame>();

	public FrameStack() {}

	public Frame peekFrame()
	{
		return frames.getLast();
	}

	public Frame popFrame()
	{
		return frames.removeLast();
	}

	public void pushFrame(Frame frame)
	{
		frames.addLast(frame);
	}
}




}
