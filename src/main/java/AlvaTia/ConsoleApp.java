package AlvaTia;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs one query given on the command line through the driver and prints its result.
 */
public class ConsoleApp {
    public void run(CommandLine commandLine) throws Exception {
        String connection = commandLine.getValue(CommandLineParser.CONNECTION_OPTION);
        String query = commandLine.getValue(CommandLineParser.QUERY_OPTION);
        if (query == null) {
            query = commandLine.getValue(CommandLineParser.QUERY_ARGUMENT);
        }
        if (connection == null) {
            throw new DriverException("ConsoleApp", DriverUtils.format(Messages.MISSING_OPTION_VALUE, new String[]{CommandLineParser.CONNECTION_OPTION}));
        }
        if (query == null) {
            throw new DriverException("ConsoleApp", DriverUtils.format(Messages.MISSING_OPTION_VALUE, new String[]{CommandLineParser.QUERY_OPTION}));
        }
        try (Connection conn = connect(connection)) {
            execute(conn, query, System.out);
        }
    }

    /** Opens a driver connection; the jdbc:mongodb: prefix may be left out. */
    static Connection connect(String connection) throws SQLException {
        String url = connection.startsWith("jdbc:") ? connection : "jdbc:mongodb:" + connection;
        return DriverManager.getConnection(url);
    }

    /** Runs one statement and prints its rows in the console format (ResultFormatter), or its update count. */
    static void execute(Connection conn, String sql, PrintStream out) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            if (!stmt.execute(sql)) {
                out.println(stmt.getUpdateCount() + " row(s) affected.");
                return;
            }
            try (ResultSet rs = stmt.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                int count = md.getColumnCount();
                ConnectionContext2 context = new ConnectionContext2();
                context.outputStream = out;
                ResultFormatter formatter = new ResultFormatter();
                formatter.configure(context);
                while (rs.next()) {
                    AttributeItem item = new AttributeItem();
                    for (int i = 1; i <= count; i++) {
                        String value = rs.getString(i);
                        item.setRawValue(md.getColumnLabel(i), value == null ? "" : value);
                    }
                    formatter.display(context, item);
                }
            }
        } catch (DriverException ex) {
            throw new SQLException(ex.getMessage(), ex);
        }
    }
}
