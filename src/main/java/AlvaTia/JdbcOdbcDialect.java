/*
 * Driver settings for the JDBC-ODBC bridge driver: square-bracket identifier quoting, no case
 * sensitivity and no sequences, timestamp support, and a check that rejects timestamps in years
 * the target cannot store. SQL text comes from SqlFormatter, using this dialect's quote style and
 * options.
 */
package AlvaTia;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

class JdbcOdbcDialect extends DriverInfo {
    @Override
    public String getDriverClassName() {
        return "sun.jdbc.odbc.JdbcOdbcDriver";
    }

    @Override
    public String getIdentifierFormat() {
        // A table named order is written as [order].
        return "[%s]";
    }

    @Override
    public DriverInfo copy() {
        return new JdbcOdbcDialect();
    }

    @Override
    public Object convertValue(Object value, int type) throws SQLException {
        // Only Timestamp values are checked; every other value is returned unchanged whatever the
        // type argument.
        if (value instanceof Timestamp) {
            Calendar calc = Calendar.getInstance();
            calc.clear();
            calc.setTimeInMillis(((Timestamp) value).getTime());
            // Years before 1753 cannot be stored by the target database.
            if (calc.get(1) < 1753) {
                // nullOnInvalidDate chooses between storing null and failing with a
                // ValueRangeException; a timestamp in 1700, for example, takes one of these two
                // paths.
                if (nullOnInvalidDate()) {
                    return null;
                }
                throw new ValueRangeException(Messages.format("Value [{0}] does not fall within the expected range,", value.toString()));
            }
        }
        return value;
    }

    @Override
    public boolean isCaseSensitive() {
        return false;
    }

    @Override
    public boolean supportsTimestamps() {
        return true;
    }

    @Override
    public boolean supportsSequences() {
        return false;
    }

    @Override
    public String toSql(ParsedStatement query) throws Exception {
        return SqlFormatter.format(query, getQuoteStyle(), getDialectOptions());
    }
}
