/*
 * Command-line entry point that checks options in a fixed order and runs the first one that
 * matches. The options print the host name and node id, print build details, print the version
 * banner, serve requests read from standard input, or print system information. Any other
 * arguments go to a ConsoleApp, and with no arguments an interactive session starts. Any exception
 * prints its message and ends the process with exit status -1.
 */
package cdata.jdbc.mongodb;

import AlvaTia.CommandLine;
import AlvaTia.LicenseUtils;
import AlvaTia.CommandLineParser;
import AlvaTia.SystemInfo;
import AlvaTia.ConsoleApp;
import AlvaTia.StdioServer;
import AlvaTia.ProductInfo;
import AlvaTia.InteractiveApp;

import java.io.InputStreamReader;

public class MongoDBDriverMain {
    public MongoDBDriverMain() {
    }

    public static void main(String[] args) {
        try {
            CommandLine argList = CommandLineParser.parse(args);
            if (argList.hasOption(CommandLineParser.NODE_ID_OPTION)) {
                // Fallback used when the host name cannot be read, so a node id is still computed
                // and printed.
                String hostname = "00000000";
                Exception generatorException = null;

                try {
                    hostname = LicenseUtils.getHostName();
                } catch (Exception ex) {
                    generatorException = ex;
                }

                String nodeId = LicenseUtils.getNodeId(hostname);
                System.out.println("Hostname: " + hostname + "\tNodeId: " + nodeId);
                // The error is reported after the result line, so the output always starts with
                // the host name and node id.
                if (generatorException != null) {
                    System.out.println("Error getting hostname: " + generatorException.getMessage());
                }
            } else if (argList.hasOption(CommandLineParser.BUILD_OPTION)) {
                String helpUrl = ProductInfo.get("HelpURL");
                String sku = ProductInfo.get("SKU");
                System.out.println("9770\r\nSKU: " + sku + "\r\nHelp URL: " + helpUrl);
            } else if (argList.hasOption(CommandLineParser.VERSION_OPTION)) {
                System.out.println("\r\nAcme JDBC Driver for MongoDB 2026 (Build: 26.0.9770.0)\r\nCopyright (c) 2026 Acme Corp. - All rights reserved.");
            } else if (argList.hasOption(CommandLineParser.STDIN_OPTION)) {
                StdioServer serverApp = new StdioServer();
                // System.in is read as text using the platform default charset.
                serverApp.setInput(new InputStreamReader(System.in));
                serverApp.run(argList);
            } else if (argList.hasOption(CommandLineParser.INFO_OPTION)) {
                System.out.println(SystemInfo.describe());
            } else if (args != null && args.length != 0) {
                ConsoleApp mainApp = new ConsoleApp();
                CommandLineParser.run(mainApp, argList, "Acme JDBC Driver For MongoDB 2026");
            } else {
                (new InteractiveApp("en")).start();
            }
        } catch (Exception ex) {
            // The message alone is printed, without a stack trace, before the process exits.
            System.out.println("Error: " + ex.getMessage());
            System.exit(-1);
        }

    }
}
