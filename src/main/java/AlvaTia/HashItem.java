package AlvaTia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds the attributes of an item as a row: a key map from attribute name to position, and the
 * values by position. A value is a String, or a Vector of Strings when the attribute has several.
 * Rows of one table may share a key map; a removed attribute keeps its position with a null value.
 */
public class HashItem {
    private boolean caseSensitive = false;
    private HashMap keyMap;
    private Vector valueList;
    private Vector names;

    public HashItem(boolean caseSensitive) {
        this(caseSensitive, new HashMap(), new Vector(), null);
    }

    /**
     * @param keyMap the positions of the attributes, by name (Integer values).
     * @param valueList the values by position.
     * @param names the name prefixes of the item, or null.
     */
    public HashItem(boolean caseSensitive, HashMap keyMap, Vector valueList, Vector names) {
        this.caseSensitive = caseSensitive;
        this.keyMap = keyMap;
        this.valueList = valueList;
        this.names = names;
    }

    /** A copy with its own key map and values. */
    public static HashItem copy(HashItem source) {
        if (source == null) {
            return null;
        }
        Vector values = new Vector(source.valueList.size());
        for (int i = 0; i < source.valueList.size(); i++) {
            Object value = source.valueList.get(i);
            values.add(value instanceof Vector ? new Vector((Vector) value) : value);
        }
        return new HashItem(source.caseSensitive, new HashMap(source.keyMap), values, source.names == null ? null : new Vector(source.names));
    }

    /** A copy that shares the key map and the values of the source. */
    public static HashItem copyShallow(HashItem source) {
        return new HashItem(source.caseSensitive, source.keyMap, source.valueList, source.names);
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public HashMap getKeyMap() {
        return keyMap;
    }

    public void setKeyMap(HashMap keyMap) {
        this.keyMap = keyMap;
    }

    public Vector getValueList() {
        return valueList;
    }

    public void setValueList(Vector valueList) {
        this.valueList = valueList;
    }

    /** Gets the name prefixes of the item. */
    public Vector getNames() {
        if (names == null) {
            names = new Vector();
        }
        return names;
    }

    public void setNames(Vector names) {
        this.names = names;
    }

    /** The position of an attribute, or -1. Without case sensitivity the name's case is ignored. */
    public int indexOf(String name) {
        Integer position = (Integer) keyMap.get(name);
        if (position == null && !caseSensitive && name != null) {
            Enumeration en = ConfigUtil.keys(keyMap);
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                if (key.equalsIgnoreCase(name)) {
                    position = (Integer) keyMap.get(key);
                    break;
                }
            }
        }
        return position == null ? -1 : position.intValue();
    }

    /** The value at a position: a String, a Vector or null. */
    public Object getValue(int index) {
        return index >= 0 && index < valueList.size() ? valueList.get(index) : null;
    }

    /** All values of an attribute, or null when it has none. */
    public Vector getValues(String name) {
        Object value = getValue(indexOf(name));
        if (value instanceof Vector) {
            return (Vector) value;
        }
        if (value == null) {
            return null;
        }
        Vector result = new Vector();
        result.add(value);
        return result;
    }

    /**
     * Gets a single value of an attribute.
     *
     * @param index the index of the value (from 0); -1 when the attribute has only one value.
     */
    public Object getValue(String name, int index) throws DriverException {
        Vector values = getValues(name);
        if (values == null) {
            return null;
        }
        if (values.size() > 1 && index < 0) {
            throw new DriverException("rsb:item", "More than one value is available for the attribute '" + name + "'. Please be explicit by using a name of the form attrname#1.");
        }
        if (index < 0) {
            index = 0;
        }
        return index < values.size() ? values.get(index) : null;
    }

    /**
     * Sets a value of an attribute, as {@link #setSingleValue(String, String, int)} does.
     *
     * @param supress true to return false for an invalid name instead of throwing.
     * @return whether the value was set.
     */
    public boolean setValue(String name, String value, int index, boolean supress) throws DriverException {
        if (ConfigUtil.isEmpty(name)) {
            if (supress) {
                return false;
            }
            throw new DriverException("rsb:item", "Invalid attribute name: '" + name + "'.");
        }
        setSingleValue(name, value, index);
        return true;
    }

    /**
     * Sets the value of an attribute, adding the attribute when it is new.
     *
     * @param index -1 to replace all values of the attribute (null removes them); else the index
     *              (from 0) of the value to set.
     */
    public void setSingleValue(String name, String value, int index) {
        if (index < 0) {
            put(name, value);
            return;
        }
        Vector values = getValues(name);
        values = values == null ? new Vector() : new Vector(values);
        while (values.size() <= index) {
            values.add("");
        }
        values.set(index, value);
        put(name, values);
    }

    /** Sets all values of an attribute; null removes them. */
    public void setValues(String name, Vector values) {
        put(name, values);
    }

    /** Adds a value after the values of the attribute. */
    public void addValue(String name, String value) throws DriverException {
        if (value == null) {
            return;
        }
        Vector values = getValues(name);
        if (values == null) {
            put(name, value);
            return;
        }
        values = new Vector(values);
        values.add(value);
        put(name, values);
    }

    /** Removes the named attributes; all of them when names is null. */
    public void removeAttributes(Vector names) {
        if (names == null) {
            keyMap = new HashMap();
            valueList = new Vector();
        }
        else {
            for (int i = 0; i < names.size(); i++) {
                int position = indexOf((String) names.elementAt(i));
                if (position >= 0 && position < valueList.size()) {
                    valueList.set(position, null);
                }
            }
        }
    }

    /** Sets the values of the attributes of the source, replacing those of the same name. */
    public void mergeFrom(HashItem source) {
        if (source == null) {
            return;
        }
        Enumeration en = ConfigUtil.keys(source.keyMap);
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            Object value = source.getValue(source.indexOf(key));
            if (value != null) {
                put(key, value instanceof Vector ? new Vector((Vector) value) : value);
            }
        }
    }

    /**
     * Adds the names of the attributes that match the template to the table.
     *
     * @param allValues ignored; an indexed template without an index gets one key per value.
     */
    public void collectMatches(AttributeName nameTemplate, HashMap matchingAttributes, boolean allValues) {
        Enumeration en = ConfigUtil.keys(keyMap);
        while (en.hasMoreElements()) {
            String fullName = (String) en.nextElement();
            Vector values = getValues(fullName);
            if (values == null) {
                continue;
            }
            int colonIdx = fullName.indexOf(':');
            String prefix = colonIdx == -1 ? "" : fullName.substring(0, colonIdx);
            String suffix = fullName.substring(colonIdx + 1);
            boolean nameMatches = nameTemplate.prefix == null ? prefix.length() == 0 : StringUtils.matchesPattern(prefix, nameTemplate.prefix);
            boolean suffixMatches = nameTemplate.isPattern ? StringUtils.matchesPattern(suffix, nameTemplate.localName)
                    : caseSensitive ? suffix.equals(nameTemplate.localName) : suffix.equalsIgnoreCase(nameTemplate.localName);
            if (nameMatches && suffixMatches) {
                if (nameTemplate.isIndexed && nameTemplate.index == -1) {
                    for (int i = 0; i < values.size(); i++) {
                        matchingAttributes.put(fullName + "#" + (i + 1), "");
                    }
                }
                else {
                    matchingAttributes.put(fullName, "");
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        Enumeration en = ConfigUtil.keys(keyMap);
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();
            Vector values = getValues(name);
            if (values == null) {
                continue;
            }
            buf.append(name).append("=");
            for (int i = 0; i < values.size(); i++) {
                buf.append(values.get(i));
                if (i != values.size() - 1) {
                    buf.append(", ");
                }
            }
            buf.append(" \r\n");
        }
        return buf.toString();
    }

    /** Puts the value at the attribute's position, adding the attribute at the end when it is new. */
    private void put(String name, Object value) {
        int position = indexOf(name);
        if (position == -1) {
            if (value == null) {
                return;
            }
            position = Math.max(valueList.size(), keyMap.size());
            keyMap.put(name, Integer.valueOf(position));
        }
        while (valueList.size() <= position) {
            valueList.add(null);
        }
        valueList.set(position, value);
    }
}
