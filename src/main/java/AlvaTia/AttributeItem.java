package AlvaTia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * AttributeItem
 * <br>An item of named attribute values kept either in an {@link ItemAttributes} store
 * or in a {@link HashItem} store. Linked items may be consulted when looking up values.
 */

public class AttributeItem {

    /** Constructs a HashMap based, case insensitive item with the name 'anonymous'. */
    public AttributeItem() {
        this("anonymous", false, true);
    }

    /**
     * Constructs a HashMap based, case insensitive item.
     *
     * @param name The name of the item.
     */
    public AttributeItem(String name) {
        this(name, false, true);
    }

    /**
     * Constructs an item.
     *
     * @param name The name of the item.
     * @param caseSensitive true to ensure strict capitalization check.
     * @param vectorBased true to use the ItemAttributes store, false to use the HashItem store.
     */
    public AttributeItem(String name, boolean caseSensitive, boolean vectorBased) {
        this.name = name;
        this.vectorBased = vectorBased;
        if (vectorBased) {
            vectorItem = new ItemAttributes(caseSensitive);
        }
        else {
            hashItem = new HashItem(caseSensitive);
        }
    }


    /**
     * Constructs an item over an existing ItemAttributes store.
     *
     * @param name The name of the item.
     * @param vectorItem The store of the item.
     */
    public AttributeItem(String name, ItemAttributes vectorItem) {
        this.name = name;
        vectorBased = true;
        this.vectorItem = vectorItem;
    }

    /**
     * Constructs an item over an existing HashItem store.
     *
     * @param name The name of the item.
     * @param hashItem The store of the item.
     */
    public AttributeItem(String name, HashItem hashItem) {
        this.name = name;
        vectorBased = false;
        this.hashItem = hashItem;
    }

    /**
     * Copy function. Copies the store, the stored properties and the values.
     * @param source the source AttributeItem
     * @param combine true to copy the linked items as well
     * @return the copied attributeItem
     */
    public static AttributeItem copy(AttributeItem source, boolean combine) throws DriverException {
        AttributeItem result = null;
        if (source.isVectorBased()) {
            result = new AttributeItem(source.name, ItemAttributes.copy(source.vectorItem));
        }
        else {
            result = new AttributeItem(source.name, HashItem.copy(source.hashItem));
        }
        if (combine) {
            if (source.linkedItems != null) {
                result.linkedItems = new ArrayList();
                result.linkedItems.addAll(source.linkedItems);
            }
        }
        if (source.attributes != null) {
            String key;
            Enumeration enumeration = ConfigUtil.keys(source.attributes);
            while (enumeration.hasMoreElements()) {
                key = (String) enumeration.nextElement();
                result.setAttribute(key, (String) source.attributes.get(key));
            }
        }

        result.setValues(source.getValues());
        return result;
    }

    public static AttributeItem copyShallow(AttributeItem source, boolean combine) {
        AttributeItem result = null;
        String name = source.name;
        if (source.isVectorBased()) {
            ItemAttributes vectorItem = new ItemAttributes(source.isDirty());
            try {
                vectorItem.setAttributes(source.getIndexMap());
            }
            catch (DriverException dx) {
                // the attribute index is optional for the copy
            }
            result = new AttributeItem(name, vectorItem);
            result.setValues(source.getValues());
        }
        else {
            HashItem hashItem = HashItem.copyShallow(source.hashItem);
            result = new AttributeItem(name, hashItem);
        }
        if (combine) {
            result.linkedItems = source.linkedItems;
        }
        return result;
    }


    /**
     * Builds a new item holding the attributes which match the given name.
     * @param name The name pattern of the attributes to take.
     * @param combine true to collect from the linked items as well.
     * @return The new item.
     */
    public AttributeItem subItem(String name, boolean combine) throws DriverException {

        AttributeItem result = new AttributeItem(this.name, vectorBased ? vectorItem.isCaseSensitive() : hashItem.isCaseSensitive(), vectorBased);
        // Get the names:
        Vector names = this.collectNames(name, combine);
        for (int i = 0; i < names.size(); i++) {
            name = (String) names.elementAt(i);
            if (this.vectorBased) {
                result.putValues(name, new Vector(findVector(name, combine)));
            }
            else result.putValue(name, getValueWith(name, combine));
        }
        return result;
    }

    /** Gets the case flag of the underlying store.
     * @return The case flag of the underlying store.
     */
    public boolean isDirty() {
        if (vectorBased) {
            return vectorItem.isCaseSensitive();
        }
        else return hashItem.isCaseSensitive();
    }

    /** Sets the case flag of the underlying store.
     * @param dirty The case flag of the underlying store.
     */
    public void setDirty(boolean dirty) throws DriverException {
        if (vectorBased) {
            vectorItem.setCaseSensitive(dirty);
        }
        else hashItem.setCaseSensitive(dirty);
    }


    /** Adds a linked item unless it is already linked.
     * @param item the linked item.
     */
    public void addLinked(AttributeItem item) {
        if (this.linkedItems == null) {
            this.linkedItems = new ArrayList();
        }
        else if (this.linkedItems.contains(item)) {
            return;
        }
        this.linkedItems.add(item);
    }

    /** Clears the linked items. */
    public void clearLinked() {
        if (this.linkedItems != null) {
            this.linkedItems.clear();
        }
    }

    /** Adds the value to the attribute.
     * @param name An attribute name.
     * @param value An attribute value.
     */
    public void setValue(String name, String value) throws DriverException {
        if (vectorBased) {
            vectorItem.addValue(name, value);
        }
        else {
            hashItem.addValue(name, value);
        }
    }

    /** Removes the attributes matching the filter from the store.
     * @param attributeFilter The name pattern; null, "*" or "*:*" passes null to the store.
     */
    public void applyFilter(String attributeFilter) throws DriverException {
        Vector excludeNames = null;
        if (attributeFilter != null) {
            if (!attributeFilter.equals("*") && !attributeFilter.equals("*:*")) {
                excludeNames = collectNames(attributeFilter, false);
            }
        }
        if (vectorBased) {
            vectorItem.removeAttributes(excludeNames);
        }
        else {
           hashItem.removeAttributes(excludeNames);
        }
    }

    /** Gets the attribute hashtable.
     * @return The attribute hashtable.
     */
    public HashMap getIndexMap() throws DriverException {
        if (vectorBased) {
            return vectorItem.getAttributes();
        }
        else {
            throw new DriverException("rsbVectorItem", "The attribute hash is not available for the Vector items.");
        }
    }

    /** Gets the vector of values kept in order by the store.
     * @return The list of values.
     */
    public Vector getValues() {
        return vectorBased ? vectorItem.getNames() : hashItem.getNames();
    }

    /** Adds the value to the vector of values.
     * @param value A value.
     */
    public void addValue(String value) throws DriverException {
        getValues().add(value);
    }

    /** Sets the vector of values kept in order by the store.
     * @param values The list of values.
     */
    public void setValues(Vector values) {
        if (vectorBased) {
            vectorItem.setNames(values);
        }
        else hashItem.setNames(values);
    }

    /** Merges with the another item.
     * @param source The source item.
     * @param combine true to take over the linked items of the source.
     */
    public void mergeFrom(AttributeItem source, boolean combine) throws DriverException {
        if (vectorBased) {
            vectorItem.mergeFrom(source.vectorItem);
        }
        else {
            hashItem.mergeFrom(source.hashItem);
        }
        if (combine && (source.linkedItems != null)) {
            if (this.linkedItems == null) {
                this.linkedItems = new ArrayList();
            }
            this.linkedItems.addAll(source.linkedItems);
        }
    }

    /**
     * Gets the index of a key.
     * @param name the key.
     * @return the index of the key.
     */
    public int getIndex(String name) throws DriverException {
        if (vectorBased) {
            throw new DriverException("rsbHashItem", "Using a key index is not applicable for a hashtable based item.");
        }
        return hashItem.indexOf(name);
    }


    /** Gets the value of an attribute, collecting from the linked items.
     * @param name An attribute name.
     * @return An attribute value or null.
     */
    public String getValue(String name) throws DriverException {
        return getValueWith(name, true);
    }

    /** Gets the value of an attribute.
     * @param name An attribute name.
     * @param combine true to collect from the linked items
     * @return An attribute value or null.
     */
    public String getValueWith(String name, boolean combine) throws DriverException {
        if (vectorBased) {
            AttributeName nameSpec = ConfigUtil.parseName(name, vectorItem.isCaseSensitive());

            if (nameSpec == null) {
                return null;
            }
            return formatValue(nameSpec, combine);
        }
        else {
            return (String) findObject(name, combine, -1);
        }
    }

    /** Formats the value with regard to the attribute name specification.
     * @param nameSpec The attribute name specification.
     * @param combine true to collect from the linked items
     * @return An attribute value, a count or null.
     * @exception DriverException if more than one value matches a name without an index
     */
    public String formatValue(AttributeName nameSpec, boolean combine) throws DriverException {
        String result = null;
        if (nameSpec.isPattern) {
            java.util.HashMap countCollector = new java.util.HashMap();
            collect(nameSpec, countCollector, combine);
            result = "" + countCollector.size();
        }
        else {
            Vector values = findVector(nameSpec.baseName, combine);
            if (values != null) {
                if (nameSpec.isIndexed) {
                    if (nameSpec.index == -1) {
                        result = "" + values.size();
                    }
                    else if (values.size() >= nameSpec.index) {
                        result = (String) values.elementAt(nameSpec.index - 1);
                    }
                }
                else if (values.size() > 1) {
                    throw new DriverException("rsb:item", "More than one value is available for the attribute '" + nameSpec.displayName + "'. Please be explicit by using a name of the form attrname#1.");
                }
                else if (values.size() == 1) {
                    result = (String) values.elementAt(0);
                }
            }
        } // value index processing
        return result;
    }

    /** Gets the value of a value array attribute, collecting from the linked items.
     * <br>The valid indeces start from 1; 0 is rejected.
     * @param name An attribute name.
     * @param index An attribute value index.
     * @return An attribute value or null.
     * @exception DriverException
     */
    public String getValueAt(String name, int index) throws DriverException {
        return getIndexedValue(name, true, index);

    }

    /** Gets the value of a value array attribute.
     * <br>The valid indeces start from 1; 0 is rejected.
     * <br><br><u>(Exceptions)</u>
     * <ul>
     * <li><B>rsb:item</B> Attribute value index cannot be 0.</li>
     * <li><B>rsb:item</B> Invalid attribute name: '{name}'.</li>
     * </ul>
     * @param name An attribute name.
     * @param combine true to collect from the linked items
     * @param index An attribute value index.
     * @return An attribute value or null.
     * @exception DriverException
     */
    public String getIndexedValue(String name, boolean combine, int index) throws DriverException {
        if (index == 0) {
            throw new DriverException("rsb:item", "Attribute value index cannot be 0. Attribute value index start from 1.");
        }
        index--;
        String result = null;
        if (vectorBased) {
            AttributeName nameSpec = ConfigUtil.parseName(name, vectorItem.isCaseSensitive());
            if (nameSpec == null || nameSpec.isIndexed || nameSpec.isPattern) {
                throw new DriverException("rsb:item", "Invalid attribute name: '" + name + "'.");
            }
            result = (String) findObject(nameSpec.baseName, combine, index);
        }
        else {
            result = (String) findObject(name, combine, index);
        }
        return result;
    }


    /**
     * Gets the value at the given position of the HashItem store.
     * @param index The position of the value.
     * @return The value or null if the position is out of range.
     */
    public String getValueByIndex(int index) throws DriverException {
        if (vectorBased) {
            throw new DriverException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
        }
        String result = null;
        if (index >= 0 && index < hashItem.getValueList().size()) {
            if (hashItem.getValue(index) instanceof Vector) {
                throw new DriverException("rsb:item", "More than one value is available for the attribute at index '" + index + "'. Please be explicit by using the getAttr(index, arrayIndex) method.");
            }
            if (hashItem.getValue(index) instanceof String) result = (String) hashItem.getValue(index);
            else if (hashItem.getValue(index) == null) result = null;
            else throw new DriverException("rsbgetAttrCount", "Object type returned by getValue is not supported:" + hashItem.getValue(index).getClass().getName());
        }
        return result;

    }

    /** Gets the number of values assigned to an attribute, collecting from the linked items.
     * @param name An attribute name.
     * @return The number of values.
     * @exception DriverException
     */
    public int getCount(String name) throws DriverException {
        return countValues(name, true);
    }

    /** Gets the number of values assigned to an attribute.
     * @param name An attribute name.
     * @param combine Collect from the linked items.
     * @return The number of values.
     * @exception DriverException
     */
    public int countValues(String name, boolean combine) throws DriverException {
        int result = 0;
        boolean b_Dirty = vectorBased ? vectorItem.isCaseSensitive() : hashItem.isCaseSensitive();
        if (vectorBased) {
            AttributeName nameSpec = ConfigUtil.parseName(name, b_Dirty);
            if (nameSpec == null || nameSpec.isPattern) {
                throw new DriverException("rsb:item", "Invalid attribute name: '" + name + "'.");
            }
            Vector values = findVector(nameSpec.baseName, combine);
            if (values != null) {
                result = !nameSpec.isIndexed || nameSpec.index == -1 ? values.size() : (values.size() >= nameSpec.index ? 1 : 0);
            }
        }
        else {
            Vector names = findVector(name, combine);
            if (names != null) {
                result = names.size();
            }
        }
        return result;
    }


    /** Gets the value of an attribute at index 0.
     * <br>Does not throw.
     * @param name An attribute name.
     * @param combine true to collect from the linked items
     * @return An attribute value or null.
     */
    public String getValueOrNull(String name, boolean combine) {
        String result = null;
        try {
            result = (String) findObject(name, combine, 0);
        }
        catch (DriverException rsbx) {
            // failures are reported as null
        }
        return result;
    }

    /** Guards the lookups against cycles of linked items. */
    private boolean resolving = false;
    /** Finds an attribute array of the item by its name.
     * <br>If not found and allowed, the linked items are searched in order.
     * @param name An attribute name.
     * @param combine true to collect from the linked items
     * @return An attribute array or null.
     */
    public Vector findVector(String name, boolean combine) {
        Vector result = null;
        if (!resolving) {
            resolving = true;
            try {
                if (vectorBased) {
                    result = vectorItem.getValues(name);
                }
                else {
                    result = hashItem.getValues(name);
                }
                if (result == null && combine) {
                    if (linkedItems != null) {
                        for (int i = 0; i < linkedItems.size(); i++) {
                            result = ((AttributeItem) linkedItems.get(i)).findVector(name, combine);
                            if (result != null) {
                                break;
                            }
                        }
                    }
                }
            } finally {
                resolving = false;
            }
        }
        return result;
    }

    /** Finds an attribute value of the item by its name and index.
     * <br>If not found and allowed, the linked items are searched in order.
     * @param name An attribute name.
     * @param combine true to collect from the linked items
     * @param index An attribute value index.
     * @return An attribute value or null.
     */
    public Object findObject(String name, boolean combine, int index) throws DriverException {
        Object result = null;
        if (!resolving) {
            resolving = true;
            try {
                if (vectorBased) {
                    result = vectorItem.getValue(name, index);
                }
                else {
                    result = hashItem.getValue(name, index);
                }
                if (result == null && combine) {
                    if (linkedItems != null) {
                        for (int i = 0; i < linkedItems.size(); i++) {
                            result = ( (AttributeItem) linkedItems.get(i)).findObject(name, combine, index);
                            if (result != null) {
                                break;
                            }
                        }
                    }
                }
            } finally {
                resolving = false;
            }
        }
        return result;
    }

    /** Gets the linked items, creating the list if needed.
     * @return The linked items.
     */
    public ArrayList getLinkedItems() {
        if (linkedItems == null) linkedItems = new ArrayList();
        return linkedItems;
    }

    /** Collects the names matching the pattern from this item and the linked ones.
     * @param name The name pattern.
     * @return The Vector of names.
     */
    public Vector findAll(String name) {
        return collectNames(name, true);
    }

    private void collect(AttributeName nameSpec, HashMap collection, boolean combine) {
        if (!resolving) {
            resolving = true;
            try {
                if (vectorBased) {
                    vectorItem.collectMatches(nameSpec, collection, combine);
                }
                else {
                    hashItem.collectMatches(nameSpec, collection, combine);
                }
                if (combine) {
                    if (linkedItems != null) {
                        for (int i = 0; i < linkedItems.size(); i++) {
                            ( (AttributeItem) linkedItems.get(i)).collect(nameSpec, collection, combine);
                        }
                    }
                }
            } finally {
                resolving = false;
            }
        }
    }

    /** Collects the names matching the pattern.
     * @param name The name pattern; all names are used when null.
     * @param combine true to collect from the linked items
     * @return The Vector[Strings] of collected names.
     */
    public Vector collectNames(String name, boolean combine) {
        if (name == null) name = "*:*";
        HashMap collector = new HashMap();
        boolean b_Dirty = vectorBased ? vectorItem.isCaseSensitive() : hashItem.isCaseSensitive();
        AttributeName nameSpec = ConfigUtil.parseName(name, b_Dirty);
        if (nameSpec == null) {
            return new Vector();
        }
        collect(nameSpec, collector, combine);
        Vector result = new Vector();
        Enumeration en = ConfigUtil.keys(collector);
        while (en.hasMoreElements()) {
            result.add(en.nextElement());
        }
        return result;
    }

    /** Tries to set a value for the attribute and does not generate exceptions.
     * @param name An attribute name.
     * @param value A value to be set.
     * @return The result of the store; false on failure.
     */
    public boolean trySetValue(String name, String value) {
        try {
            return storeValue(name, value, -1, true);
        }
        catch (DriverException rex) {
            // failures are reported as false
        }
        return false;
    }

    /** Sets the single value for a given attribute.
     * @param name An attribute name.
     * @param value A single value to be set.
     */
    public void putValue(String name, String value) throws DriverException {
        storeValue(name, value, -1, false);
    }


    /** Sets the single value for a given attribute at the given index.
     * @param name An attribute name.
     * @param value A single value to be set.
     * @param index An attribute value index.
     */
    public void putValueAt(String name, String value, int index) throws DriverException {
        storeValue(name, value, index, false);
    }


    /** Sets the multiple values for a given attribute name.
     * @param name An attribute name.
     * @param collection New collection of values.
     */
    public void setValuesFor(String name, Vector collection) throws DriverException {
        if (vectorBased) {
            AttributeName nameSpec = ConfigUtil.parseName(name, vectorItem.isCaseSensitive());
            if (nameSpec == null || nameSpec.isIndexed || nameSpec.isPattern) {
                throw new DriverException("rsb:item", "Invalid attribute name: '" + name + "'.");
            }
            putValues(nameSpec.baseName, collection);
        }
        else {
            putValues(name, collection);
        }
    }

    /** Procedure used for setting an attribute value.
     * @param name An attribute name.
     * @param value A value to be set.
     * @param index An attribute value index.
     * @param supress A flag used for exception processing.
     * @return The result reported by the store.
     */
    private boolean storeValue(String name, String value, int index, boolean supress) throws DriverException {
        return vectorBased ? vectorItem.setValue(name, value, supress) : hashItem.setValue(name, value, index, supress);
    }


    /** Sets the value to the attribute.
     * @param name An attribute name.
     * @param value An attribute value.
     */
    public void setRawValue(String name, String value) {
        if (vectorBased) {
            vectorItem.setSingleValue(name, value);
        }
        else {
            hashItem.setSingleValue(name, value, -1);
        }
    }

    /** Sets the value to the attribute, only for the ItemAttributes store.
     * @param name An attribute name.
     * @param value An attribute value.
     */
    public void setValueIfVector(String name, String value) {
        if (vectorBased) {
            vectorItem.setSingleValue(name, value);
        }
    }

    /** Sets the multiple values for a given attribute name.
     * @param name An attribute name.
     * @param collection New collection of values.
     */
    public void putValues(String name, Vector collection) {
        if (vectorBased) {
            vectorItem.setValues(name, collection);
        }
        else {
            hashItem.setValues(name, collection);
        }
    }

    /** Returns the string of the underlying store.
     * @return The string of the underlying store.
     */
    @Override
    public String toString() {
        return vectorBased ? vectorItem.toString() : hashItem.toString();
    }

    /** Sets the representation type of the item.
     * <br>A change replaces the store with a new, empty one.
     * @param hashBased The value later returned by {@link #isHashBased()}.
     */
    public void setVectorBased(boolean hashBased) {
        if (this.vectorBased != !hashBased) {
            this.vectorBased = !hashBased;
            if (this.vectorBased) {
                vectorItem = new ItemAttributes(false);
                hashItem = null;
            }
            else {
                vectorItem = null;
                hashItem = new HashItem(false);
            }
        }
    }

    /** Gets the key map of the HashItem store.
     * @return The key map.
     */
    public HashMap getKeyMap() throws DriverException {
        if (vectorBased) {
            throw new DriverException("rsbHashItem", "Getting key index is not applicable for a hashtable based item.");
        }
        return hashItem.getKeyMap();
    }


    /** Sets the key map of the HashItem store.
     * @param keys The key map.
     */
    public void setKeyMap(HashMap keys) throws DriverException {
        if (vectorBased) {
            throw new DriverException("rsbHashItem", "Setting key index is not applicable for a hashtable based item.");
        }
        hashItem.setKeyMap(keys);
    }

    /** True when the HashItem store is used.
     * @return True when the HashItem store is used.
     */
    public boolean isHashBased() {
        return !vectorBased;
    }

    /** True when the ItemAttributes store is used.
     * @return True when the ItemAttributes store is used.
     */
    public boolean isVectorBased() {
        return vectorBased;
    }

    /** Gets the values of the HashItem store.
     * @return The values.
     */
    public Vector getHashValues() throws DriverException {
        if (vectorBased) {
            throw new DriverException("rsbHashItem", "Getting values is not applicable for a hashtable based item.");
        }
        return hashItem.getValueList();
    }

    /** Sets the values of the HashItem store.
     * @param values The values.
     */
    public void setHashValues(Vector values) throws DriverException {
        if (vectorBased) {
            throw new DriverException("rsbHashItem", "Setting values is not applicable for a hashtable based item.");
        }
        hashItem.setValueList(values);
    }

    /** Selects the ItemAttributes store; false selects the HashItem store.
     */
    private boolean vectorBased = true;
    /** The store used when vectorBased is set.
     */
    private ItemAttributes vectorItem = null;
    /** The store used when vectorBased is not set.
     */
    private HashItem hashItem = null;

    /** The items consulted when a lookup combines with the linked items.
     */
    private ArrayList linkedItems = null;
    /** The name of the item.
     */
    public java.lang.String name = null;
    /** The stored properties of the item.
     */
    private java.util.HashMap attributes = null;

    /** It returns the stored property value.
     * @param name The property name.
     * @return The property value or null.
     */
    public String getAttribute(String name) {
        if ( (name = ConfigUtil.normalizeName(name)) == null) {
            return null;
        }
        if (attributes == null) {
            return null;
        }
        return (String) attributes.get(name);
    }

    /** The property hashtable, created if needed.
     * @return The stored properties of the item.
     */
    public java.util.HashMap getAttributes() {
        if (attributes == null) {
            attributes = new HashMap();
        }
        return attributes;
    }

    /** The value is stored or reassigned respectively.
     * @param name The property name. If it is empty or not a proper name, the call is ignored.
     * @param value The value for the new or existing property. If it is empty, the call is ignored.
     */
    public void setAttribute(String name, String value) {
        if (ConfigUtil.isEmpty(name)) {
            return;
        }
        if (ConfigUtil.isEmpty(value)) {
            return;
        }
        if ( (name = ConfigUtil.normalizeName(name)) == null) {
            return;
        }
        if (attributes == null) {
            attributes = new HashMap();
        }
        attributes.put(name, value);
    }

    /** The property is removed only when its stored value equals the given one.
     * @param name The property name.
     * @param value The value expected for the property.
     */
    public void removeAttribute(String name, String value) throws DriverException {
        String s;
        if (attributes == null) {
            return;
        }
        if (ConfigUtil.isEmpty(name)) {
            return;
        }
        if (ConfigUtil.isEmpty(value)) {
            return;
        }
        if ( (name = ConfigUtil.normalizeName(name)) == null) {
            return;
        }
        s = (String) attributes.get(name);
        if (s == null) {
            return;
        }
        if (!s.equals(value)) return;
        attributes.remove(name);
    }

}
