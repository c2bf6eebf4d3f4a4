package AlvaTia;

import java.net.InetAddress;
import java.util.zip.CRC32;

/**
 * The licence rules. No key is made or stored by this build: readRuntimeKey finds none and
 * checkRuntimeKey accepts none.
 */
public class LicenseUtils {
    public static String getHostName() throws Exception {
        return InetAddress.getLocalHost().getHostName();
    }

    /** The node id of a host: eight upper-case hex digits of the CRC-32 of its lower-cased name. */
    public static String getNodeId(String hostname) {
        CRC32 crc = new CRC32();
        crc.update(hostname.toLowerCase().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return String.format("%08X", crc.getValue());
    }

    /** Reads the stored runtime key of the product; result[0] gets the status. No key is stored. */
    public static String readRuntimeKey(int product, Class owner, int[] result) {
        result[0] = -1;
        return null;
    }

    /** Checks a runtime key for the product: 0 would mean valid; no key is valid here. */
    public static int checkRuntimeKey(int product, Class owner, String key) {
        return -1;
    }
}
