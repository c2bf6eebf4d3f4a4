package AlvaTia;

/**
 * Driver-wide options.
 */
public enum DriverOption {
    UseSSL
}
