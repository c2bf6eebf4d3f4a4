/*
 * Renders items through an ItemRenderer and writes each non-empty result straight to the context's
 * output. Text is staged in a buffer that is emptied after every successful flush.
 */
package AlvaTia;

public class ResponseWriter implements ResultHandler {

    private ItemRenderer renderer = null;
    private StringBuffer buffer = new StringBuffer();

    public ResponseWriter(ItemRenderer rsr) {
        renderer = rsr;
    }

    @Override
    public void writeItem(ConnectionContext2 dc, AttributeItem item) throws DriverException {
        ItemContext ic = new ItemContext(item);
        ic.setRecursive(false);
        String content = renderer.renderItem(ic);

        if (content == null || content.equals("")) {
            //No content generated as a result of this item. No need to flush.
            return;
        }

        buffer.append(content);
        flushBuffer(dc);
    }


    private void flushBuffer(ConnectionContext2 dc) throws DriverException {
        try {
            byte[] output_bytes = StringCodec.encode(buffer.toString());

            // With no output stream the encoded text is dropped, but the buffer is still reset; if
            // writing throws, the buffer keeps its text and the error becomes a DriverException.
            if (dc.output != null) {
                dc.output.write(output_bytes);
                dc.output.flush();
            }

            buffer = new StringBuffer();
        } catch (Exception ex) {
            throw new DriverException("rsb:repsonse", "Unable to write to the response." +
                    "The write failed because of the following error." +
                    ErrorFormatter.format(ex));
        }
    }

    @Override
    public void writeAll(ConnectionContext2 dc) throws DriverException {
        String content = renderer.render(new ItemContext(dc.getCurrentItem()), null);

        if (content == null || content.equals("")) {
            //No content generated as a result of this item. No need to flush.
            return;
        }

        buffer.append(content);
        flushBuffer(dc);
    }
}
