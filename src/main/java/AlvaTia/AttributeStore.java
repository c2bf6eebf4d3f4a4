/*
 * Makes a PropertyProvider act as an AttributeItem. Reads go to source.getValues and writes go to
 * source.setValue. Values are picked by a 1-based position, so ord 1 is vector element 0. The raw
 * attribute members do nothing, or return null or an empty map, and setValue always throws.
 */
package AlvaTia;

import java.util.HashMap;
import java.util.Vector;

/*
    Items that aren't really attributes, but are used for attributes anyway.
    AttrName = ValueName#NthOffset
 */
public class AttributeStore extends AttributeItem {
    //Interface to some items we should pretend to be
    PropertyProvider source = null;

    /**
     * Replaced by the provider's prefix in the constructor, and used only in the error message of
     * setValue.
     */
    public String tempPrefix = "_dyntemp";

    public AttributeStore(PropertyProvider pinfo) {
        // pinfo must not be null, because getPrefix is called on it straight away.
        source = pinfo;
        tempPrefix = pinfo.getPrefix();
    }

    @Override
    public void applyFilter(String attrName) throws DriverException {
        // Filtering an attribute here means setting its value to null in the provider.
        source.setValue(attrName, null);
    }

    private static Vector asVector(Vector v) {
        return v;
    }

    /* Throws an exception if there are multiple values for the attribute
       and idx is < 0 */
    private Object valueAt(String attrName, int idx) throws DriverException {
        // A DriverException from the provider propagates to the caller, and a null vector means
        // the attribute is absent.
        Vector attrValues = asVector(source.getValues(attrName));
        if (attrValues == null) {
            return null;
        }

        // A negative idx is ambiguous when several values exist. With exactly one value, idx -1
        // falls through and becomes 0.
        if (attrValues.size() > 1 && idx < 0) {
            String uname = "rsb:item";
            String emsg = "More than one value is available for the attribute '" +
                    attrName + "'. Please be explicit by using a name of " +
                    "the form attrname#1.";
            throw new DriverException(uname, emsg);
        }

        if (idx < 0) { //pick first
            idx = 0;
        }

        // An index past the end gives null rather than an error: with 2 values, idx 5 returns
        // null.
        return (idx < attrValues.size()) ? attrValues.get(idx) : null;
    }

    @Override
    public String getIndexedValue(String attrName, boolean fromIC, int ord) throws DriverException {
        //The index is 1-based
        if (ord <= 0) {
            String uname = "rsb:item";
            String emsg = "Attribute value index cannot be 0. Attribute " +
                    "value index start from 1.";
            throw new DriverException(uname, emsg);
        }

        // ord 1 maps to idx 0, so valueAt never gets a negative index from here and its
        // several-values error cannot fire on this path.
        int idx = ord - 1;

        Object retval = valueAt(attrName, idx);
        // The stored object is returned through its toString, or null when there is no value at
        // that position.
        return (retval == null) ? null : retval.toString();
    }

    @Override
    public int countValues(String attrName, boolean fromIC) throws DriverException {
        Vector attrValues = source.getValues(attrName);
        // A missing attribute counts as zero values.
        return (attrValues == null) ? 0 : attrValues.size();
    }

    @Override
    public String getValueWith(String name, boolean includeUP) throws DriverException {
        // Always asks for position 1, so several values yield the first one without an error.
        return getIndexedValue(name, includeUP, 1);
    }

    @Override
    public Vector findVector(String name, boolean includeUP) {
        Vector retval = null;

        try {
            Vector tmp = source.getValues(name);
            retval = asVector(tmp);
        } catch (DriverException de) {
            //If the source errors out, treat it as not found.
        }

        // Null covers both an absent attribute and a provider failure, so callers cannot tell the
        // two apart.
        return retval;
    }

    @Override
    public HashMap getAttributes() {
        // A new empty map is returned on each call, so provider properties are never listed this
        // way.
        return new HashMap();
    }

    /* Only the first value of the list is stored. */
    @Override
    public void putValues(String name, Vector valueList) {
        // Null or empty lists are ignored. Only element 0 is stored, and its cast fails if it is
        // not a String.
        if (valueList == null || valueList.size() <= 0) return;
        try {
            source.setValue(name, (String)valueList.elementAt(0));
        } catch (DriverException de) {
            //Failures are ignored.
        }
    }

    @Override
    public void setRawValue(String attrName, String newvalue) {
        try {
            source.setValue(attrName, newvalue);
        } catch (DriverException pie) {
            //Failures are ignored.
        }
    }

    /* Returns the property names matching the given pattern. */
    @Override
    public Vector collectNames(String id, boolean fromIC) {
        Vector retval = new Vector();

        // A null id is treated as the pattern "*".
        if (id == null) id = "*";

        String[] propertyNames = source.getNames();
        // A null name array from the provider yields an empty result.
        for (int i = 0; propertyNames != null && i < propertyNames.length; i++) {
            String pname = propertyNames[i];

            if (PatternUtils.matches(pname, id)) { //we must match pattern
                retval.add(pname);
            }
        }

        return retval;
    }

    @Override
    public String getAttribute(String id) {
        return null;
    }

    @Override
    public void setAttribute(String name, String value) {}

    @Override
    public void removeAttribute(String name, String value) {}

    @Override
    public boolean trySetValue(String name, String newValue) {
        // True only when the provider accepted the value without throwing.
        boolean retval = false;
        try {
            source.setValue(name, newValue);
            retval = true;
        } catch (DriverException pie) {
            //Just report failure...
        }

        return retval;
    }

    @Override
    public void putValue(String name, String newValue) throws DriverException {
        // Unlike setRawValue and trySetValue, provider failures reach the caller here.
        source.setValue(name, newValue);
    }

    @Override
    public void setValue(String name, String newValue) throws DriverException {
        // Every call throws, and the message names tempPrefix.
        String uname = "rsb:item";
        String emsg = "appendAttr operation is not supported by " + tempPrefix;
        throw new DriverException(uname, emsg);
    }
}
