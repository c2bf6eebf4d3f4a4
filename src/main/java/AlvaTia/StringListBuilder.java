/*
 * Collects items into groups: addItem appends to the open group and endGroup files it away. A
 * group ended with no items is stored as null, and getGroups stays null until the first endGroup.
 */
package AlvaTia;

import java.util.Vector;

class StringListBuilder implements ItemGroupHandler {
    private Vector current;
    private Vector<Vector> groups;

    @Override
    public void addItem(String item) {
        if (current == null) current = new Vector();
        current.add(item);
    }

    @Override
    public void endGroup() {
        if (groups == null) groups = new Vector();
        groups.add(current);
        current = null;
    }

    public Vector<Vector> getGroups() {
        return groups;
    }
}
