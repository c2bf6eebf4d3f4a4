package cdata.jdbc.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import org.junit.jupiter.api.Test;

class MongoDBDriverMainTest {
    /** Runs the program's start in a new JVM, as the jar would, and answers its exit code and output. */
    static String[] run(String... args) throws Exception {
        return MongoFixture.run("", args);
    }

    @Test
    void versionPrintsBanner() throws Exception {
        String[] r = run("-version");
        assertEquals("0", r[0]);
        assertTrue(r[1].contains("(Build: 26.0.9770.0)"), r[1]);
    }

    @Test
    void buildPrintsNumberSkuAndHelpUrl() throws Exception {
        String[] r = run("-build");
        assertTrue(r[1].startsWith("9770\r\nSKU: ") && r[1].contains("\r\nHelp URL: "), r[1]);
    }

    @Test
    void nodeIdIsComputedFromHostName() throws Exception {
        String host = InetAddress.getLocalHost().getHostName();
        String[] r = run("-nodeid");
        assertEquals("Hostname: " + host + "\tNodeId: " + AlvaTia.LicenseUtils.getNodeId(host), r[1].trim());
        assertTrue(AlvaTia.LicenseUtils.getNodeId(host).matches("[0-9A-F]{8}"));
    }

    @Test
    void infoDescribesMachineAndJava() throws Exception {
        String[] r = run("-info");
        assertTrue(r[1].contains("Java Version: " + System.getProperty("java.version")), r[1]);
        assertTrue(r[1].contains("Processors: " + Runtime.getRuntime().availableProcessors()), r[1]);
    }

    @Test
    void unknownOptionFailsWithMinusOne() throws Exception {
        String[] r = run("-bogus");
        assertEquals("255", r[0]);
        assertEquals("Error: Unknown option: -bogus.", r[1].trim());
    }
}
