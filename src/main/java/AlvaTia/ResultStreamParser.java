/*
 * Builds DocumentBuilder trees from BsonDecoder callbacks. startDocument pushes a node onto a
 * stack of open documents and attaches it to its parent, value callbacks fill in the node on top,
 * and endDocument pops it. A completed top-level document is queued in results. Callers feed bytes
 * and then drain the queue with hasResults and nextResult, and isComplete turns true once the
 * expected count of top-level documents has been reached.
 */
package AlvaTia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;

public final class ResultStreamParser implements JsonHandler
{
	private BsonDecoder parser;
	private ValueStack stack = null;
	private ArrayList<DocumentBuilder> results = new ArrayList<DocumentBuilder>();
	
	/**
	 * The count of top-level documents still expected, lowered by endDocument and never below 0.
	 * The decoder-based constructor leaves it at 0, so such a parser reports complete from the
	 * start.
	 */
	private long expectedLength;
	
	public boolean isComplete() 
	{
		return 0l == expectedLength;
	}
	
	public long getExpectedLength() 
	{
		return expectedLength;
	}
	
	public ResultStreamParser(long documentLength)
	{
		this.parser = new BsonDecoder(this);
		
		stack = new ValueStack();
		
		expectedLength = documentLength;
	}
	
	/** A parser fed by the given decoder (set to report to it), so element types are read from that decoder. */
	ResultStreamParser(BsonDecoder decoder)
	{
		this.parser = decoder;
		stack = new ValueStack();
	}

	public boolean hasResults()
	{
		int size = results.size();
		return (size > 0);
	}
	
	/**
	 * Results come out in arrival order; calling this on an empty queue throws
	 * IndexOutOfBoundsException.
	 */
	public DocumentBuilder nextResult()
	{
		DocumentBuilder document = results.get(0);
		results.remove(0);
		
		return document;
	}
	
	public void feed(byte[] chunkedBody, int chunkLength, int read) throws Exception
	{		
		parser.decode(chunkedBody, chunkLength, read);
	}
	
	/**
	 * A last-in, first-out stack of open documents on a LinkedList; peek and pop throw
	 * NoSuchElementException when it is empty.
	 */
	class ValueStack
	{
		private LinkedList<DocumentBuilder> items = new LinkedList<DocumentBuilder> ();
		
		public ValueStack()
		{
		}
		
		public DocumentBuilder peek()
		{
			return items.getLast();
		}
		
		public DocumentBuilder pop()
		{	
			return items.removeLast();
		}
		
		public void push(DocumentBuilder item)
		{
			items.addLast(item);
		}
	}

	@Override
	public void onString(String value)
	{		
		DocumentBuilder topNode = stack.peek();
		
		topNode.value = value;
		
		if (parser.getCurrentCount() == 5) {
			topNode.subType = parser.getCurrentType();
		}
	}

	@Override
	public void endDocument(String name)
	{
		DocumentBuilder documentNode = stack.pop();
		
		// A nested document was already attached to its parent in startDocument, so only an
		// unnamed top-level one is queued. For example, with expectedLength 2, two top-level ends
		// bring it to 0, and isComplete becomes true.
		if (null == name) {
			results.add(documentNode);
			if (expectedLength > 0)
				expectedLength--;
		}
	}

	@Override
	public void startDocument(String fieldName, int documentType)
	{
		DocumentBuilder documentNode = new DocumentBuilder();
		documentNode.name = fieldName;
		documentNode.type = documentType;
		
		// A top-level document has a null name and no parent; a named one is attached as a child
		// of the open document on top.
		if (fieldName != null) {
			final DocumentBuilder currentNode = stack.peek();
			currentNode.addChild(documentNode);
			
			documentNode.parent = currentNode;
		}
		
		stack.push(documentNode);
	}
	
	@Override
	public void onLong(Long value) 
	{
		stack.peek().value = value;
	}

	@Override
	public void onInteger(Integer value)
	{
		stack.peek().value = value;
	}
	
	@Override
	public void onDecimal(BigDecimal value)
	{
		DocumentBuilder topNode = stack.peek();
		
		// A null decimal or double leaves any earlier value in place, whereas the long, integer
		// and boolean callbacks store null.
		if (null != value) {
			topNode.value = value;	
		}
	}
	
	@Override
	public void onDouble(Double value)
	{
		DocumentBuilder topNode = stack.peek();
		
		if (null != value) {
			topNode.value = value;	
		}
	}

	@Override
	public void onBoolean(Boolean value)
	{
		stack.peek().value = value;
	}
}
