/*
 * A handler that only passes DEFAULT to HandlerBase.
 */
package AlvaTia;

class DefaultHandler extends HandlerBase {
    public DefaultHandler() {
        super(DEFAULT);
    }
}
