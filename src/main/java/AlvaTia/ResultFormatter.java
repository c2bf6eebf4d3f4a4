/*
 * Writes AttributeItem results as text to the connection's output stream. configure picks list or
 * table layout and the cell width; each display call formats one item into columnNames and values,
 * adds the header for the first item only, then flushes. In list mode each parsable attribute
 * becomes a padded name : value line; in table mode the first item fixes the column set and later
 * items follow it. configure must run before the first display, because padding reads listMode and
 * width.
 */
package AlvaTia;

import java.util.Arrays;
import java.util.Vector;

public class ResultFormatter implements ResultHandler {
	/**
	 * Padded cell width in characters; configure keeps it at 10 or more.
	 */
	private int width = 20;
	/**
	 * 0 prints name : value lines, 1 prints table rows; padValue also uses it to pick alignment.
	 */
	private int listMode = 0;
	private int columnCount = 0;
	/**
	 * Attribute names fixed by the first item in table mode; null until then.
	 */
	private Vector columns = null;
	private StringBuffer output = new StringBuffer();
	private int itemIndex = 0;
	private String columnNames = "";
	private String values = "";
	// Methods

	private void formatItem(AttributeItem item) {
		Vector attrib = item.collectNames((String)null, false);
		String[] attribsArray = new String[attrib.size()];

		for (int i = 0; i < attrib.size(); ++i) {
			attribsArray[i] = (String)attrib.elementAt(i);
		}

		// Sorting gives lines and columns a stable order across items.
		Arrays.sort(attribsArray);
		if (this.listMode == 0) {
			this.values += "\n  ##### Item " + this.itemIndex + "#####\n";
			for (int i = 0; i < attribsArray.length; ++i) {
				String attribName = attribsArray[i];
				AttributeName name = ConfigUtil.parseName(attribName, true);
				// Names ConfigUtil cannot parse are left out of list output.
				if (name != null) {
					this.values += "\n" + this.padValue(attribName) + " : " + this.padValue(this.joinValues(item.findVector(attribName, true)));
				}
			}
		}

		else if (this.columns == null) {
			this.columns = new Vector();
			for (int i = 0; i < attribsArray.length; ++i) {
				String attribName = attribsArray[i];
				AttributeName name = ConfigUtil.parseName(attribName, true);
				// Unparsable names and names with the rss prefix do not become columns.
				if (name == null || name.prefix != null && name.prefix.equals("rss")) {
					continue;
				}
				this.columns.add(attribName);
				this.columnNames = this.columnNames + this.padValue(name.displayName);
				this.values += this.padValue(this.joinValues(item.findVector(attribName, true)));
				++this.columnCount;
			}
			// If that left no columns, every attribute becomes one, headed by its raw name when it
			// cannot be parsed.
			if (this.columnCount == 0) {
				for (int i = 0; i < attribsArray.length; ++i) {
					String attribName = attribsArray[i];
					AttributeName name = ConfigUtil.parseName(attribName, true);
					this.columns.add(attribName);
					this.columnNames = this.columnNames + this.padValue(name != null ? name.displayName : attribName);
					this.values += this.padValue(this.joinValues(item.findVector(attribName, true)));
					++this.columnCount;
				}
			}
		}

		else {
			// Later items print only the first item's columns, in that order; other attributes are
			// ignored.
			for (int i = 0; i < this.columns.size(); ++i) {
				String columnName = (String)this.columns.elementAt(i);
				this.values += this.padValue(this.joinValues(item.findVector(columnName, true)));
			}
		}
	}

	@Override
	public void display(ConnectionContext2 conCtx, AttributeItem item) throws DriverException {
		// Per-item text is reset each call; columnCount grows again only while columns are first
		// set up.
		this.columnCount = 0;
		++this.itemIndex;
		this.columnNames = "";
		this.values = "";
		this.formatItem(item);
		// Header only for the first item; in list mode columnNames stays empty, so this writes a
		// blank line.
		if (this.itemIndex == 1) {
			this.output.append(this.columnNames + "\n");
		}
		this.output.append(this.values + "\n");
		this.flushOutput(conCtx);
	}

	private void flushOutput(ConnectionContext2 conCtx) throws DriverException {
		try {
			byte[] toWrite = StringUtils.toBytes(this.output.toString());
			if (conCtx.outputStream != null) {
				conCtx.outputStream.write(toWrite);
				conCtx.outputStream.flush();
			}
			// The buffer is cleared only after a successful write; with no output stream the text
			// is dropped.
			this.output = new StringBuffer();
		}
		catch (Exception ex) {
			throw new DriverException("rsb:console_repsonse", "Unable to write to the console.The write failed because of the following error." + ExceptionFormatter.format(ex));
		}
	}

	private String joinValues(Vector attributeValues) {
		String newValue = "";
		if (attributeValues != null) {
			// A single value is printed as is; several are joined with commas, each escaped for
			// commas using '/'.
			if (attributeValues.size() == 1) {
				newValue = (String)attributeValues.elementAt(0);
			}
			else {
				for (int j = 0; j < attributeValues.size(); ++j) {
					if (j != 0) {
						newValue = newValue + ',';
					}
					newValue = newValue + ConfigUtil.escape((String)attributeValues.elementAt(j), new char[]{','}, '/');
				}
			}
		}

		return newValue;
	}

	private String padValue(String value) {
		// Values longer than width - 1 are cut to width - 6 characters plus " ...": with width 20,
		// a 25-character value becomes 18 characters, then padded to 20.
		if (value.length() > this.width - 1) {
			value = value.substring(0, this.width - 6) + " ...";
		}
		// List mode pads on the right (left-aligned), table mode on the left (right-aligned).
		while (this.width - value.length() > 0) {
			if (this.listMode == 0) {
				value = value + " ";
			}

			else {
				value = " " + value;
			}
		}
		return value;
	}

	@Override
	public void configure(ConnectionContext2 conCtx) throws DriverException {
		if (conCtx.options.tableFormat) {
			this.listMode = 1;
		}
		String widthStr = conCtx.options.columnWidth;
		int newWidth;
		// A missing width, or one that parses to 0, keeps the current value.
		if (widthStr != null && (newWidth = StringUtils.parseInt(widthStr, 0)) != 0) {
			this.width = newWidth;
		}
		// The floor of 10 keeps substring(0, width - 6) in padValue from going negative.
		if (this.width < 10) {
			this.width = 10;
		}
	}
}
