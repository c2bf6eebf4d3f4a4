/*
 * Meta query with no behaviour of its own, named DEFAULT_NAME unless a subclass passes another
 * name.
 */
package AlvaTia;

class DefaultSettings
extends AbstractMetaQuery {
    public DefaultSettings() {
        super(DEFAULT_NAME);
    }

    protected DefaultSettings(String name) {
        super(name);
    }
}
