package AlvaTia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Asks on the terminal for a connection string, then runs the statements typed one a line and
 * prints their results, until "quit" or the end of input.
 */
public class InteractiveApp {
    private final String language;

    public InteractiveApp(String language) {
        this.language = language;
    }

    public void start() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        PrintStream out = System.out;
        out.print("Connection string: ");
        out.flush();
        String connection = in.readLine();
        if (connection == null || connection.trim().isEmpty()) {
            return;
        }
        try (Connection conn = ConsoleApp.connect(connection.trim())) {
            while (true) {
                out.print("SQL> ");
                out.flush();
                String line = in.readLine();
                if (line == null || "quit".equalsIgnoreCase(line.trim()) || "exit".equalsIgnoreCase(line.trim())) {
                    break;
                }
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    ConsoleApp.execute(conn, line, out);
                } catch (SQLException ex) {
                    out.println("Error: " + ex.getMessage());
                }
            }
        }
    }
}
