/*
 * Tree node for JSON data, linked to its parent, its previous and next siblings and its first and
 * last child, with childCount kept by insertAfter. getPath builds a slash path and getJsonPath
 * builds a bracketed JSON path, both from the root down. select walks tokens from a
 * StringTokenizer and find walks a PathStep. Each resolves one step per level and recurses into
 * the chosen node, and either may set that node's index.
 */
package AlvaTia;

import java.util.StringTokenizer;
import java.util.Vector;

public class JsonPathNode extends BaseEntity {
  private JsonPathNode parent;
  private JsonPathNode prev;
  private JsonPathNode next;
  private JsonPathNode firstChild;
  private JsonPathNode lastChild;
  StringBuffer text = new StringBuffer();
  int position;
  int count;
  int initialPosition;
  boolean ordered = false;
  private int childCount = 0;
  private String name = "";
  /**
   * Written only when a predicate picks this node; label and segment show it for unnamed nodes,
   * and it stays 0 otherwise.
   */
  private int index = 0;
  private int size = 0;

  public JsonPathNode() {
  }

  public JsonPathNode(JsonPathNode parent, int position) {
    this(parent, "", position);
  }

  public JsonPathNode(JsonPathNode parent, String name, int position) {
    this.name = name;
    this.parent = parent;
    this.position = position;
    this.initialPosition = position;
  }

  public int length() {
    return this.getSize();
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  private String label() {
    if (this.name.length() > 0) {
      return this.name;
    }
    return "[" + this.index + "]";
  }

  public String toPath(boolean absolute) {
    if (absolute) {
      return this.getJsonPath();
    }
    return this.getPath();
  }

  /**
   * Recurses up to the root, so a root named "json" with a child "a" gives "/json/a".
   */
  public String getPath() {
    String prefix = "";
    if (this.parent != null) {
      prefix = this.parent.getPath();
    }
    return prefix + "/" + label();
  }

  /**
   * The name "json" becomes the root marker "$", so that same child's path is "$['a']".
   */
  private String segment() {
    if (this.name.length() > 0) {
      if (this.name.equals("json")) {
        return "$";
      }
      else {
        return "['" + this.name + "']";
      }
    }
    return "[" + this.index + "]";
  }

  public String getJsonPath() {
    String prefix = "";
    if (this.parent != null) {
      prefix = this.parent.getJsonPath();
    }
    return prefix + this.segment();
  }

  public JsonPathNode getFirstChild() {
    return firstChild;
  }

  public JsonPathNode getNext() {
    return next;
  }

  public JsonPathNode getParent() {
    return parent;
  }

  public int getChildCount() {
    return childCount;
  }

  /**
   * Returns detached copies carrying only name, position, text and size, with no parent, siblings
   * or children and index reset to 0, so changing them never affects this tree.
   */
  public Vector getChildren() {
    Vector children = new Vector(this.childCount);
    JsonPathNode child = this.firstChild;
    while (child != null) {
      JsonPathNode node = new JsonPathNode(null, child.name, child.position);
      node.setText(child.getText());
      node.setSize(child.length());
      children.add(node);
      child = child.next;
    }
    return children;
  }

  /**
   * Consumes one token per call and recurses on the chosen node with splitPredicates off, so only
   * the first token can use that mode; an exhausted tokenizer throws NoSuchElementException.
   */
  public JsonPathNode select(StringTokenizer path, boolean splitPredicates,
                             boolean indexFromZero) {
    JsonPathNode selectNode = null;
    String token = path.nextToken();

    if (token.equals(".")) {
      selectNode = this;
    }
    else if (token.equals("..") || token.equals("Parent::") || token.equals("++")) {
      selectNode = this.parent;
    }
    else if (token.equals("next()") || token.equals("following-sibling::*[1]")) {
      selectNode = this.next;
    }
    else if (token.equals("prev()") || token.equals("preceding-sibling::*[1]")) {
      selectNode = this.prev;
    }
    else if (token.equals("last()")) {
      // "last()" moves to the last sibling of this node, not to a child.
      selectNode = this;
      while (selectNode.next != null) {
        selectNode = selectNode.next;
      }
    }
    else if (token.equals("child::*[1]") || token.equals("--")) {
      selectNode = this.firstChild;
    }
    else {
      String[] split = new String[] {""};
      token = splitPredicate(token, split);
      String indexStr = split[0];
      // A name picks the first child matching it case-insensitively, and a predicate then indexes
      // that child's own children, so "b[2]" gives the second child of b, not the second b.
      if (NameUtil.isWildcard(token) == false && splitPredicates == false) {
        selectNode = this.firstChild;
        while (selectNode != null && !selectNode.matchesName(token)) {
          selectNode = selectNode.next;
        }
        if (selectNode == null) {
          return null;
        }
      }
      if (indexStr.length() > 0) {
        // With a wildcard name, or in predicate mode, nothing has been picked yet, so the
        // predicate applies to this node's children.
        if (selectNode == null) {
          selectNode = this;
        }
        selectNode = selectNode.selectIndexed(indexStr, splitPredicates,
            indexFromZero);
        if (selectNode == null) {
          return null;
        }
      }
    }
    // In predicate mode, a token that matches this node's own name overrides any earlier choice
    // and returns this node.
    if (splitPredicates) {
      if (this.matchesName(token)) {
        selectNode = this;
      }
    }
    if (path.hasMoreTokens() && selectNode != null) {
      return selectNode.select(path, false, indexFromZero);
    }
    return selectNode;
  }

  private JsonPathNode selectIndexed(String indexStr, boolean splitPredicate,
                                     boolean indexFromZero) {
    JsonPathNode selectNode = null;
    int index = 0;
    int offset = 0;
    // Numeric predicates count from 1, unless indexFromZero, which turns "3" into 4: the fourth
    // child is picked and labelled "[3]". Values outside 1..childCount give null, and in predicate
    // mode only position 1 succeeds, returning this node.
    if (isNumeric(indexStr)) {
      index = parseIndex(indexStr);
      if (indexFromZero) {
        index++;
      }
      if (index < 1 || index > this.childCount) {
        return null;
      }
      if (splitPredicate) {
        if (index == 1) {
          return this;
        }
        return null;
      }
      selectNode = this.firstChild;
      while (selectNode != null) {
        index--;
        if (index == 0) {
          break;
        }
        selectNode = selectNode.next;
      }
      selectNode.index = this.parseIndex(indexStr);
    }
    else {
      if (!indexStr.startsWith("last()")) {
        return null;
      }
      // "last()-n" steps n siblings back from the last child
      if ((offset = indexStr.indexOf('-')) > -1) {
        String suffix = indexStr.substring(offset + 1).trim();
        if (!isNumeric(suffix)) {
          return null;
        }
        index = parseIndex(suffix);
      }
      // Without a suffix n is 0 and the last child is chosen; with 5 children, "last()-1" gives
      // the fourth child, labelled "[4]".
      selectNode = this.lastChild;
      int lastIndex = this.childCount - index;
      while (selectNode != null) {
        if (index == 0) {
          break;
        }
        index--;
        selectNode = selectNode.prev;
      }
      if (selectNode == null) {
        return null;
      }
      selectNode.index = lastIndex;
    }
    return selectNode;
  }

  /**
   * "@" and "$" resolve to this node, and ".." resolves to null.
   */
  public JsonPathNode find(PathStep path) {
    JsonPathNode selectNode = null;
    int index = 0;
    int offset = 0;
    String token = path.text();

    if (token.equals("@") || token.equals("$")) {
      selectNode = this;
    }
    else if (token.equals("..")) {
      return null;
    }
    else {
      String[] split = new String[] {""};
      token = splitPredicate(token, split);
      String indexStr = split[0];
      if (indexStr.length() > 0 && this.firstChild != null) {
        // Counts from 0 among children whose names match: with children a, b, a, the predicate
        // "a[1]" passes the first a and the b and stops on the second a, labelled "[1]"; the
        // bounds check uses the total child count.
        if (isNumeric(indexStr)) {
          index = parseIndex(indexStr);
          if (index < 0 || index >= this.childCount) {
            return null;
          }
          selectNode = this.firstChild;
          while (selectNode != null) {
            if (selectNode.matchesName(token)) {
              index--;
            }
            if (index < 0) {
              break;
            }
            selectNode = selectNode.next;
          }
          if (selectNode == null) {
            return null;
          }
          selectNode.index = this.parseIndex(indexStr);
        }
        else {
          if (!indexStr.startsWith("last()")) {
            return null;
          }
          if ((offset = indexStr.indexOf("-")) > -1) {
            String suffix = indexStr.substring(offset + 1).trim();
            if (!isNumeric(suffix)) {
              return null;
            }
            index = parseIndex(suffix);
          }
          selectNode = this.lastChild;
          // Steps back over matching names only, while the label is computed from all children.
          int lastIndex = selectNode.parent.childCount - index;
          while (selectNode != null) {
            if (selectNode.matchesName(token)) {
              if (index == 0) {
                break;
              }
              index--;
            }
            selectNode = selectNode.prev;
          }
          if (selectNode == null) {
            return null;
          }
          selectNode.index = lastIndex;
        }
      }
      else {
        // Without a predicate, or with no children at all, the first matching child is returned,
        // or null.
        selectNode = this.firstChild;
        while (selectNode != null && !selectNode.matchesName(token)) {
          selectNode = selectNode.next;
        }
      }
    }
    // Keeps descending while the step reports isChained, passing the same PathStep object to the
    // chosen node.
    if (path.isChained() && selectNode != null) {
      return selectNode.find(path);
    }
    return selectNode;
  }

  public boolean matchesName(String name) {
    if (name.length() == 0 || name.equals("*")) {
      return true;
    }
    return this.name.equalsIgnoreCase(name);
  }

  /**
   * Splits "name[pred]" into the returned name and the predicate text in split[0], which is left
   * unchanged when there is no predicate. "items[2]" gives "items" and "2", and text after the
   * closing bracket is dropped. With backslashes present, \[, \] and \\ become literal characters,
   * so a\[b\][0] gives a[b] and "0".
   */
  private static String splitPredicate(String token, String[] split) {
    if (token.contains("\\")) {
      StringBuffer temp = new StringBuffer();
      for (int i = 0; i < token.length(); i++) {
        char c = token.charAt(i);
        if (c == '\\' && i + 1 < token.length()){
          char n = token.charAt(i+1);
          if (n == '[' || n == ']' || n == '\\'){
            i++;
            temp.append(token.charAt(i));
            continue;
          }
        }
        if (c == '['){
          int index = token.indexOf("]", i);
          if (index > i){
            split[0] = token.substring(i + 1, index);
            break;
          }
        }
        temp.append(c);
      }
      return temp.toString();
    }
    else if (token.contains("[")){
      int startIndex = token.indexOf("[");
      int endIndex = token.indexOf("]", startIndex);
      if (endIndex > startIndex) {
        split[0] = token.substring(startIndex + 1, endIndex);
        return token.substring(0, startIndex);
      }
      else {
        return token;
      }
    }
    else {
      return token;
    }
  }

  private static boolean isNumeric(String token) {
    for (int i = 0; i < token.length(); i++) {
      if (!Character.isDigit(token.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Expects isNumeric to have passed; digits accumulate left to right, so "007" gives 7, and very
   * long values wrap around int.
   */
  private static int parseIndex(String token) {
    int index = 0;
    for (int i = 0; i < token.length(); i++) {
      index = index * 10 + (token.charAt(i) - '0');
    }
    return index;
  }

  public void appendChild(JsonPathNode child) {
    child.parent = this;
    this.insertAfter(this.lastChild, child);
  }

  private void insertAfter(JsonPathNode sibling, JsonPathNode child) {
    this.childCount++;
    // An empty list, or a null sibling, sends the child to the front through prependChild;
    // lastChild moves only when the child is inserted after the current tail.
    if (this.firstChild != null && this.lastChild != null && sibling != null) {
      JsonPathNode next = sibling.next;
      sibling.next = child;
      child.prev = sibling;
      child.next = next;
      if (next == null) {
        this.lastChild = child;
      }
    }
    else {
      this.prependChild(child);
    }
  }

  private void prependChild(JsonPathNode child) {
    if (this.firstChild == null) {
      this.lastChild = this.firstChild = child;
      child.prev = null;
      child.next = null;
    }
    else {
      child.next = this.firstChild;
      this.firstChild.prev = child;
      this.firstChild = child;
    }
  }

  public JsonPathNode findChild(String name) {
    JsonPathNode child = this.firstChild;
    while (child != null) {
      if (child.matchesName(name)) {
        return child;
      }
      child = child.next;
    }
    return null;
  }

  /**
   * Counts from 0: a position past the end gives null, and a negative position gives the first
   * child.
   */
  public JsonPathNode getChildAt(int position) {
    JsonPathNode child = this.firstChild;
    while (position-- > 0 && child != null) {
      child = child.next;
    }
    return child;
  }

  public String getText() {
    return this.text.toString();
  }

  public void setText(String value) {
    this.text.setLength(0);
    this.text.append(value);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

}
