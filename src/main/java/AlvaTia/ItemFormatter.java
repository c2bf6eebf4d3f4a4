/*
 * Runs a chain of FunctionCall2 formatters and returns the last one's output. Only the first
 * formatter sees the item or reference and the evaluated prefix. Each later one receives the
 * previous result, so the order in formatters is the order of the pipeline. With no formatters the
 * result is "".
 */
package AlvaTia;

import java.util.Vector;

class ItemFormatter {
    /**
     * 0 resolves formatItem to an AttributeItem and 1 passes its evaluated text as a plain
     * reference; for any other value the first formatter is skipped and the chain starts from "".
     */
    int formatType = 0;
    FormattedString prefix;
    FormattedString formatItem;
    Vector formatters = new Vector();

    public String format(ConnectionContext2 dc, Element2 node) throws DriverException {
        String result = "";
        for (int i = 0; i < formatters.size(); i++) {
            FunctionCall2 fc = (FunctionCall2)formatters.elementAt(i);
            if (i == 0) {
                String prefString = (prefix == null ? null : prefix.evaluate(dc));

                if (formatType == 0) {
                    Object reference;
                    boolean hidden = false;
                    int referenceType = 2;

                    AttributeItem item;
                    // Without formatItem the default item is used and flagged hidden; for example,
                    // prefix "@x" switches to "_feeds" with referenceType 4, and the formatter
                    // then receives "x".
                    if (formatItem == null) {
                        hidden = true;
                        item = dc.getDefaultItem();
                        // a leading '@' in the prefix selects the feeds item
                        if (prefString != null && prefString.length() > 0 && prefString.charAt(0) == '@') {
                            item = dc.getItemByName("_feeds");
                            referenceType = 4;
                        }
                    }
                    else {
                        // Item names beginning with "_" are flagged hidden; a name that finds no
                        // item stops formatting with a FormatException tied to node.
                        if (formatItem.evaluate(dc).startsWith("_")) {
                            hidden = true;
                        }

                        item = dc.findItem(formatItem.evaluate(dc));
                        if (item == null) {
                            throw new FormatException("rsb:format", "Item " + formatItem.evaluate(dc) + " specified in the formatter, does not exist.", node);
                        }
                    }


                    // the '@' marker is stripped before passing the prefix on
                    if (referenceType == 4)
                        result = fc.apply(dc, item, hidden, prefString.substring(1), referenceType);

                    else
                        result = fc.apply(dc, item, hidden, prefString, referenceType);
                }
                else if(formatType == 1){
                    String reference = null;
                    if(formatItem != null){
                        reference = formatItem.evaluate(dc);
                    }
                    result = fc.apply(dc,reference,prefString);
                }
            }
            else {
                result = fc.apply(dc, result);
            }
        }

        return result;
    }
}
