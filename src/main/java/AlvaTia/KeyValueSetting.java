/*
 * Parses one key=value setting string into a trimmed key, an optional value with quotes and
 * escapes handled, and an optional bracketed subscript taken out of the key. It then offers
 * boolean and integer conversions of the value.
 */
package AlvaTia;

public class KeyValueSetting {
    private String key = "";

    private String value = "";

    private boolean bare = false;

    private int index = -1;

    private String subscript = "";

    public KeyValueSetting(String kv) {
        this(kv, false);
    }

    public KeyValueSetting(String kv, boolean enableEscape) {
        // Null or empty input leaves the key and value empty and bare false.
        if (kv == null || kv.length() == 0)
            return;
        // Only the first '=' splits, so a value may itself contain '='. Input without one becomes
        // a bare key with an empty value.
        int delim = kv.indexOf("=");
        if (delim == -1) {
            this.bare = true;
            this.key = kv.trim();
        } else {
            this.key = kv.substring(0, delim).trim();
            if (delim < kv.length() - 1)
                this.value = kv.substring(delim + 1).trim();
            // A leading double quote is removed together with a trailing one if present; a lone
            // quote yields an empty value.
            if (this.value.startsWith("\"")) {
                int offset = this.value.length();
                if (offset > 1 && this.value.charAt(offset - 1) == '"')
                    offset--;
                this.value = this.value.substring(1, offset);
                if (enableEscape) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < this.value.length(); i++) {
                        // A backslash followed by r, n or t becomes a carriage return, newline or
                        // tab. Before any other character the backslash is dropped and that
                        // character kept, and a final backslash with nothing after it is kept.
                        if (this.value.charAt(i) == '\\' && i + 1 < this.value.length()) {
                            i++;
                            if (this.value.charAt(i) == 'r') {
                                sb.append('\r');
                                continue;
                            }
                            if (this.value.charAt(i) == 'n') {
                                sb.append('\n');
                                continue;
                            }
                            if (this.value.charAt(i) == 't') {
                                sb.append('\t');
                                continue;
                            }
                            sb.append(this.value.charAt(i));
                            continue;
                        }
                        sb.append(this.value.charAt(i));
                    }
                    this.value = sb.toString();
                }
            }
        }
        // Example: Opt[ 3 ]x gives key Optx and subscript 3. Without a closing bracket, everything
        // after '[' becomes the subscript and the key ends at '['.
        int lb = this.key.indexOf("[");
        if (lb != -1) {
            int rb = this.key.indexOf("]", lb);
            if (rb < 0)
                rb = this.key.length();
            if (rb != lb)
                this.subscript = this.key.substring(lb + 1, rb).trim();
            this.key = this.key.substring(0, lb) + ((rb == this.key.length()) ? "" : this.key.substring(rb + 1));
        }
    }

    public boolean isBare() {
        return this.bare;
    }

    public boolean matches(String targetKey) {
        return TextUtils.equalsIgnoreCase(this.key, targetKey);
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public String getRawValue() {
        return this.value;
    }

    public boolean getBoolean() throws SettingException {
        String lc = this.value.toLowerCase().trim();
        if (lc.equals("1") || lc.equals("yes") || lc.equals("true"))
            return true;
        if (lc.equals("0") || lc.equals("no") || lc.equals("false"))
            return false;
        throw new SettingException(202, "Error parsing boolean value \"" + this
                .key + "\": [" + this.value + "]");
    }

    public int getInt() throws SettingException {
        // Lowercasing first lets an 0X prefix select hex as well. Any parse failure becomes
        // SettingException 202.
        String lc = this.value.toLowerCase().trim();
        try {
            if (lc.startsWith("0x"))
                return (int)TextUtils.parseHex(lc.substring(2));
            return Integer.parseInt(lc);
        } catch (Exception e) {
            throw new SettingException(202, "Error parsing integer value \"" + this
                    .key + "\": [" + this.value + "]");
        }
    }
}
