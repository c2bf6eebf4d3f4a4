/*
 * Turns parser events into rows. Bytes go to a QueryResult parser that calls back here. On each
 * end event with a null name, the top stack entry is located under root and its column values are
 * filled. One row per child of the found node, with key values added, goes to sink. values is
 * shared across events and sized for keys plus columns.
 */
package AlvaTia;

import java.math.BigDecimal;

class XmlRowBuilder extends AbstractDataWriter implements JsonHandler
{
    private final Object[] values;
    private final QueryResult parser;
    private final PathNode root;
    private PathNode [] keys, columns;

    public XmlRowBuilder(ConnectionConfig settings, RowBuffer sink, PathNode root, PathNode[] keys, PathNode[] columns)
    {
        super(settings, sink);
        this.root = root;
        this.parser = new QueryResult(this);
        this.keys = keys;
        this.columns = columns;
        this.values = new Object[this.keys.length + this.columns.length];
    }


    @Override
    public void write(byte[] bytes, int offset, int length) throws Exception
    {
        parser.feed(bytes, offset, length);
    }

    @Override 
    public void onText(String inner)
    {
    }

    @Override
    public void onEndElement(String name)
    {
    	// Only end events with a null name close a record; named ends are ignored.
    	if(name!=null) 
    		return;
    	
    	int size = parser.getStack().size();
    	DocumentBuilder bb = (DocumentBuilder) parser.getStack().get(size-1);
    	// search the tree for the node that matches this record
        DocumentBuilder myNode = BsonUtil.findNode(bb, root);

        // nothing is emitted when the node cannot be found from the root
        if (null == myNode)
        {
            // Returning here emits no rows and leaves bb on the parser stack.
            return;
        }

        // Column values come from the stack entry bb, while rows are produced per child of myNode.
        fillRow(bb, columns, values, settings);
        for(int i = 0; i < myNode.getChildCount(); i++)
        {
        	emitChild(myNode.getChild(i), i, sink, keys, values);
        }
        
        // The handled entry is cleaned up and removed from the parser stack.
        bb.cleanUp();
        parser.getStack().remove(bb);
    }

    public static void fillRow(DocumentBuilder myNode, PathNode[] columns, Object[] values, ConnectionConfig settings)
    {
        // Every slot is nulled first, so a value from the previous record cannot remain in a slot
        // this record lacks.
        for (int i = 0; i < values.length; i++)
        {
            values[i] = null;
        }
        for (int i = 0; i < columns.length; i++)
        {
        	BsonUtil.fillOutputValue(values, myNode, columns[i],
        			settings.strictMode, settings.datetimeFormat, settings.readLevelHolder);
        }
    }

    
    public void emitChild(DocumentBuilder node, int index, RowBuffer rows, PathNode[] pathKey, Object[] values)
    {
        // Each row gets its own copy, so key values written for one child do not reach the shared
        // array or the next child.
        Object[] newValues = new Object[values.length];
        System.arraycopy(values, 0, newValues, 0, newValues.length);
        // A first key path of "$ROOT" skips this. Otherwise the node gets a type-16 child named by
        // settings.arrayIndexColumn, holding 3 for the third child.
        if(!"$ROOT".equals(pathKey[0].path))
        {
        	// if there is an intermediate array to report, add its row index
        	DocumentBuilder indexNode = new DocumentBuilder();
        	
        	indexNode.type = 16;
        	indexNode.name= settings.arrayIndexColumn;
        	indexNode.index = index+1; // array rows are numbered from 1
        	node.addChild(indexNode);
        }
        
        // Nodes of any type other than 3 or 4 get a child copying their type and index under the
        // parent's name; reading node.parent.name requires a parent.
        if(node.type != 3 && node.type!= 4)
        {
	        DocumentBuilder copyNode = new DocumentBuilder();
	        copyNode.type = node.type;
	        copyNode.name= node.parent.name;
	        copyNode.index = node.index;
	        node.addChild(copyNode);
        }
        
        for (int i = 0; i < pathKey.length; i++)
        {
        	BsonUtil.fillOutputValue(newValues, node, pathKey[i],
        			settings.strictMode, settings.datetimeFormat, settings.readLevelHolder);
        }
        
        
        //store the result	        
        rows.addRow(newValues);
    }

    /**
     * Scalar callbacks do nothing; rows are built from the parser's stack entries instead.
     */
    @Override
    public void onNamedInt(String x, int value){}
    @Override
    public void onLong(Long value){}
    @Override
    public void onInteger(Integer value){}
    @Override
    public void onDecimal(BigDecimal value){}
    @Override
    public void onDouble(Double value) {}
    @Override
    public void onBoolean(Boolean value) {}

}
