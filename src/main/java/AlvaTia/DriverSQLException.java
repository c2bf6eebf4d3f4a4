package AlvaTia;

import cdata.jdbc.mongodb.IDriverExceptionVisitor;
import cdata.jdbc.mongodb.IDriverSQLException;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The driver's error records, chained as the next exception of each SQLException the driver
 * throws for a failure. One record per error in the cause chain: its source (the driver part that
 * raised it, or the exception's class), its code (a server error number, or -1 when it has none),
 * its message, its class as description, and its properties.
 */
public class DriverSQLException extends SQLException implements IDriverSQLException {
    private final Exception error;
    private final ArrayList<Record> records = new ArrayList<Record>();

    public DriverSQLException(Exception error) {
        super(ExceptionFormatter.format(error), error);
        this.error = error;
        for (Throwable t = error; t != null && this.records.size() < 32; t = t.getCause() == t ? null : t.getCause()) {
            this.records.add(new Record(t));
        }
    }

    private static final class Record {
        final String source;
        final int code;
        final String message;
        final String description;
        final Map<String, String> properties = new HashMap<String, String>();

        Record(Throwable t) {
            String driverCode = t instanceof DriverException ? ((DriverException) t).getCode() : null;
            int number = -1;
            if (driverCode != null) {
                try {
                    number = Integer.parseInt(driverCode.trim());
                } catch (NumberFormatException ex) {
                    number = -1;
                }
            }
            this.code = number;
            this.source = driverCode != null && number < 0 ? driverCode : t.getClass().getSimpleName();
            this.message = t.getMessage();
            this.description = t.getClass().getName();
            if (t instanceof DriverException) {
                this.properties.put("retryable", String.valueOf(((DriverException) t).isRetryable()));
            }
        }
    }

    @Override
    public boolean containsErrorSource(String source) {
        for (Record record : this.records) {
            if (record.source.equalsIgnoreCase(source)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getErrorCodeFromSource(String source) {
        for (Record record : this.records) {
            if (record.source.equalsIgnoreCase(source)) {
                return record.code;
            }
        }
        return -1;
    }

    @Override
    public boolean containsErrorCode(int errorCode) {
        for (Record record : this.records) {
            if (record.code == errorCode) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String findErrorProperty(String property) {
        for (Record record : this.records) {
            String value = record.properties.get(property);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String formatErrorRecords() {
        StringBuilder text = new StringBuilder();
        for (Record record : this.records) {
            if (text.length() > 0) {
                text.append(System.lineSeparator());
            }
            text.append('[').append(record.source).append("] ");
            if (record.code >= 0) {
                text.append(record.code).append(": ");
            }
            text.append(record.message);
        }
        return text.toString();
    }

    /**
     * Tells the visitor the message, then each record from the top of the chain. The visitor is an
     * IDriverExceptionVisitor, or any object with its two methods.
     */
    @Override
    public void visit(Object visitor) throws Exception {
        if (visitor == null) {
            throw new IllegalArgumentException("The visitor must not be null.");
        }
        if (visitor instanceof IDriverExceptionVisitor) {
            IDriverExceptionVisitor v = (IDriverExceptionVisitor) visitor;
            v.exceptionInfo(this.getMessage());
            for (Record record : this.records) {
                v.nextRecordFromTop(record.source, record.code, record.message, record.description, record.properties);
            }
            return;
        }
        Method info = visitor.getClass().getMethod("exceptionInfo", String.class);
        Method next = visitor.getClass().getMethod("nextRecordFromTop", String.class, int.class, String.class, String.class, Map.class);
        info.invoke(visitor, this.getMessage());
        for (Record record : this.records) {
            next.invoke(visitor, record.source, record.code, record.message, record.description, record.properties);
        }
    }

    @Override
    public DriverException unwrap() {
        for (Throwable t = this.error; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof DriverException) {
                return (DriverException) t;
            }
        }
        return new DriverException(this.error.getClass().getSimpleName(), ExceptionFormatter.format(this.error), this.error);
    }
}
