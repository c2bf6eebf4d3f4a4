package AlvaTia;

/**
 * Driver-wide defaults of options.
 */
public class DriverDefaults {
    public static final DriverDefaults current = new DriverDefaults();

    public boolean getBoolean(DriverOption option) {
        return false;
    }
}
