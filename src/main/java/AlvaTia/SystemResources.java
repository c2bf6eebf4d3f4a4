package AlvaTia;

/**
 * The resources of the driver that its system tables list.
 */
public final class SystemResources {
    /**
     * The connection hierarchies the driver carries as /resources/NAME.json, each named _NAME
     * (sys_connection_hierarchy): the driver carries none.
     */
    public static final String[] HIERARCHY_NAMES = new String[0];

    private SystemResources() {
    }
}
