/*
 * Presents one stored field's delimited text as rows of named columns: the first record gives the
 * column names and each later record is a data row. The first next() after construction or after a
 * forward reset reads the field from the store and feeds it through DelimitedParser into a
 * RowReader. Later next() calls step through the rows, and getValue looks up a column of the
 * current row by its normalized name. A non-forward reset only rewinds to before the first row and
 * does not parse again.
 */
package AlvaTia;

import java.util.Hashtable;
import java.util.Vector;

class FieldSplitter implements ValueSource
{
    private AlterColumnRequest store;
    private int fieldIndex;
    private FieldDefinition field;
    private boolean initialized;
    private RowReader reader;

    public FieldSplitter(AlterColumnRequest store, int fieldIndex, FieldDefinition field)
    {
        this.store = store;
        this.fieldIndex = fieldIndex;
        this.field = field;
    }

    @Override
    public void reset(boolean forward) throws Exception
    {
        // A forward reset makes the next call to next() read and parse the field value again.
        if (forward)
            initialized = false;
        if (reader != null)
            reader.reset();
    }

    @Override
    public boolean next() throws Exception
    {
        if (!initialized)
            loadRows();
        if (reader != null)
            return reader.advance();
        else
            return false;
    }

    @Override
    public String getValue(String fieldName) throws Exception
    {
        if (reader != null)
            return reader.getValue(fieldName);
        else
            return null;
    }

    @Override
    public boolean isFor(FieldDefinition field)
    {
        return this.field == field;
    }

    private String getDelimiter() throws Exception
    {
        // Falls back to a comma when the field defines no separator or an empty one.
        String separator = FieldOptions.getSeparator(field);
        if (StringUtils.isNullOrEmpty(separator))
            return ",";
        else
            return separator;
    }

    private void loadRows() throws Exception
    {
        initialized = true;
        String separatedValue = (String)store.getValue(fieldIndex);
        // Each load uses a fresh reader, so rows from an earlier parse are discarded.
        reader = new RowReader();
        // A null or empty value leaves the reader with no rows, so the first advance returns
        // false.
        if (!StringUtils.isNullOrEmpty(separatedValue))
        {
            DelimitedParser splitter = new DelimitedParser(reader, getDelimiter(), DelimitedSettings.Flag.TRUE);
            splitter.parse(separatedValue);
            splitter.finish();
        }
    }

    static class RowReader implements DelimitedListener
    {
        /**
         * Stays false until the first record ends; every field seen before then is a column name,
         * not data.
         */
        private boolean headerRead;
        /**
         * Maps each normalized header name to its column position.
         */
        private Hashtable columnIndexes;
        private Vector<Vector<String>> rows;
        private Vector<String> currentRow;
        private int rowIndex;

        public RowReader()
        {
            headerRead = false;
            columnIndexes = new Hashtable();
            rows = new Vector();
            rowIndex = -1;
        }

        public int getRowCount()
        {
            return rows.size();
        }

        public boolean advance()
        {
            // The index starts at -1, so the first advance lands on row 0; advancing past the last
            // row returns false.
            ++rowIndex;
            return rowIndex < getRowCount();
        }

        public void reset()
        {
            rowIndex = -1;
        }

        public String getValue(String fieldName)
        {
            // Returns null before the first advance and after the last row.
            if (rowIndex < 0 || rowIndex >= getRowCount())
                return null;
            Vector<String> row = (Vector<String>)rows.get(rowIndex);
            String key = StringUtils.normalizeKey(fieldName);
            if (columnIndexes.containsKey(key))
            {
                int columnIndex = (Integer)columnIndexes.get(key);
                // A short row that lacks the requested column yields null rather than an error.
                if (columnIndex >= 0 && columnIndex < row.size())
                    return (String)row.get(columnIndex);
            }
            return null;
        }

        @Override
        public void onField(String s)
        {
            if (!headerRead)
            {
                // Header fields receive positions 0, 1, 2 and so on in order of appearance. They
                // are keyed by normalized name, and getValue normalizes the requested name the
                // same way.
                columnIndexes.put(StringUtils.normalizeKey(s), columnIndexes.size());
            }
            else
            {
                if (currentRow == null)
                    currentRow = new Vector();
                currentRow.add(s);
            }
        }

        @Override
        public void onRecordEnd()
        {
            // Any record end closes the header, and data records with no fields are dropped.
            // Example: "name,age" then "Ann,30" gives name=0 and age=1 plus one row [Ann, 30].
            headerRead = true;
            if (currentRow != null && currentRow.size() > 0)
                rows.add(currentRow);
            currentRow = null;
        }
    }

}
