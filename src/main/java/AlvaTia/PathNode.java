/*
 * Builds and queries trees of path segments split from delimited column paths. fromPaths merges
 * all paths into one tree under a nameless root, so common prefixes are shared; parseEach builds a
 * separate chain for each path. In both, the node for a path's last segment is marked terminal and
 * carries that path's label and input position. join and trimToMatch follow the first child at
 * each level, buildPath climbs parent links, and getIndex and toMap find positions by label.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

class PathNode {

	/**
	 * Get the value by joining the tree of nodes using the given 
	 * delimiter
	 */
	public static String join(PathNode root, String delimiter) {
		
		// Only the first child is followed at each level, so for the merged tree of "a.b" and
		// "a.c" with "." the result is "a.b". The nameless root adds no text and no delimiter; a
		// null root throws NullPointerException.
		StringBuilder value = new StringBuilder();
		PathNode node = root;
		
		do {
			
			if (value.length() > 0) {
				
				value.append(delimiter);
			
			}
			
			if (node.name != null) {
				
				value.append(node.name);
			
			}
			
			if ((node.children != null) && (node.children.size() > 0)) {
					
				node = (PathNode)node.children.get(0);
				
			} else {
				
				node = null;
				
			}
		
		} while (node != null);
		
		return value.toString();
		
	}
	
	/**
	 * Returns null for null input, and the input itself when it has no children.
	 */
	public static PathNode firstLeaf(PathNode parent) {
		
		PathNode leaf = parent;
		while ((leaf != null) && (leaf.children != null) && (leaf.children.size() > 0)) {
			
			leaf = (PathNode)leaf.children.get(0);
			
		}
		
		return leaf;
	
	}
	
    public static String buildPath(PathNode node, String delimiter) {
    	
            StringBuilder path = new StringBuilder();
            Stack<String> names = new Stack<String>();

            // The climb stops at null or at the first nameless node, such as the root made by
            // fromPaths. The stack then yields names from root to leaf, so leaf "c" under "a" then
            // "b" gives "a.b.c".
            while ((node != null) && (node.name != null)) {
                
                    names.push(node.name);
                    node = node.parent;
                    
            }

            while (names.size() > 0) {
            	
                    path.append(names.pop());
                    if (names.size() > 0) {
                    	
                            path.append(delimiter);
                            
                    }
            }

            return path.toString();
    }
	
	/**
	 * Walks the first-child chain and builds the path. Before each node it tests the path so far
	 * plus that node's name against neck; on a match it returns the path without that node. With
	 * a→b→c and neck matching "a.b", the result is "a". Reaching a leaf without a match returns
	 * null.
	 */
	public static String trimToMatch(PathNode root, String neck, String delimiter) {
		
		StringBuilder path = new StringBuilder();
		PathNode node = root;
		boolean connected = false;
		
		do {
			
			if ((node.name != null) && (StringUtils.matchesPattern((path.length() > 0 ? path.toString() + delimiter : "") + node.name, neck))) {
				
				connected = true;
				
			}
			
			if (!connected) {
				
				if (path.length() > 0) {
					
					path.append(delimiter);
				
				}
				
				if (node.name != null) {
					
					path.append(node.name);
				
				}
				
				if ((node.children != null) && (node.children.size() > 0)) {
					
					node = (PathNode)node.children.get(0);
					
				} else {
					
					node = null;
					path = null;
					
				}
					
			}
				
		} while (!connected && (node != null));
		
		return (path == null) ? null : path.toString();
		
	}
	
	public static PathNode fromPaths(String[] paths, String[] labels) {
		
		return fromPaths(paths, labels, ",", ".");
		
	}
	
	/**
	 * labels must be at least as long as paths. Blank paths are skipped, and a path whose
	 * insertion throws is dropped silently. Either way i still advances, so stored indexes keep
	 * pointing into the input arrays. For example, {"a.b", "a.c"} gives root→a→{b (index 0), c
	 * (index 1)}.
	 */
	public static PathNode fromPaths(String[] paths, String[] labels, String exp, String delimiter) {
            
            PathNode parent = new PathNode();
            
            for (int i = 0; i < paths.length; i ++) {
            	
                String path = paths[i];
            	String exposed = labels[i];

                if (!StringUtils.isBlank(path)) {

                        try {
                        	
                                addSegments(parent, StringUtils.splitAndTrim(path, delimiter, true), 0, exposed, i);
                                
                        } catch (Exception ex) {
                        	
                                continue;
                                
                        }
                        
                }
                
            }

            return parent;
            
    }

    /**
     * Column names become paths and column labels become labels, so indexes follow column order.
     */
    public static PathNode fromColumnList(ExpressionList<Column> columns, String delimiter) {
    	
            ArrayList<String> paths = new ArrayList<String>();
            ArrayList<String> labels = new ArrayList<String>();

            for (int i = 0; i < columns.size(); i ++) {
            	
                    Column column = (Column)columns.get(i);
                    String exposed = column.getLabel();

                    paths.add(column.getName());
                    labels.add(exposed);
            }

            return fromPaths(paths.toArray(new String[paths.size()]), labels.toArray(new String[labels.size()]), ",", delimiter);
    }

	public static PathNode[] parseEach(String[] paths, String[] labels) {
		
		return parseEach(paths, labels, ",", ".");
		
	}
	
	/**
	 * Unlike fromPaths, each path gets its own root. Blank or failing paths are left out, so
	 * positions in the returned array can differ from input positions; each root's index field
	 * still holds the input position i.
	 */
	public static PathNode[] parseEach(String[] paths, String[] labels, String exp, String delimiter) {
		
		Vector<PathNode> roots = new Vector<PathNode>();
		
		for (int i = 0; i < paths.length; i ++) {
			
			String exposed = labels[i];
			String path = paths[i];
			
			if (!StringUtils.isBlank(path)) {
				
				try {
					
					roots.add(fromSegments(StringUtils.splitAndTrim(path, delimiter, true), exposed, i));
					
				} catch (Exception ex) {
					
					continue;
					
				}
			
			}
			
		}
		
		PathNode[] results = new PathNode[roots.size()];
		
		for (int i = 0; i < roots.size(); i ++) {
			
			results[i] = roots.get(i);
			
		}
		
		return results;
		
	}
	
	/**
	 * The root is nameless but gets index; a chain holds one node per segment, and only the last
	 * is made terminal with the label. With zero segments the root itself becomes terminal. Unlike
	 * addSegments, isIndex is never set here.
	 */
	private static PathNode fromSegments(Object[] values, String label, int index) {
		
		PathNode root = new PathNode();
		root.index = index;
		
		PathNode parent = root;
		for (int i = 0; i < values.length; i ++) {

			PathNode node = new PathNode();
			node.name = (String) values[i];
			parent.addChild(node);
			parent = node;

		}

		parent.index = index;
		parent.terminal = true;
		parent.label = label;		
		
		return root;
		
	}

	/**
	 * i is the position of the segment being placed. Existing children are reused through
	 * findChild, which is what merges shared prefixes. If a path repeats, the later path
	 * overwrites the terminal node's label and index.
	 */
	private static void addSegments(PathNode parent, Object[] values, int i, String exposed, int index) {
		
		if (values.length <= i) {
			
			return;
			
		}
		
        Object seg = values[i];
        String name = "" + seg;

        PathNode node = parent.findChild(name);
        if (node == null) {
        	
                node = new PathNode();
                node.name = name;
                
                if (PathNode.isNumeric(name)) {
                	
                	node.isIndex = true;
                
                }
                
                parent.addChild(node);
                
        }

        if (i == values.length - 1) {
        	
                node.terminal = true;
                node.label = exposed;
                node.index = index;
                
        } else {
        	
                addSegments(node, values, i + 1, exposed, index);
                
        }
	}
	
    /**
     * parent is set by addChild; children is created on the first addChild; index stays -1 on
     * nodes that end no path.
     */
    public PathNode parent;
    public List<PathNode> children;
    public String name;
    public boolean isIndex;
    public String label;
    public int index = -1;
    public boolean terminal = false;
    
     /**
      * Also sets the child's parent link, which buildPath relies on.
      */
     public void addChild(PathNode node) {
         
        if (this.children == null) {
        	
            this.children = new ArrayList<PathNode>();
            
        }
        
        this.children.add(node);
        node.parent = this;
     }

     /**
      * The first child in list order wins. Exact name equality matches, and a child named "[]"
      * accepts any numeric name, so "0" and "7" both resolve to an existing "[]" node. A null name
      * throws NullPointerException if any child exists.
      */
     public PathNode findChild(String name) {
         
        if (this.children == null) {
        	
            return null;
            
        }

        for (int i = 0, l = this.children.size(); i < l; i++) {
        	
            PathNode n = (PathNode)this.children.get(i);

            if ((name.equals(n.name))) {
            	
                return n;
                
            }
            
            if (("[]".equals(n.name)) && (PathNode.isNumeric(name))) {
            	
                return n;
                
            }
            
        }
        
        return null;
        
    }

	/**
	 * Returns -1 when no node in this subtree carries the label.
	 */
	public int getIndex(String exposed) {
		
		int index = -1;
		PathNode node = findNode(exposed);
		
		if (node != null) {
			
			index = node.index;
			
		}
		return index;
	}

	private PathNode findNode(String exposed) {
		
		return searchNode(exposed, this);
		
	}

	/**
	 * Parses a single path and reports whether any segment is an integer: "items.0.name" gives
	 * true and "items.name" gives false. The nameless root never counts, because parsing null
	 * fails.
	 */
	public static boolean matchesIndex(String json, String delimiter) {
		
		PathNode root = PathNode.fromPaths(new String[] {json}, new String[]{json}, ",", delimiter);
		return hasIndex(root);
		
	}
	
	/**
	 * Searches depth-first, checking each node before its children and earlier children first, and
	 * returns the first node whose label equals exposed. A null exposed throws
	 * NullPointerException.
	 */
	private static PathNode searchNode(String exposed, PathNode node) {
		
		if (null == node) {
			
			return null;
			
		}
		
		if (exposed.equals(node.label)) {
			
			return node;
									
		}
		
		PathNode result = null;
		int length = 0;
		
		if (node.children != null) {
			
			length = node.children.size();
		
		}
		
		for (int i = 0; i < length; i ++) {
			
			PathNode childNode = searchNode(exposed, (PathNode)node.children.get(i));
			
			if (childNode != null) {
				
				result = childNode;
				break;
			
			}
			
		}
		
		return result;
		
	}

	/**
	 * Maps the label of every terminal node to its index. When labels repeat, the terminal visited
	 * last in depth-first order wins.
	 */
	public HashMap toMap() {

		HashMap index = new HashMap();
		collect(this, index);

		return index;

	}
	
	private static boolean hasIndex(PathNode node) {
		if (PathNode.isNumeric(node.name)) {
			return true;
		}
		if (node.children != null) {
			for (PathNode child : node.children) {
				if (hasIndex(child)) {
					return true;
				}
			}
		}
		return false;
	}
	
    /**
     * Relies on Integer.parseInt, so "-3" counts, while "1.5", blank text, null and values beyond
     * int range do not.
     */
    private static boolean isNumeric(String str) {
    	
		boolean result = false;
		try {
			
			Integer.parseInt(str);
			result = true;
			
		} catch (Exception ex) {
			
		}
		
		return result;
		
	}

    private static void collect(PathNode node, HashMap ex) {
    	
		if (node.terminal) {
		
			ex.put(node.label, node.index);
		
		}
		
		if (node.children != null) {
			
			for (PathNode child :  node.children) {
				
				collect(child, ex);
				
			}
			
		}
		
	}
    
}
