/*
 * Exposes connection settings as a context object named _context. setSetting only changes the two
 * output settings. getVariableString flattens one item's entries into a comma-separated key=value
 * string. listNames filters property keys by both the caller's pattern and namePattern, which
 * withName sets on a new instance sharing the same props.
 */
package AlvaTia;

import java.util.Enumeration;
import java.util.Vector;

class SettingsContext extends AbstractContext {
	public String namePattern = "*";
	private ConnectionContext2 props = null;

	@Override
	public void setSetting(String setting, String value) throws DriverException {
		// The marker may appear anywhere in the name, but the prefix length is always cut from the
		// start. The rest is normalized and must equal outputformat or outputformatoptions, and
		// any other name throws.
		if (setting.indexOf("settings:") == -1) {
			throw new DriverException("rsb:context", "You can only change the settings using the context object.");
		}
		String name = StringUtils.normalize(setting.substring("settings:".length()));
		if (name.equals("outputformat")) {
			props.outputSettings.format = value;
		} else if (name.equals("outputformatoptions")) {
			props.outputSettings.formatOptions = value;
		} else {
			throw new DriverException("rsb:context", "Invalid setting " + setting);
		}
	}

	public SettingsContext(ConnectionContext2 props) {
		this.props = props;
		contextName = "_context";
	}

	@Override
	public AttributeItem withName(String name, boolean matchCase) {
		SettingsContext result = new SettingsContext(props);
		result.namePattern = name;
		return result;
	}

	@Override
	public String getVariableString(String var, boolean matchCase) throws DriverException {
		// The context's own name returns the fixed string CONTEXT instead of a lookup.
		if (var.equals("_context")) {
			return "CONTEXT";
		}

		AttributeItem item = props.lookup(var);
		String result = "";
		if (item != null) {
			Vector settings = item.findAll("*");
			for (int i = 0; i < settings.size(); i++) {
				if (i != 0) {
					result += ",";
				}
				String key = (String) settings.get(i);
				int count = item.getCount(key);
				// For example, a key a with one value x and a key b with values v1 and v2 give
				// "a=x,b#1=v1,b#2=v2". Null values become empty, and an unknown item gives "".
				if (count <= 1) {
					String value = item.getValue(key);
					if (value == null) {
						value = "";
					}
					result += key + "=" + value;
				} else {
					for (int j = 1; j <= count; j++) {
						if (j != 1) {
							result += ",";
						}
						String value = item.getValueAt(key, j);
						if (value == null) {
							value = "";
						}
						result += key + "#" + j + "=" + value;
					}
				}
			}
		}
		return result;
	}

	@Override
	public Vector listNames(String pattern, boolean matchCase) {
		if (pattern == null) {
			pattern = "*";
		}
		Vector names = new Vector();
		Enumeration settings = props.getProperties().keys();
		while (settings.hasMoreElements()) {
			String property = (String) settings.nextElement();
			// A property is listed only if it matches both patterns, and namePattern defaults to
			// "*".
			if (Wildcards.matches(property, pattern) && Wildcards.matches(property, this.namePattern)) {
				names.add(property);
			}
		}

		return names;
	}
}
