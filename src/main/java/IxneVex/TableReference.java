/*
 * Resolves a table source's name into a parsed path, keeping the root name and whether the table
 * is an array object. resolve parses the name directly. resolveWithJob parses it with the job's
 * delimiter mode, then checks table and view descriptors from the job, or from its native
 * transaction when one is active, to set the array flag or reject the table. getFullName and
 * getFirstChildName read the path below the root.
 */
package IxneVex;

final class TableReference
{
    public final String name;
    public final NamePath path;
    private final boolean arrayType;
    
    private TableReference(final String name, final NamePath path, final boolean arrayType) {
        this.name = name;
        this.path = path;
        this.arrayType = arrayType;
    }
    
    public static TableReference resolve(final TableSource table) {
        final String tableName = table.getTableName();
        // Only the first child of the parsed result is used, and a path with nothing below it
        // makes the method return null.
        final NamePath path = NamePath.parse(new String[] { tableName }, new String[] { tableName }).children.get(0);
        if (null == path.children || 0 == path.children.size()) {
            return null;
        }
        final String rootName = path.name;
        return new TableReference(rootName, path, false);
    }
    
    public static TableReference resolveWithJob(final TableSource table, final MetadataSource job) {
        final String tableName = table.getTableName();
        final BehaviorParameters behaviorParameters = BehaviorParameters.of(job);
        final NamePath path = NamePath.parseDelimited(new String[] { tableName }, new String[] { tableName }, ",", behaviorParameters.nameParsingMode).children.get(0);
        if (null == path.children || 0 == path.children.size()) {
            return null;
        }
        final String rootName = path.name;
        String type = null;
        final TableDescriptorList metadata = new TableDescriptorList();
        final TableDescriptor[] tableDefinitions;
        try {
            // Inside a transaction the descriptors come from the native transaction found by
            // walking up the parents; if none is found, metadata stays empty and the reference is
            // still built with arrayType false.
            if (job instanceof TransactionalSource && ((TransactionalSource)job).inTransaction()) {
                Transaction transaction = ((TransactionalSource)job).getTransaction();
                // descend until the native transaction is reached
                while (!(transaction instanceof NativeTransaction) && null != (transaction = transaction.getParent())) {}
                if (null != transaction) {
                    metadata.addAll(transaction.getTables(null, table.getSchemaName(), null, new String[] { "TABLE", "VIEW" }));
                }
            }
            else {
                final TableDescriptor[] rows = job.getTables(null, table.getSchemaName(), null);
                final TableDescriptor[] viewRows = job.getViews(null, table.getSchemaName(), null);
                metadata.addAll(rows);
                metadata.addAll(viewRows);
            }
            tableDefinitions = metadata.toArray();
        }
        catch (Exception e) {
            // Checked failures from the metadata lookup are rethrown as unchecked exceptions.
            throw ErrorUtil.toUnchecked(ConnectorException.wrap(e, TextUtil.getMessage(e)));
        }
        for (final TableDescriptor descriptor : tableDefinitions) {
            // Only descriptors that carry a NativeTableType and match the table name affect the
            // outcome, and the first such match decides it.
            if (null != descriptor.getProperty("NativeTableType") && TextUtil.namesEqual(tableName, descriptor.getTableName())) {
                // The relational array type stops the search but still yields arrayType false,
                // because only ArrayObject sets the flag.
                if (TextUtil.namesEqual("____RELATIONAL_DATAMODEL_ARRAY", descriptor.getProperty("NativeTableType"))) {
                    type = "____RELATIONAL_DATAMODEL_ARRAY";
                    break;
                }
                if (TextUtil.namesEqual("ArrayObject", descriptor.getProperty("NativeTableType"))) {
                    type = "ArrayObject";
                    break;
                }
                // Any other matched type, Collection and View included, makes the method return
                // null.
                if (!TextUtil.namesEqual("Collection", descriptor.getProperty("NativeTableType")) && !TextUtil.namesEqual("View", descriptor.getProperty("NativeTableType"))) {
                    return null;
                }
                return null;
            }
        }
        return new TableReference(rootName, path, "ArrayObject".equals(type));
    }
    
    /**
     * Assumes the path has at least one child, which both factory methods ensure before building
     * an instance.
     */
    public String getFirstChildName() {
        return this.path.children.get(0).name;
    }
    
    /**
     * Joins the chain of first children below the root with dots and leaves out the root itself;
     * for example, root a with child b and grandchild c gives b.c.
     */
    public String getFullName() {
        NamePath current = this.path;
        final StringBuilder innerPath = new StringBuilder();
        do {
            current = current.children.get(0);
            if (innerPath.length() > 0) {
                innerPath.append(".");
            }
            innerPath.append(current.name);
        } while (null != current.children && current.children.size() > 0);
        return innerPath.toString();
    }
    
    public boolean getArrayType() {
        return this.arrayType;
    }
}
