/*
 * Loads rows into a destination table through a staging table. It derives a staging name from the
 * table and a suffix, builds the table from source column metadata or by cloning the destination,
 * writes the rows into it, merges them into the destination when any were written, and finally
 * drops it. Each step runs in its own ColumnFilter2 begin/commit/rollback bracket, with the
 * target's auto-commit setting restored afterwards. When the target supplies a bulk-copy object,
 * addBatch buffers rows in memory and executeBatch sends them in one bulk write instead of through
 * the prepared statement.
 */
package AlvaTia;

import java.sql.PreparedStatement;
import java.util.Vector;

class TempTableLoader extends TableLoader {
  /**
   * Rows buffered for bulk copy. The vector is created by the first addBatch and emptied after
   * each successful executeBatch.
   */
  private Vector<Vector> pendingRows;

  public TempTableLoader(BaseDialect dialect, Connection4 connection, int mode) {
    super(dialect, connection, mode);
  }

  @Override
  public TransferResult transfer(AlterColumnRequest schema, TableIdentifier table,
      ColumnInfo2[] columns, Integer[] map, ConnectionSettings settings) throws Exception {
    TransferResult ret_schema = null;
    PreparedStatement stmt = null;
    TableIdentifier temp = null;

    try {
      if (logger != null) {
        logger.log(5, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
            "Begin to transfer rows into the table {0}.",
            table.toQuotedString('[', ']'));
      }

      final String tempLock = "acme_d_temp";
      // Holding the target's lock keeps staging-name derivation, creation, filling and merging
      // from interleaving with another transfer on the same target. The drop in the finally block
      // runs after the lock is released.
      synchronized (target.getLock()) {
        // The suffix is the settings catalog, or the fixed default when that is empty. For
        // example, schema dbo, table orders and catalog c1 give dbo_orders_c1; with no schema the
        // name is orders_c1.
        String lock = settings.catalog;
        if (StringUtils.isNullOrEmpty(lock)) {
          lock = tempLock;
        }
        String tempTableName = StringUtils.isNullOrEmpty(table.getSchema())
          ? table.getName() + "_" + lock
          : table.getSchema() + "_" + table.getName() + "_" + lock;
        temp = TableIdentifier.of(table.getCatalog(), table.getSchema(), tempTableName).normalize();

        temp = target.resolveTable(temp, true);

        // verifyPeer chooses how the staging table is built. True creates it from the source's
        // resolved column metadata; false clones the destination table's definition.
        if (settings.verifyPeer) {
          // Method 1) Create the temp table with schema info collected from source table.
          ColumnInfo2[] schema1 = ColumnFilter2.resolveColumns(schema.getColumns(), target);
          // Auto-commit is captured before begin so restoreAutoCommit can put it back whether
          // creation commits or rolls back.
          final boolean readonly1 = target.isAutoCommit();

          try {
            // Creation is bracketed with flag true, as is the final drop, while row writing uses
            // false. A failure is rolled back and rethrown, so no rows are written.
            ColumnFilter2.begin(target, true,
                    settings.useCache, logger);
            temp = createTempTable(temp, schema1, settings);
            ColumnFilter2.commit(target,
                    true, settings.useCache, logger);
          } catch (Exception ex) {
            ColumnFilter2.rollback(target, true,
                    settings.useCache, logger, ex);
            throw ex;
          } finally {
            ColumnFilter2.restoreAutoCommit(target, readonly1);
          }

          if (logger != null) {
            logger.log(2, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
              "The temporary table {0} was created by source metadata. ",
              temp.toQuotedString('[', ']'));
          }

          // Create the statement for writing data to temporary table.
          stmt = prepareInsert(temp, schema1, identityIndexes(schema1), settings);

          // Copy settings.
          ConnectionSettings settings2 = settings.copy();
          // A negative maxRows on settings2 becomes fetchSize × 500, so fetchSize 1000 gives
          // 500000. Only writeRows receives settings2; the other steps use settings.
          if (settings2.maxRows < 0) settings2.maxRows = settings2.fetchSize * 500;

          // createBulkCopy may return null. In that case addBatch and executeBatch fall back to
          // the superclass statement batching.
          bulkCopy = target.createBulkCopy(settings.timeoutSeconds, settings.fetchSize);
          if (bulkCopy != null) {
            bulkCopy.setTable(temp);
            bulkCopy.setColumns(schema1);
            if (logger != null) {
              logger.log(5, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
                "Use the BulkCopy mode to insert data to temporary table {0}", bulkCopy.getTableName());
            }
          }

          final boolean readonly3 = target.isAutoCommit();

          try {
            // beforeWrite and afterWrite wrap writeRows. afterWrite runs even when writing throws,
            // before the rollback.
            ColumnFilter2.begin(target, false,
                    settings.useCache, logger);
            try {
              target.beforeWrite(temp, settings);
              // The staging table was created from schema1, so values map to their own columns
              // through the identity map.
              ret_schema = writeRows(stmt, schema, schema1, identityIndexes(schema1), settings2);
            } finally {
              target.afterWrite(temp, settings);
            }
            ColumnFilter2.commit(target, false,
                    settings.useCache, logger);
          } catch (Exception ex) {
            ColumnFilter2.rollback(target, false,
                    settings.useCache, logger, ex);
            throw ex;
          } finally {
            ColumnFilter2.restoreAutoCommit(target, readonly3);
          }

        } else {
          // Method 2) Create the temp table from the original table.
          final boolean readonly1 = target.isAutoCommit();
          try {
            ColumnFilter2.begin(target, true,
                    settings.useCache, logger);

            // Note: The temp table is a clone of destination table.
            temp = target.cloneTable(table, temp, true, settings);

            ColumnFilter2.commit(target,
                    true, settings.useCache, logger);
          } catch (Exception ex) {
            ColumnFilter2.rollback(target, true,
                    settings.useCache, logger, ex);
            throw ex;
          } finally {
            ColumnFilter2.restoreAutoCommit(target, readonly1);
          }

          if (logger != null) {
            logger.log(2, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
              "The temporary table {0} was created by destination metadata. ",
              temp.toQuotedString('[', ']'));
          }

          // Here the staging table copies the destination, so the caller's columns and map apply
          // unchanged.
          stmt = prepareInsert(temp, columns, map, settings);

          // Copy settings.
          ConnectionSettings settings2 = settings.copy();
          if (settings2.maxRows < 0) settings2.maxRows = settings2.fetchSize * 500;

          bulkCopy = target.createBulkCopy(settings.timeoutSeconds, settings.fetchSize);
          if (bulkCopy != null) {
            bulkCopy.setTable(temp);
            bulkCopy.setColumns(ColumnFilter2.mapColumns(columns, map));
            if (logger != null) {
              logger.log(5, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
                "Use the BulkCopy mode to insert data to temporary table {0}", bulkCopy.getTableName());
            }
          }

          final boolean readonly3 = target.isAutoCommit();

          try {
            ColumnFilter2.begin(target, false,
                    settings.useCache, logger);
            try {
              target.beforeWrite(temp, settings);
              ret_schema = writeRows(stmt, schema, columns, map, settings2);
            } finally {
              target.afterWrite(temp, settings);
            }
            ColumnFilter2.commit(target, false,
                    settings.useCache, logger);
          } catch (Exception ex) {
            ColumnFilter2.rollback(target, false,
                    settings.useCache, logger, ex);
            throw ex;
          } finally {
            ColumnFilter2.restoreAutoCommit(target, readonly3);
          }
        }

        if (logger != null) {
          logger.log(5, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
              "{0} row(s) is inserted into the temporary table {1}",
              (ret_schema == null ? "0" : ret_schema.rowCount+""),
              temp.toQuotedString('[', ']'));
        }

        // The merge runs only when writeRows reported at least one row. With zero rows or a null
        // result, the staging table is simply dropped later.
        if (ret_schema != null && ret_schema.rowCount > 0) {
          // Merge the rows of the temporary table into the destination table.
          boolean useMerge = isMergeRequired(settings);
          final boolean readonly2 = target.isAutoCommit();
          try {
            // The bracket's flag comes from isMergeRequired, which is false unless a subclass
            // overrides it.
            ColumnFilter2.begin(target, useMerge,
                    settings.useCache, logger);
            syncTable(temp, table, settings);

            ColumnFilter2.commit(target,
                    useMerge, settings.useCache, logger);
          } catch (Exception ex2) {
            ColumnFilter2.rollback(target, useMerge,
                    settings.useCache, logger, ex2);
            throw ex2;
          } finally {
            ColumnFilter2.restoreAutoCommit(target, readonly2);
          }
          if (logger != null) {
            logger.log(5, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
              "Merge rows from table {0} to {1}",
              temp.toQuotedString('[', ']'),
              table.toQuotedString('[', ']'));
          }
        } else {
          if (logger != null) {
            logger.log(5, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
                "No changes found in source table. Skip merging rows.");
          }
        }

      }

      if (logger != null) {
        logger.log(5, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
          "{0} row(s) is inserted/updated into the table {1}.",
          (ret_schema == null ? "0" : ret_schema.rowCount+""),
          table.toQuotedString('[', ']'));
      }
    } catch (Exception e) {
      // A failure is logged and rethrown unchanged; the finally block still attempts to drop the
      // staging table.
      if (logger != null) {
        logger.logLazy(5, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
            () -> "Unable to transfer rows. " + StringUtils.getMessage(e));
      }
      throw e;
    } finally {
      // Cleanup runs on success and on failure, once a staging name was resolved. A failed drop is
      // logged at level 2 and swallowed, so it never replaces the original exception or result.
      if (temp != null) {
        try {
          final boolean readonly3 = target.isAutoCommit();
          try {
            ColumnFilter2.begin(target, true,
                    settings.useCache, logger);
            ColumnFilter2.dropTable(target, temp); // drop temp table.

            ColumnFilter2.commit(target,
                    true, settings.useCache, logger);
          } catch (Exception ex) {
            ColumnFilter2.rollback(target, true,
                    settings.useCache, logger, ex);
            throw ex;
          } finally {
            ColumnFilter2.restoreAutoCommit(target, readonly3);
          }
          if (logger != null) {
            logger.log(5, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
              "The temporary table {0} is deleted.",
              temp.toQuotedString('[', ']'));
          }
        } catch (Exception e) {
          // temp is reassigned earlier, so the lambda below needs this effectively final copy.
          final TableIdentifier drop = temp;
          if (logger != null) {
            logger.logLazy(2, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
                () -> StringUtils.format("Unable to delete the temporary table: {0}. Error: {1}", true,
                  new Object[] { drop.toQuotedString('[', ']'), StringUtils.getMessage(e) }));
          }
        }
      }
      // stmt is null when failure came before an insert statement was prepared.
      if (stmt != null) stmt.close();
    }

    // Callers never get null: a null writeRows result becomes an empty TransferResult.
    if (ret_schema == null) ret_schema = new TransferResult();
    return ret_schema;
  }

  @Override
  protected String buildInsertSql(TableIdentifier table, ColumnInfo2[] schema, Integer[] map,
      ConnectionSettings settings) throws Exception {
    // INSERT INTO table (col1, col2, ..) VALUES (@p1, @p2, ..)
    ExpressionList cols = new ExpressionList();
    for (int i = 0; i < schema.length; i++) {
      if (map[i].intValue() != -1) {
        String value = "@p" + (i+1);
        ColumnReference col = new ColumnReference(
            schema[map[i].intValue()].getName(),
            new ArgumentValue(value));
        cols.add(col);
      }
    }

    InsertStatement ins = new InsertStatement(null);
    ins.setTable(table);
    ins.setValues(cols);

    return target.toSql(ins);
  }

  /**
   * Without bulk copy this defers to the superclass. Otherwise it turns the buffered rows into a
   * result set using the bulk-copy column list, writes them in one call and reports how many there
   * were. An empty or absent buffer returns a fresh TransferResult without writing.
   */
  @Override
  protected TransferResult executeBatch(PreparedStatement stmt) throws Exception {
    if (bulkCopy == null) {
      return super.executeBatch(stmt);
    }

    // Bulkcopy
    TransferResult ret = new TransferResult();

    if (pendingRows != null && pendingRows.size() > 0) {
      // Build metadata.
      AlterColumnRequest schema = new ResultSetBuilder(((DriverContext) target.context), null)
          .withRows(bulkCopy.getColumns(), pendingRows)
          .build();
      ResultSetReader rows = new ResultSetReader(schema, target.context);
      bulkCopy.write(rows);

      // Update result.
      ret.rowCount = pendingRows.size();
      // Clearing only after the write keeps rows from being sent twice; if write throws, the rows
      // stay buffered.
      pendingRows.clear();
    }

    return ret;
  }

  /**
   * In bulk mode each value of vals is copied into a new row Vector, so reuse of the vals array by
   * the caller does not change the rows already buffered.
   */
  @Override
  protected void addBatch(PreparedStatement stmt, Object vals[], int types[]) throws Exception {
    if (bulkCopy == null) {
      super.addBatch(stmt, vals, types);
    } else {
      if (pendingRows == null) {
        pendingRows = new Vector<Vector>();
      }

      Vector row = new Vector();
      for (int i = 0; i < vals.length; i++) {
        row.add(vals[i]);
      }

      pendingRows.add(row);
    }
  }

  /**
   * Hook for subclasses. The base returns false, and transfer passes that value as the merge
   * bracket's flag.
   */
  protected boolean isMergeRequired(ConnectionSettings settings) throws Exception {
    return false;
  }

  /**
   * Multiplexed settings are rejected with an exception; otherwise the target merges the staging
   * rows into the destination table.
   */
  protected void syncTable(TableIdentifier temp, TableIdentifier table,
      ConnectionSettings settings) throws Exception {
    if (settings.multiplexed) {
      throw new Exception("History mode is no longer supported in Replicate version 1");
    }

    target.mergeTable(temp, table, settings);
  }

  /**
   * Any leftover table with the staging name is dropped first. A failure while checking or
   * dropping is only logged at level 2, so creation is still attempted. When tracing is set,
   * target.getCreateOptions(false) supplies the prefix passed to createTable.
   */
  private TableIdentifier createTempTable(TableIdentifier temp, ColumnInfo2[] schema,
      ConnectionSettings settings) throws Exception {
    try {
      if (ColumnFilter2.tableExists((DataSource) target, temp)) {
        ColumnFilter2.dropTable(target, temp);
      }
      if (logger != null) {
        logger.log(5, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
            "The temporary table {0} was dropped.", temp.toQuotedString('[', ']'));
      }
    } catch (Exception e) {
      if (logger != null) {
        logger.log(2, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
            "Unable to drop the temporary table {0}.",
            temp.toQuotedString('[', ']'));
      }
    }

    String prefix = "";
    if (settings.tracing) {
      prefix = target.getCreateOptions(false);
    }

    ColumnFilter2.createTable(target, temp, schema, prefix, null, settings);

    if (logger != null) {
      logger.log(5, Messages.instance.forLocale(target.getLocale()).get("[Temporary Table Mode]"),
          "The temporary table {0} was created.", temp.toQuotedString('[', ']'));
    }

    return temp;
  }

  /**
   * Returns {0, 1, …, n-1}, so three columns give {0, 1, 2}.
   */
  private Integer[] identityIndexes(ColumnInfo2[] schema) {
    // Maps each column to its own position.
    Integer[] ret = new Integer[schema.length];
    for (int i = 0; i < schema.length; i++) {
      ret[i] = i;
    }
    return ret;
  }

}
