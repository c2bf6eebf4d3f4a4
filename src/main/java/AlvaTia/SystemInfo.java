package AlvaTia;

import java.nio.charset.Charset;
import java.util.TimeZone;

/**
 * Describes the machine and the Java runtime the driver runs on.
 */
public class SystemInfo {
    public static String describe() {
        Runtime rt = Runtime.getRuntime();
        String host;
        try {
            host = LicenseUtils.getHostName();
        } catch (Exception ex) {
            host = "unknown (" + ex.getMessage() + ")";
        }
        StringBuilder sb = new StringBuilder();
        line(sb, "Product", ProductInfo.get("Product") + " " + ProductInfo.get("Version"));
        line(sb, "Host Name", host);
        line(sb, "OS", System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")");
        line(sb, "Processors", String.valueOf(rt.availableProcessors()));
        line(sb, "Max Memory", (rt.maxMemory() / (1024 * 1024)) + " MB");
        line(sb, "Java Version", System.getProperty("java.version"));
        line(sb, "Java Vendor", System.getProperty("java.vendor"));
        line(sb, "Java Home", System.getProperty("java.home"));
        line(sb, "Charset", Charset.defaultCharset().name());
        line(sb, "Time Zone", TimeZone.getDefault().getID());
        line(sb, "User Directory", System.getProperty("user.dir"));
        return sb.toString();
    }

    private static void line(StringBuilder sb, String name, String value) {
        sb.append(name).append(": ").append(value).append(System.lineSeparator());
    }
}
