/*
 * Insert statement that, when the connection supplies a bulk copy object, collects rows in memory
 * and sends them as a single bulk command when the batch runs, instead of binding them to the
 * prepared statement. Without a bulk copy object, batching falls through to the base insert
 * behaviour. execute holds the connection lock and prepares the statement. It sets up the bulk
 * copy target and runs the insert between the table-write and write-hook calls. It then restores
 * auto-commit and closes the statement.
 */
package AlvaTia;

import java.sql.PreparedStatement;
import java.util.Vector;

class BulkInsertStatement extends InsertStatement{

    /**
     * Rows collected by addBatchRow while bulk copy is active; the list is created on first use
     * and cleared after each bulk send.
     */
    private Vector<Vector> bufferedRows;

    public BulkInsertStatement(BaseDialect dialect, Connection4 connection, int timeout)
    {
       super(dialect, connection, timeout);
    }

    @Override
    public ColumnAlterResult execute(
        AlterColumnRequest request, TableIdentifier dbObject, ColumnInfo2[] columns,
        Integer[] colIndexList, ConnectionSettings connSettings) throws Exception{

    	PreparedStatement prepStmt = null;
        ColumnAlterResult result = null;
        
        try {
        // The whole prepare, write and commit sequence runs under the connection's lock so other
        // work on the same connection cannot interleave.
        synchronized (connection.getLock()) {

           prepStmt = prepareInsert(dbObject, columns, colIndexList, connSettings);
            // This copy goes to executeInsert with a negative startIndex raised to 0, e.g. -1
            // becomes 0. The bulk mode and table-write calls still use connSettings.
            ConnectionSettings logConnSettings = connSettings.copy();
            
            if (logConnSettings.startIndex < 0){logConnSettings.startIndex = 0;}

            // A null result keeps the normal prepared-statement batching; executeBatch and
            // addBatchRow both branch on this field.
            this.bulkCopy = connection.createBulkCopy(connSettings.bulkMode, connSettings.bulkOptions);

            if (bulkCopy != null){

                bulkCopy.setTable(dbObject);
                bulkCopy.setColumns(ColumnFilter2.selectColumns(columns, colIndexList));

                if(this.logger != null) {
                    this.logger.log(5, 
                        LogSource.DEFAULT.forName(this.connection.getName()).withTag("[Insert Mode]"),
                        "Use the BulkCopy mode to insert data to table {0}",
                        this.bulkCopy.getTableName());
                }
            }

            // Auto-commit is captured before the write hooks run and is restored in the finally
            // block whatever the outcome.
            boolean oldAutoCommit = connection.getAutoCommit();
            
            try {

                ColumnFilter2.beforeWrite(this.connection, false, connSettings.transactionMode, this.logger);
    
                try {
                	
                	connection.beginTableWrite(dbObject, connSettings);
                	result = executeInsert(prepStmt, request, columns, colIndexList, logConnSettings);
                	
                } finally {
                	
                	// endTableWrite sits in a finally block so it runs even when the insert
                	// throws. afterWrite runs only after success, while onWriteError runs on
                	// failure before the exception is rethrown.
                	connection.endTableWrite(dbObject, connSettings);
                }
                    
                ColumnFilter2.afterWrite(this.connection, false, connSettings.transactionMode, this.logger);
            }
            catch(Exception e){

                ColumnFilter2.onWriteError(this.connection, true, connSettings.transactionMode, this.logger, e);
                throw e;
            } finally {
                ColumnFilter2.restoreAutoCommit(this.connection, oldAutoCommit);
            }
        }
        
        }//prevent leaking statement
        finally {
        	if (prepStmt != null){
        		prepStmt.close();
        	}
        }

        // The caller gets an empty result rather than null when no insert result was produced.
        if (result == null) {
            result = new ColumnAlterResult();
        }

        return result;
    }

    @Override
    protected String buildInsertSql(TableIdentifier table, ColumnInfo2[] columns, Integer[] colIndexList,
        ConnectionSettings connSettings) throws Exception {

        ExpressionList<ColumnReference> insertedCols = new ExpressionList<ColumnReference>();

        for (int i = 0; i < columns.length; i++){
            if (colIndexList[i] != -1){
                insertedCols.add(new ColumnReference(columns[colIndexList[i]].getName(),
                    new ArgumentValue("@p" + (i + 1))));
            }
        }

        InsertExpression expr = new InsertExpression(null);
        expr.setTable(table);
        expr.setValues(insertedCols);

        return connection.buildSql(expr);
    }

    /**
     * With bulk copy active, all buffered rows are sent in one command, and affectedRows is set to
     * the number of rows sent. With an empty buffer, the returned result's affectedRows is left at
     * its default.
     */
    @Override
    protected ColumnAlterResult executeBatch(PreparedStatement st) throws Exception{
    	
        if (this.bulkCopy == null){
            return super.executeBatch(st);
        }

        ColumnAlterResult res = new ColumnAlterResult();

        if (bufferedRows != null && bufferedRows.size() > 0) {

            AlterColumnRequest request = new BulkRequestBuilder((DriverConfig)connection.driver, null).withRows(
                this.bulkCopy.getTarget(), bufferedRows).build();
            BulkInsertCommand bulkInsertStatement = new BulkInsertCommand(request, connection.getOptions());
            bulkCopy.execute(bulkInsertStatement);

            res.affectedRows = bufferedRows.size();
            bufferedRows.clear();
        }

        return res;
    }

    @Override
    protected void addBatchRow(PreparedStatement st, Object[] row, int[] currColCache) throws Exception{
    	
    	if (this.bulkCopy == null){
            super.addBatchRow(st, row, currColCache);
        }
    	else {
            if (bufferedRows == null) {
            	bufferedRows = new Vector<>();
            }

            // Each row is copied element by element into a new Vector, so later writes to the
            // caller's array do not change the buffered data.
            Vector currRow = new Vector();
            for (int j = 0; j < row.length; j++){
            	currRow.add(row[j]);
            }
            bufferedRows.add(currRow);
    	}
    }
}
