package AlvaTia;

/**
 * The temporary tables a connection keeps itself rather than MongoDB: the rows its last write
 * reported (LastResultInfo, also named LastResultInfo#TEMP).
 */
final class TemporaryTables {
    private TemporaryTables() {
    }

    /** What keeps the rows of the temporary table the reference names, or null when it names none. */
    static ProfileTracker find(TableIdentifier table, ConnectionSettings2 settings) {
        if (table == null || table.getName() == null || !(settings instanceof Connection2)) {
            return null;
        }
        ProfileTracker tracker = ((Connection2) settings).getProfileTracker();
        String name = table.getName();
        if (name.toUpperCase().endsWith("#TEMP")) {
            name = name.substring(0, name.length() - 5);
        }
        return tracker != null && name.equalsIgnoreCase(tracker.getProfile()) ? tracker : null;
    }
}
