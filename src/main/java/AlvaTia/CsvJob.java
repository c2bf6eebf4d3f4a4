/*
 * Backs the DataProvider interface with a single CSV file. CREATE TABLE writes a header row,
 * INSERT appends a row, SELECT reads the whole file back as a result, and DROP deletes the file.
 * When a delegate is given, metadata and transaction calls go to it instead. open() resolves the
 * file name and delimiter, so it must run before any statement executes. All writes go through one
 * lazily opened buffered writer: reads flush it first, and DROP and close tear it down. Writer and
 * file access are guarded by a lock shared by all instances.
 */
package AlvaTia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CsvJob implements DataProvider {
    /**
     * Static, so it serializes flushing, writing and file deletion across every CsvJob instance,
     * not just within one, even though each instance has its own writer.
     */
    private static Object lock;

    static {
        lock = new Object();
    }

    /**
     * Written at the start of a newly created file when OutputBom is on, and skipped over whenever
     * the file is read.
     */
    private static final byte[] utf8Bom;

    static {
        // UTF-8 BOM
        utf8Bom = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    }

    private ConnectionProperties settings;
    private String fileName;
    /**
     * Comes from the OutputBom setting, default true, and matters only when the writer creates a
     * file that did not exist yet.
     */
    private boolean outputBom;
    /**
     * Resolved in open(): it defaults to a comma, and the names tab, semicolon and comma map to
     * their characters.
     */
    private String delimiter;
    private Hashtable<String, CachedTable> tableCache = new Hashtable<String, CachedTable>();
    /**
     * Opened on the first write and kept open across statements until DROP or close, so written
     * rows sit in its buffer until something flushes it.
     */
    private BufferedWriter writer = null;
    /**
     * Set only by describe when there is no delegate; execute then takes the parsed statement from
     * this handle instead of the one passed in, and INSERT writes nothing while it is null.
     */
    private StatementHandle currentResult;
    /**
     * When non-null, catalog, metadata and transaction calls are answered by it and the
     * file-backed fallbacks are skipped.
     */
    private DataProvider delegate;

    public CsvJob(DataProvider delegate) {
        this.delegate = delegate;
    }

    public void setSettings(ConnectionProperties settings) {
        this.settings = settings;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean isConnected() throws Exception {
        // Without a delegate the file source always reports itself connected.
        if (delegate != null) return delegate.isConnected();
        return true;
    }

    @Override
    public void setAutoCommit(boolean tran) throws Exception {
        if (delegate != null) delegate.setAutoCommit(tran);
    }

    @Override
    public void beginTransaction() throws Exception {
        if (delegate != null) delegate.beginTransaction();
    }

    @Override
    public void commit() throws Exception {
        if (delegate != null) delegate.commit();
    }

    @Override
    public void rollback() throws Exception {
        if (delegate != null) delegate.rollback();
    }

    @Override
    public void setIsolationLevel(int level) throws Exception {
        if (delegate != null) delegate.setIsolationLevel(level);
    }

    /**
     * Does nothing, even when a delegate is set.
     */
    @Override
    public void cancel() throws Exception {
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        // Without a delegate the file exposes no catalogs; the other metadata methods below return
        // empty arrays the same way.
        if (delegate != null) return delegate.getCatalogs();
        return new CatalogInfo[]{};
    }

    @Override
    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        if (delegate != null) return delegate.getSchemas(catalog);
        return new SchemaInfo[]{};
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String tableName, String[] types) throws Exception {
        if (delegate != null) return delegate.getTables(catalog, schema, tableName, types);
        return new TableInfo[]{};
    }

    @Override
    public ColumnInfo2[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception {
        ColumnInfo2[] cis;
        // With a delegate its columns are returned and the file is never opened.
        if (delegate != null) return delegate.getColumns(catalog, schema, tableName, columnName);
        // Flushes pending output first so a header just written by CREATE TABLE on this instance
        // is visible to the reader below.
        synchronized (lock) {
            if (writer != null) writer.flush();
        }
        InputStream is = ProtectedFiles.openInput(StorageContext.current, this.fileName, 2);
        // Runs before the reader wraps the stream so a leading BOM does not end up in the first
        // column name.
        skipByteOrderMark(is);
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            // Only the first line is read; its delimited fields become the column list.
            String s = rd.readLine();
            String[] f = DriverUtils.split(s, delimiter);
            cis = new ColumnInfo2[f.length];

            for (int i = 0; i < f.length; i++) {
                // Each field is used as both name and label at position i, with the same fixed
                // type, size and flags for every column.
                cis[i] = new ColumnInfo2(
                        i,
                        null,
                        null,
                        null,
                        null,
                        f[i],
                        f[i],
                        12,
                        12,
                        255,
                        0,
                        0,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        null,
                        null,
                        null);
            }
        } finally {
            // Close failures are swallowed so they cannot replace an exception from the try block
            // or stop the result from being returned.
            try {
                if (rd != null) rd.close();
            } catch (Exception ex2) {
            }
        }
        return cis;
    }

    /**
     * 如果文件开始是 utf8 bom 头，那么跳过之
     */
    private static void skipByteOrderMark(InputStream is) throws IOException {
        // Marks the start so the stream can rewind when the first three bytes are not a BOM; a
        // file starting with the letters abc is reset and then read from a.
        is.mark(utf8Bom.length);

        byte[] bom = new byte[utf8Bom.length];
        is.read(bom);

        for (int i = 0; i < utf8Bom.length; i++) {
            // Any mismatching byte rewinds to the mark, while a full match leaves the stream
            // positioned just after the three BOM bytes.
            if (bom[i] != utf8Bom[i]) {
                is.reset();
                break;
            }
        }
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception {
        if (delegate != null) return delegate.getPrimaryKeys(catalog, schema, tableName);
        return new PrimaryKeyInfo[]{};
    }

    @Override
    public ColumnValueInfo[] getColumnValues(String catalog, String schema, String tableName, int maxValuesPerCol) throws Exception {
        if (delegate != null) return delegate.getColumnValues(catalog, schema, tableName, maxValuesPerCol);
        return new ColumnValueInfo[]{};
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String tableName) throws Exception {
        if (delegate != null) return delegate.getForeignKeys(catalog, schema, tableName);
        return new ForeignKeyInfo[]{};
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String tableName) throws Exception {
        if (delegate != null) return delegate.getIndexes(catalog, schema, tableName);
        return new IndexInfo[]{};
    }

    @Override
    public KeyInfo[] getKeys(String catalog, String schema, String tableName) throws Exception {
        if (delegate != null) return delegate.getKeys(catalog, schema, tableName);
        return new KeyInfo[]{};
    }

    @Override
    public IndexInfo[] getUniqueIndexes(String catalog, String schema, String tableName) throws Exception {
        if (delegate != null) return delegate.getUniqueIndexes(catalog, schema, tableName);
        return new IndexInfo[]{};
    }

    @Override
    public KeyInfo[] getUniqueKeys(String catalog, String schema, String tableName) throws Exception {
        if (delegate != null) return delegate.getUniqueKeys(catalog, schema, tableName);
        return new KeyInfo[]{};
    }

    @Override
    public StatementHandle prepare(ExecuteCommand cmd) throws Exception {
        StatementHandle result = null;

        // The delegate's handle wins; a BasicStatementHandle built from the settings is used only
        // when there is no delegate or the delegate returns null.
        if (delegate != null) result = delegate.prepare(cmd);

        if (result == null) {
            result = new BasicStatementHandle(settings, cmd);
        }
        return result;
    }

    @Override
    public StatementDescription describe(StatementHandle handle) throws Exception {
        if (delegate != null) return delegate.describe(handle);
        // Remembers the handle so the next execute reads its statement from it.
        currentResult = handle;
        return null;
    }

    @Override
    public AlterColumnRequest execute(StatementHandle handle, ExecuteOptions options, int maxRow) throws Exception {
        ExecuteCommand cmd = handle.getCommand();
        // Uses the statement remembered by describe when there is one, otherwise the one carried
        // by the handle.
        ParsedStatement ps = currentResult == null ? cmd.getStatement() : currentResult.getCommand().getStatement();

        // Exactly one branch runs, tested in this order: CREATE writes the header, INSERT appends
        // the bound parameters as a row, SELECT returns the file contents, DROP removes the file.
        // Anything else, including a SELECT whose source is sys_sqlinfo, falls through to an
        // update count of 1.
        if (ps.getCreate() != null) {
            // CREATE TABLE
            writeHeader(ps.getCreate());
        } else if (ps.getInsert() != null) {
            // INSERT
            if (currentResult != null)
                this.writeRow(options);
        } else if (ps.getSelect() != null && !DriverUtils.equalsIgnoreCase(ps.getSelect().getXml(), "sys_sqlinfo")) {
            // SELECT
            return this.readTable();
        } else if (ps.getDrop() != null) {
            // Closing first flushes the writer and sets it to null, so the next CREATE or INSERT
            // opens a new file and writes a BOM again.
            closeWriter();
            deleteFile(this.fileName);
        }
        // CREATE, INSERT and DROP all report one affected row, even when CREATE found the file
        // already present and wrote nothing.
        return new ResultBuilder(settings, null).withUpdateCount(1).build();
    }

    @Override
    public void initialize() throws Exception {
    }

    @Override
    public void open() throws Exception {
        // An explicitly set file name wins; otherwise the filename setting is used, then the raw
        // _connection value.
        if (DriverUtils.isNullOrEmpty(fileName)) fileName = settings.get("filename");
        if (DriverUtils.isNullOrEmpty(fileName)) fileName = settings.get("_connection");
        outputBom = settings.getBoolean("OutputBom", true);

        String s = settings.get("delimiter");
        if (DriverUtils.isNullOrEmpty(s)) s = ",";

        // Names match case-insensitively, so TAB becomes a tab character; any other value, such as
        // a pipe, is used literally as the delimiter.
        if (s.equalsIgnoreCase("tab")) s = "\t";
        if (s.equalsIgnoreCase("semicolon")) s = ";";
        if (s.equalsIgnoreCase("comma")) s = ",";
        delimiter = s;
    }

    @Override
    public void close() throws Exception {
        // Only the writer needs releasing; closing it pushes any buffered rows into the file.
        closeWriter();
    }

    @Override
    public DataProvider getDelegate() throws Exception {
        return delegate;
    }

    @Override
    public void release(StatementHandle kv) throws Exception {
    }

    private void writeHeader(CreateTableStatement cts) throws Exception {
        // An existing file keeps its current header: with failIfExists set it is an error,
        // otherwise CREATE does nothing.
        if (DriverUtils.fileExists(this.fileName)) {
            if (cts.failIfExists()) {
                throw ErrorFactory.error(ErrorCategory.DATA_SOURCE, "csv", new Object[]{"Table already exists"});
            }
            return;
        }

        ExpressionList exps = cts.getColumns();
        Vector<String> column = new Vector<String>();
        for (int i = 0; i < exps.size(); i++) {
            // Column names are taken from the ColumnSpec entries in declaration order and written
            // as a single CSV row.
            column.add(((ColumnSpec) exps.get(i)).name);
        }

        Vector<Vector<String>> content = new Vector<Vector<String>>();
        content.add(column);

        // Written without flushing; the text reaches the file on the next read, DROP or close.
        this.writeText(DriverUtils.toCsv(content, delimiter, false), false);
    }

    private int writeRow(ExecuteOptions options) throws Exception {
        // Each bound parameter becomes one field of the row, in order; with null options the row
        // has no fields.
        int count = options == null ? 0 : options.size();
        Vector<Object> column = new Vector<Object>();
        Vector<Object> content = new Vector<Object>();

        for (int i = 0; i < count; i++) {
            column.add(options.get(i).getValue());
        }

        content.add(column);

        this.writeText(DriverUtils.toCsv(content, delimiter, false), false);
        return 1;
    }

    private AlterColumnRequest readTable() throws Exception {
        synchronized (lock) {
            // Same flush as in getColumns, so rows still sitting in this instance's buffer are
            // included in the result.
            if (writer != null) writer.flush();
        }
        InputStream is = ProtectedFiles.openInput(StorageContext.current, this.fileName, 2);
        skipByteOrderMark(is);
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        ColumnMeta[] ci;
        Vector cd;

        try {
            // The header line is consumed here, so the parser below only sees the lines after it.
            String s = rd.readLine();
            String[] f = DriverUtils.split(s, delimiter);
            ci = new ColumnMeta[f.length];

            for (int i = 0; i < f.length; i++) {
                ci[i] = new ColumnMeta(
                        i,
                        (String) null,
                        (String) null,
                        (String) null,
                        (String) null,
                        f[i],
                        f[i],
                        12,
                        12,
                        255,
                        0,
                        0,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        (String) null,
                        (String) null,
                        (List) null);
            }

            StringListBuilder builder = new StringListBuilder();
            CsvParser pr = new CsvParser(builder, delimiter, CsvParserOptions.Flag.FALSE);
            // The rest of the file is fed to the parser in blocks of 4096 characters, cut at fixed
            // sizes regardless of where lines end.
            char[] buff = new char[4096];

            int len;
            while ((len = rd.read(buff, 0, buff.length)) != -1) {
                pr.parse(buff, 0, len);
            }

            cd = builder.getGroups();
            pr.finish();
        } finally {
            try {
                if (rd != null) rd.close();
            } catch (Exception ex2) {
            }
        }
        // Pairs the header-derived column metadata with the parsed rows.
        return new ResultBuilder(settings, null).withRows(ci, cd).build();
    }

    private void deleteFile(String fileName) throws Exception {
        // Held under the shared lock so no instance writes while the file is removed; a file that
        // is already missing is not an error.
        synchronized (lock) {
            if (DriverUtils.fileExists(fileName)) {
                DriverUtils.deleteFile(fileName);
            }
        }
    }

    private void openWriter(String fileName, boolean enableBom) throws Exception {
        synchronized (lock) {
            if (writer == null) {
                // Checked before the stream is opened. The BOM goes only into a file that did not
                // exist, so later appends never place one in the middle of the file.
                boolean append = DriverUtils.fileExists(fileName);
                OutputStream os = ProtectedFiles.openFileOutput(StorageContext.current, fileName, 2, true);
                if (enableBom && !append) os.write(utf8Bom);
                OutputStreamWriter fw = new OutputStreamWriter(os, "UTF-8");
                writer = new BufferedWriter(fw);
            }
        }
    }

    private void writeText(String data, boolean clearBuffer) throws Exception {
        synchronized (lock) {
            // The first write after open, DROP or close creates the writer.
            if (writer == null) {
                // openWriter takes the same lock again, which Java's reentrant monitors allow.
                openWriter(fileName, outputBom);
            }

            if (data != null) {
                writer.write(data);

                // Both callers pass false, so data stays buffered until a read, DROP or close
                // flushes it.
                if (clearBuffer) {
                    writer.flush();
                }
            }
        }
    }

    private void closeWriter() throws Exception {
        synchronized (lock) {
            if (writer != null) writer.close();
            // Cleared so the next write opens a new writer instead of using the closed one.
            writer = null;
        }
    }
}
