package AlvaTia;

/**
 * A version read from text such as "3.6.0".
 */
public class ParsedVersion extends Version {
    private final int major;
    private final int minor;

    public ParsedVersion(String text) {
        String[] parts = StringUtils.split(text, ".");
        this.major = parts.length > 0 ? StringUtils.parseInt(parts[0], 0) : 0;
        this.minor = parts.length > 1 ? StringUtils.parseInt(parts[1], 0) : 0;
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMinor() {
        return minor;
    }
}
