package AlvaTia;

import java.util.Enumeration;

/**
 * The "equals" condition element. It compares the "attr" attribute with the
 * "value" attribute. The "case" attribute may contain either "insensitive" or "ignore";
 * if not present the test is case sensitive.
 * <pre>
 * &lt;equals attr="accountCode" value="cash" case="ignore"/&gt;
 * </pre>
 */
class EqualsCondition extends XmlCondition {

    /**
     * Operator attribute values.
     */
    final static NodeOptions OPERATOR = new NodeOptions(
        "equals", "rsb:equals", "api:equals", "arc:equals", "equal");

    /**
     * The element
     */
    private String elementName = null;

    /**
     * Constructs the condition.
     * 
     * @param e The xeObject that describes the equals condition.
     */
    public EqualsCondition(Element2 e)
        throws FormatException
    {
        super();

        element = e;
        elementName = OPERATOR.resolveName(element);

        subCondition = null;
        // Read the attributes.
        String ic = null;
        int elemLen = 0;
        Enumeration xa = element.attributes.elements();
        while (xa.hasMoreElements()) {
            XmlAttribute a = (XmlAttribute)xa.nextElement();
            String v = a.getName();
            String pv = a.getValue();

            if (v.equalsIgnoreCase("attr")) {
                attribute = new FormattedString(pv, element);

            } else if (v.equalsIgnoreCase("action")) {
                action = pv;

            } else if (v.equalsIgnoreCase("item")) {
                item = new FormattedString(pv, element);

            } else if (v.equalsIgnoreCase("value")) {
                value = new FormattedString(pv, element);

            } else if (v.equalsIgnoreCase("case")) {
                ic = pv;

            } else {
                throw new FormatException(elementName, "Unknown attribute "
                    + v + ".", element);
            }

            elemLen++;
        }

        // Case sensitive by default.
        operator = "equals";
        if (ic != null && (ic.equalsIgnoreCase("ignore")
            || ic.equalsIgnoreCase("insensitive")))
        {
            operator = "equalsignorecase";
        }

        // If required attributes are missing, throw exception.
        if (attribute == null || value == null) {
            throw new FormatException(elementName, "Attribute 'attr' and"
                + " 'value' must be specified for " + elementName + ".", element);
        }
    }

    @Override
    public String getName() {
        return elementName;
    }
}
