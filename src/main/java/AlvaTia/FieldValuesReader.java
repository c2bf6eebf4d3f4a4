/*
 * Presents one stored field's delimited text as a sequence of single values, one per next(). The
 * first next() after construction or after a forward reset reads the value from the store and
 * splits it on the field's separator, which defaults to a comma. getValue then returns the current
 * piece whatever field name is asked for.
 */
package AlvaTia;

class FieldValuesReader implements ValueSource
{
    private AlterColumnRequest store;
    private int fieldIndex;
    private FieldDefinition field;
    private boolean initialized;
    private ValueCursor values;

    public FieldValuesReader(AlterColumnRequest store, int fieldIndex, FieldDefinition field)
    {
        this.store = store;
        this.fieldIndex = fieldIndex;
        this.field = field;
    }

    @Override
    public void reset(boolean forward) throws Exception
    {
        // A forward reset forces the value to be read and split again; otherwise only the cursor
        // rewinds to before the first piece.
        if (forward)
            initialized = false;
        if (values != null)
            values.reset();
    }

    @Override
    public boolean next() throws Exception
    {
        if (!initialized)
            loadValues();
        return (values != null) && values.moveNext();
    }

    @Override
    public String getValue(String fieldName) throws Exception
    {
        if (values != null)
            return values.getCurrent(fieldName);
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
        String separator = FieldOptions.getSeparator(field);
        // An unset or empty separator falls back to a comma.
        if (StringUtils.isNullOrEmpty(separator))
            return ",";
        else
            return separator;
    }

    private void loadValues() throws Exception
    {
        initialized = true;
        String delimitedValue = (String)store.getValue(fieldIndex);
        String[] valueArray = StringUtils.split(delimitedValue, getDelimiter());
        values = new ValueCursor(valueArray);
    }

    static class ValueCursor
    {
        private String[] parts;
        private int index;

        public ValueCursor(String[] parts)
        {
            // If the split yields null, it becomes one null element, so the cursor still produces
            // exactly one step, whose value is null.
            this.parts = parts == null ? new String[] {null} : parts;
            index = -1;
        }

        public int getCount()
        {
            return parts.length;
        }

        public String getCurrent(String fieldName)
        {
            // The field name is ignored. Returns null before the first moveNext and once the
            // cursor has passed the end.
            if (index < 0 || index >= getCount())
                return null;
            return parts[index];
        }

        public boolean moveNext()
        {
            // The index starts at -1, so the first moveNext lands on piece 0.
            ++index;
            return index < getCount();
        }

        public void reset()
        {
            index = -1;
        }
    }

}
