package AlvaTia;

/**
 * What the driver's connection-property table (ConnectionProperties) says of a property, by name
 * without regard to case: slot 8 tells whether it is documented, slot 9 whether its value is a
 * password (PASSWORD) or another secret (SENSITIVE). Names starting with "_" are the
 * connection's own entries (such as the string it was opened with), not properties.
 */
final class PropertyInfo {
    static final PropertyInfo INSTANCE = new PropertyInfo();

    /** The slots of the property, or null when the table has none of the name. */
    private String[] find(String name) {
        PropertyDefinitions definitions = new PropertyDefinitions(ConnectionProperties.INSTANCE.getValues());
        while (definitions.next()) {
            if (definitions.get(0).equalsIgnoreCase(name)) {
                String[] slots = new String[19];
                for (int i = 0; i < slots.length; i++) {
                    slots[i] = definitions.get(i);
                }
                return slots;
            }
        }
        return null;
    }

    private boolean slotIs(String name, int slot, String value) {
        String[] slots = this.find(name);
        return slots != null && value.equalsIgnoreCase(slots[slot]);
    }

    /** A property of the table that is not documented. */
    boolean isHiddenProperty(String name) {
        return this.slotIs(name, 8, "false");
    }

    boolean isInternalProperty(String name) {
        return name.startsWith("_");
    }

    /** The table marks no property as advanced. */
    boolean isAdvancedProperty(String name) {
        return false;
    }

    /** The table marks no property as deprecated. */
    boolean isDeprecatedProperty(String name) {
        return false;
    }

    /** A name the table does not have and that is not one of the connection's own entries. */
    boolean isUnusedProperty(String name) {
        return !this.isInternalProperty(name) && this.find(name) == null;
    }

    boolean isPasswordProperty(String name) {
        return this.slotIs(name, 9, "PASSWORD");
    }

    /** A value that refers to a token kept outside the connection string ("externalToken://..."). */
    boolean isExternalToken(String name, String value) {
        return StringUtils.startsWith(value, "externalToken://", true);
    }

    boolean isSecretProperty(String name) {
        return this.slotIs(name, 9, "SENSITIVE") || this.slotIs(name, 9, "PASSWORD");
    }
}
