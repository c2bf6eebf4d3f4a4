package AlvaTia;

/**
 * Converts date-time values with a connection's date-time settings.
 */
public class ReadLevelHolder {
    private final ReadLevel level;

    public ReadLevelHolder(ReadLevel level) {
        this.level = level;
    }
}
