package AlvaTia;

/**
 * The log of one connection (or other source, by id): lines "time [id] [category] message" in
 * its target, for the levels and categories the target accepts.
 */
final class LogChannel implements Connection4 {
    private final LogTargets target;
    private final String id;

    LogChannel(LogTargets target, String id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void log(int level, String category, String message) {
        if (this.isEnabled(level, category)) {
            this.target.write(level, category, new DateTimeValue().format("yyyy-MM-dd'T'HH:mm:ss.fff")
                    + " [" + this.id + "] [" + category + "] " + message);
        }
    }

    @Override
    public boolean isEnabled(int level, String category) {
        return this.target.accepts(level, category);
    }

    /** Logs the format with {0}, {1}, ... filled from args. */
    void write(int level, String category, String format, Object[] args) {
        if (this.isEnabled(level, category)) {
            this.log(level, category, Messages.format(format, args));
        }
    }
}
