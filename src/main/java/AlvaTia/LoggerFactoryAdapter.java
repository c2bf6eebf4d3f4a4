package AlvaTia;

/**
 * Holds the user's customized logger factory, an object of any class, for the connections of this process.
 */
public class LoggerFactoryAdapter {
    private final Object target;

    public LoggerFactoryAdapter(Object target) {
        this.target = target;
    }
}
