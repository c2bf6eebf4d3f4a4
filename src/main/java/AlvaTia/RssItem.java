package AlvaTia;

/**
 * XML generator for RSS.
 */
public class RssItem extends XmlElement {

    /**
     * Cached xml data. Cached xml string is recreated by "toXml"
     * when the item was modified.
     */
    private String cachedXml = "";

    /**
     * Footer text for the item.
     */
    private String footerText = "";

    private boolean enabled = true;


    /**
     * Creates an instance of <code>RssItem</code>.
     */
    public RssItem() {
        this("", "", "");
    }

    /**
     * Creates an instance of <code>RssItem</code> from the specified
     * parameters .
     * @param title    The title of the item.
     * @param description  The description of the item.
     * @param link The RSS link.
     */
    public RssItem(String title, String description, String link) {
        super("item", "");
        this.modified = true;

        setTitle(title);
        setDescription(description);
        setLink(link);
    }

    /**
     * Generates XML markup for the object.
     *
     * @return Generated markup.
     */
    public String toXml() throws AuthException {
        if (this.modified) {
            StringBuffer buffer = new StringBuffer();
            this.writeTo(buffer);
            this.cachedXml = buffer.toString();
        }

        return this.cachedXml;
    }

    /**
     * Sets the description of the item.
     *
     * @param description The description of the item.
     */
    public void setDescription(String description) throws AuthException {
        setChildText("description", description);
    }

    /**
     * Sets the link of the item.
     *
     * @param link The link of the item.
     */
    public void setLink(String link) throws AuthException
    {
        setChildText("link", link);
    }

    /**
     * Sets the title of the item.
     *
     * @param title The title of the item.
     */
    public void setTitle(String title) throws AuthException {
        setChildText("title", title);
    }

    /**
     * Sets the footer text for this item.
     * @param element The footer text.
     */
    public void setFooter(String element) {
        this.footerText = element;
        this.modified = true;
    }

    /**
     * Returns a copy of this element. Changes to the copy won't affect the original.
     */
    @Override
    public Object clone() {
        RssItem newElement = new RssItem();

        for (int i = 0; i < this.size(); i++) {
            if (this.elementAt(i) instanceof Cloneable) {
                newElement.add(((XmlElement) this.elementAt(i)).clone());
            } else {
                newElement.add(this.elementAt(i));
            }
        }

        newElement.setFooter(this.footerText);

        return newElement;
    }

    /**
     * Writes the content of this class to a StringBuffer.
     *
     * @param sb The target <code>StringBuffer</code> object.
     */
    @Override
    public void writeBody(StringBuffer sb) {
        super.writeBody(sb);

        // add the footer
        if (this.footerText.length() > 0) {
            sb.append(this.footerText + "\r\n");
        }
    }
}
