package AlvaTia;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Reads one SQL request a line from its input and answers each on standard output, over the
 * connection the command line names, until the input ends. A failed request answers
 * "Error: message" and the server goes on.
 */
public class StdioServer {
    private Reader input;

    public void setInput(Reader input) {
        this.input = input;
    }

    public void run(CommandLine commandLine) throws Exception {
        String connection = commandLine.getValue(CommandLineParser.CONNECTION_OPTION);
        if (connection == null) {
            throw new DriverException("StdioServer", DriverUtils.format(Messages.MISSING_OPTION_VALUE, new String[]{CommandLineParser.CONNECTION_OPTION}));
        }
        BufferedReader reader = new BufferedReader(input);
        try (Connection conn = ConsoleApp.connect(connection)) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    ConsoleApp.execute(conn, line, System.out);
                } catch (SQLException ex) {
                    System.out.println("Error: " + ex.getMessage());
                }
                System.out.flush();
            }
        }
    }
}
