/*
 * Collects the mappers of added items in arrival order, applying each item's name to its mapper
 * through StringUtils.applyValue before storing it; getItems returns that same Vector.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.Vector;

class ItemCollector implements ItemSink, ItemListSink {
    private Vector<ValueMapper> items = new Vector<>();

    public Vector<ValueMapper> getItems() {
        return items;
    }

    @Override
    public void loadItems(ArrayList<ValueMapper> items) throws DriverException {
    }

    @Override
    public void addItem(ItemData object) throws DriverException {
        ValueMapper mapper = object.getMapper();
        StringUtils.applyValue(object.getName(), mapper, false);
        items.add(mapper);
    }
}
