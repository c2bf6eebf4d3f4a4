package AlvaTia;

/**
 * Lists the tables of one database (schema) for a data model.
 */
abstract class TableSource {
    /** The connection the collections are listed on. */
    protected MongoConnection2 metadata;
    /** The catalog the tables are reported in. */
    protected String dataNamespace;
    /** The database whose collections are listed. */
    protected String name;

    /** The lister for the DataModel connection setting. */
    static TableSource create(String dataModel) {
        if (StringUtils.equalsIgnoreCase(dataModel, "Relational")) {
            return new NativeTableLister();
        }
        return new MongoCollectionMetadata();
    }

    void setNamespace(String dataNamespace) {
        this.dataNamespace = dataNamespace;
    }

    void setCatalog(String database) {
        this.name = database;
    }

    void setConnection(MongoConnection2 connection) {
        this.metadata = connection;
    }

    /** The tables of the database. */
    public abstract TableInfo[] getColumns() throws DriverException;
}
