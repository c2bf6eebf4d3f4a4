/*
 * System table sys_syncstatus that lists replication status rows. It declares ten columns, then
 * for each query reads rows from a StatusReader on the connection's schema. The rows may be
 * filtered by a replicate command parsed from the Query argument.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

class SyncStatusTable extends AbstractSystemTable {
	public SyncStatusTable() {
		super("sys_syncstatus");
	}

	@Override
	public void initColumns() throws Exception {
		columns = new ColumnInfo2[10];

		columns[0] = stringColumn(0, "ReplicateId", 255);
		columns[1] = stringColumn(1, "Source", 4000);
		columns[2] = stringColumn(2, "Destination", 4000);
		columns[3] = stringColumn(3, "Query", 4000);
		columns[4] = dateColumn(4, "LastModTime");
		columns[5] = dateColumn(5, "LastRunTime");
		columns[6] = stringColumn(6, "Status", 255);
		columns[7] = stringColumn(7, "Info", 255);
		columns[8] = intColumn(8, "AffectedRows");
		columns[9] = stringColumn(9, "Other", 4000);

		// The columns array is filled before the base class initialization runs.
		super.initColumns();
	}

	@Override
	public List<ValueMapper> readStatusRows(JobContext context, TaskContext job, ColumnDefinition query, ExecuteOptions parms) throws Exception {
		// The job context must be a ConnectionJob holding a Connection2, or the casts throw
		// ClassCastException.
		Connection2 conn = (Connection2) ((ConnectionJob) context).getConnection();
		return queryRows(getStringArgument(query, "Query", parms), conn);
	}

	private List<ValueMapper> queryRows(String queryValue, Connection2 conn) throws Exception {
		List<ValueMapper> rows = new ArrayList<ValueMapper>();
		ReplicateCommand filter = null;

		// An empty Query argument leaves the filter null.
		if (!StringUtils.isEmpty(queryValue)) {
			filter = ParsedStatement.parse(queryValue).getReplicate();
		}

		StatusReader reader = StatusReader.open(conn, conn.getSchema());
		reader.setFilter(filter);
		while (reader.hasNext()) {
			ValueMapper row = ProfileFactory.create();
			row.put("ReplicateId", reader.getReplicateId());
			row.put("Source", reader.getSource());
			row.put("Destination", reader.getDestination());
			row.put("Query", reader.getQuery());

			if (reader.getLastModTime() != null) {
				// Times become text in the yyyy-MM-dd'T'HH:mm:ssZ pattern, and a missing time is
				// stored as a null string.
				row.put("LastModTime", reader.getLastModTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
			} else {
				row.put("LastModTime", (String) null);
			}

			if (reader.getLastRunTime() != null) {
				row.put("LastRunTime", reader.getLastRunTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
			} else {
				row.put("LastRunTime", (String) null);
			}

			row.put("Status", reader.getStatus());
			row.put("Info", reader.getInfo());
			// The affected-row count is stored as decimal text, like the string values of the
			// other columns.
			row.put("AffectedRows", reader.getAffectedRows() + "");
			row.put("Other", reader.getOther());

			rows.add(row);
		}

		return rows;
	}
}
