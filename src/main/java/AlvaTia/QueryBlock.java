/*
 * A plain mutable node with public fields and no behaviour. The constructor sets every string
 * field to "" except limitText, and gives every collection a new empty instance, so callers can
 * add to them at once. It links to other blocks through children, a by-name child map, siblings,
 * and lists such as pending, ordered, grouped, filtered, resolved and unresolved.
 */
package AlvaTia;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class QueryBlock {

	public String alias;
	public String condition;
	public Hashtable<String, String> attributes;
	public Vector<String> keys;
	public String label;
	/**
	 * The only field the constructor leaves unset, so it starts as null.
	 */
	public String limitText;
	public String name ;
	public String sortKey;
	public String type ;
	
	public Vector<QueryBlock> children;
	public Vector<QueryBlock> siblings;
	public HashMap<String, QueryBlock> childrenByName;
	public Vector<QueryBlock> pending;
	public Vector<QueryBlock> ordered;
	public Vector<QueryBlock> grouped;
	public Vector<QueryBlock> filtered;
	public Vector<QueryBlock> resolved;
	public Vector<QueryBlock> unresolved;
	
	/**
	 * Each option name maps to a list of its values.
	 */
	public Hashtable<String, Vector<String>> options;
	
	public Hashtable<String, String> properties;
	
	public Vector<String> fieldNames;
	
	
	public QueryBlock() {
		alias = "";
		attributes = new Hashtable<String, String>();
		children = new Vector<QueryBlock>();
		keys = new Vector<String>();
		label = "";
		name = "";
		condition = "";
		sortKey = "";
		type = "";
		properties = new Hashtable<String, String>();
		fieldNames = new Vector<String>();
		
		siblings = new Vector<QueryBlock>();
		childrenByName = new HashMap<String, QueryBlock>();
		pending = new Vector<QueryBlock>();
		ordered = new Vector<QueryBlock>();
		grouped = new Vector<QueryBlock>();
		filtered = new Vector<QueryBlock>();
		resolved = new Vector<QueryBlock>();
		unresolved = new Vector<QueryBlock>();
		options = new Hashtable<String, Vector<String>>();
	}

}
