/*
 * Builds a tree from parsed nodes and the tokens that bound them. Nodes added before any group
 * exists go into headItems. After a group opens, the first node added while the group has no items
 * becomes its head, and later nodes attach to the group's last item. allItems keeps every node in
 * the order it was added. Groups are created on demand, so token calls made before any group
 * exists start one.
 */
package AlvaTia;

import java.util.ArrayList;

class ExpressionTreeBuilder{

    private Token leftRef = null;
    private Token rightRef = null;

    private ArrayList<NodeGroup> groups = new ArrayList<NodeGroup>();
    private ArrayList<Node> headItems = new ArrayList<Node>();
    private ArrayList<Node> allItems = new ArrayList<Node>();

    public void setLeft(Token leftRef) {
        this.leftRef = leftRef;
    }

    public void setRight(Token rightRef) {
        this.rightRef = rightRef;
    }

    public void addToNewGroup(Token op) {
        createGroup().setStartToken(op);
    }

    public void addToCurrentGroup(Token op) {
        currentGroup().setEndToken(op);
    }

    public void addToNewItem(Token op) {
        createItem().setStartToken(op);
    }

    public void addToLastItem(Token op) {
        lastItem().setEndToken(op);
    }

    /**
     * The last branch is reached only when the current group has at least one item, so lastItem
     * does not return null there.
     */
    public void addItem(Node item) {
        if (groups.size() == 0)
            headItems.add(item);
        else if (currentGroup().getItems().size() == 0)
            currentGroup().setHead(item);
        else
            lastItem().addNode(item);
        allItems.add(item);
    }

    private NodeGroup currentGroup() {
        if (groups.size() == 0)
            return createGroup();
        return groups.get(groups.size()-1);
    }

    private NodeGroup createGroup() {
        NodeGroup grp = new NodeGroup();
        groups.add(grp);
        return groups.get(groups.size()-1);
    }

    /**
     * Returns null when the current group has no items yet.
     */
    private NodeItem lastItem() {
        ArrayList<NodeItem> itemsList = currentGroup().getItems();
        if (itemsList.size() == 0)
            return null;
        return itemsList.get(itemsList.size()-1);
    }

    private NodeItem createItem() {
        ArrayList<NodeItem> itemsList = currentGroup().getItems();
        itemsList.add(new NodeItem());
        return itemsList.get(itemsList.size()-1);
    }
}
