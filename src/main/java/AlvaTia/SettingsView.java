package AlvaTia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

final class SettingsView {
    private Connection2 connection;
    private Hashtable<String, Object> properties;
    private List<String> maskKeys;
    private int flags;

    public SettingsView(Connection2 connection) {
        this.connection = connection;
        properties = connection.properties;
    }

    public SettingsView(Connection2 connection, String text) {
        this.connection = connection;
        properties = parseEntries(text);
    }

    private SettingsView(Connection2 connection, Hashtable<String, Object> hashtable, int n) {
        this.connection = connection;
        properties = hashtable;
        flags = n;
    }

    public void setFlags(int value) {
        flags = value;
    }

    public void addMaskKey(String key) {
        if (maskKeys == null) {
            maskKeys = new ArrayList<String>();
        }
        maskKeys.add(key);
    }

    public String toSafeString() {
        PropertyWriter stringBuilder = new PropertyWriter();
        Vector<String> entryNames = new Vector<String>();
        Enumeration<String> entryKeys = properties.keys();
        while (entryKeys.hasMoreElements()) {
            entryNames.add(entryKeys.nextElement());
        }
        if ((flags & 1) > 0) {
            Collections.sort(entryNames);
        }
        for (int n = 0; n < entryNames.size(); ++n) {
            String key = entryNames.elementAt(n);
            if (maskKeys != null) {
                for (String maskKey : maskKeys) {
                    if (!StringUtils.equalsIgnoreCase(maskKey, key)) continue;
                    this.appendEntry(stringBuilder, key);
                }
            }
            if ((this.flags & 0x100) > 0 && this.connection.getPropertyInfo().isHiddenProperty(key)) continue;
            if ((this.flags & 0x200) > 0 && this.connection.getPropertyInfo().isInternalProperty(key)) continue;
            if ((this.flags & 0x400) > 0 && this.connection.getPropertyInfo().isAdvancedProperty(key)) continue;
            if ((this.flags & 0x800) > 0 && this.connection.getPropertyInfo().isDeprecatedProperty(key)) continue;
            if ((this.flags & 0x1000) > 0 && this.connection.getPropertyInfo().isUnusedProperty(key)) continue;
            this.appendEntry(stringBuilder, key);
        }
        return stringBuilder.build();
    }

    private void appendEntry(PropertyWriter writer, String key) {
        if (key.equals("connectionobject")) {
            return;
        }
        Object raw = properties.get(key);
        if (raw == null) {
            return;
        }
        String value;
        if (!(raw instanceof String)) {
            if ((this.flags & 0x2000) > 0) {
                return;
            }
            value = raw.hashCode() + "";
        } else {
            value = (String) raw;
        }
        if ((raw instanceof String) && !StringUtils.isNullOrEmpty((String) raw)) {
            if ((this.flags & 0x10) > 0) {
                if (this.connection.getPropertyInfo().isPasswordProperty(key)) {
                    value = "*****";
                } else if (this.connection.getPropertyInfo().isExternalToken(key, value)) {
                    value = "externalToken://*****";
                }
            }
            if ((this.flags & 0x20) > 0 && this.connection.getPropertyInfo().isSecretProperty(key)) {
                value = "*****";
            }
        }
        if (StringUtils.equalsIgnoreCase("cacheconnection", key) || StringUtils.equalsIgnoreCase("other", key) || StringUtils.equalsIgnoreCase("profilesettings", key) || StringUtils.equalsIgnoreCase("ssoproperties", key)) {
            value = new SettingsView(this.connection, this.parseEntries(value), this.flags).toSafeString();
        }
        writer.add(key, value);
    }

    static Hashtable<String, Object> parseEntries(String text) {
        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
        try {
            PropertyReader reader = new PropertyReader(text);
            Property property;
            while ((property = reader.next()) != null) {
                hashtable.put(property.name, property.value);
            }
        }
        catch (Exception exception) {
            // malformed input keeps the entries read so far
        }
        return hashtable;
    }
}
