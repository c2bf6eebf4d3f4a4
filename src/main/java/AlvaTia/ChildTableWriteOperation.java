package AlvaTia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * UPDATE and DELETE on a child table (collection.array). When the batch runs, each statement in turn
 * picks its elements through the child table's SELECT of its WHERE (the parent's _id and the
 * element's index), then sends an update command on the parent collection: UPDATE sets the named
 * fields of each picked element; DELETE sets each one to a marker, then pulls the marker from the
 * array. A statement's count is the number of elements it changed.
 */
final class ChildTableWriteOperation extends QueryResultBase {
    private final ArrayList<ParsedStatement> statements = new ArrayList<ParsedStatement>();
    private final ArrayList<ExecuteOptions> values = new ArrayList<ExecuteOptions>();

    public ChildTableWriteOperation(ConnectionSettings2 session, MongoConnection2 parent) {
        super(session, parent);
    }

    @Override
    public void addOperation(StatementHandle statement, ParsedStatement sql) throws Exception {
        addBatchOperation(statement, sql, null);
    }

    @Override
    public void addBatchOperation(StatementHandle statement, ParsedStatement sql, ExecuteOptions parameters) throws Exception {
        this.statements.add(sql);
        this.values.add(parameters);
    }

    @Override
    public void executeBatch() throws Exception {
        int[] counts = new int[this.statements.size()];
        Exception[] failures = new Exception[counts.length];
        try {
            for (int i = 0; i < counts.length; i++) {
                counts[i] = write(this.statements.get(i), this.values.get(i));
                for (int j = 0; this.errors != null && j < this.errors.length && failures[i] == null; j++) {
                    failures[i] = this.errors[j];
                }
                if (failures[i] != null) {
                    counts[i] = 0;
                    break;
                }
            }
        } finally {
            clearBatch();
        }
        this.columnIndexes = counts;
        this.errors = failures;
    }

    @Override
    public void clearBatch() {
        this.statements.clear();
        this.values.clear();
        super.clearBatch();
    }

    /** Changes the elements that the statement picks; answers their number. */
    private int write(ParsedStatement sql, ExecuteOptions parameters) throws Exception {
        PropertyNode node = sql.getStatement();
        TableDescriptor descriptor = TableDescriptor.forTable(node.getTable(), this.session);
        String arrayPath = descriptor.getQualifiedName();
        this.currentName = MongoSqlUtils.resolveSchema(node.getTable(), this.dataSource);
        this.errors = null;
        Map<String, List<Integer>> picked = pick(node, parameters, descriptor);
        if (picked.isEmpty()) {
            return 0;
        }
        int idType = QueryTranslator.lookupDataType(this.session, this.currentName, node.getTable().getName(), "_id", 12);
        String marker = MongoSqlUtils.generateObjectId();
        this.writer = new BsonWriter(this);
        this.writer.startDocument();
        this.writer.startElement("update", 2);
        this.writer.writeCString(descriptor.name);
        this.writer.endElement();
        this.writer.startElement("updates", 4);
        int elements = 0;
        for (Map.Entry<String, List<Integer>> parentRow : picked.entrySet()) {
            startUpdate(parentRow.getKey(), idType, "$set");
            for (int index : parentRow.getValue()) {
                if (sql.getUpdate() != null) {
                    for (Column column : sql.getUpdate().getColumns()) {
                        Literal value = UpdateWriteOperation.valueOf(column, parameters);
                        if (value == null) {
                            continue;
                        }
                        this.writer.startElement(arrayPath + "." + index + PipelineCommandHandler.elementField(arrayPath, column.getName(), this.dataSource), value.isNull() ? 10 : AbstractMetaQuery.typeCodeForSql(value.getType()));
                        this.writer.setValue(value.asString(null));
                        this.writer.endElement();
                    }
                } else {
                    this.writer.startElement(arrayPath + "." + index, 7);
                    this.writer.setValue(marker);
                    this.writer.endElement();
                }
                elements++;
            }
            endUpdate();
        }
        // the marked elements are pulled once all are marked, so that the indexes picked stay valid
        if (sql.getDelete() != null) {
            for (String id : picked.keySet()) {
                startUpdate(id, idType, "$pull");
                this.writer.startElement(arrayPath, 7);
                this.writer.setValue(marker);
                this.writer.endElement();
                endUpdate();
            }
        }
        sendCommand();
        return elements;
    }

    /** The parents' _id (as text) and the indexes from 0 of their elements that the statement's WHERE picks. */
    private Map<String, List<Integer>> pick(PropertyNode node, ExecuteOptions parameters, TableDescriptor descriptor) throws Exception {
        if (node.getWhereClause() != null && parameters != null) {
            BulkResultBuilder.bindParameters(node.getWhereClause(), parameters);
        }
        ColumnDefinition select = new ColumnDefinition(null);
        select.setTable(node.getTable());
        ExpressionList<Column> fields = new ExpressionList<Column>();
        fields.add(new ColumnReference("_id"));
        fields.add(new ColumnReference(this.dataSource.indexColumnName));
        select.setColumns(fields);
        select.setWhere(node.getWhereClause());
        AlterColumnRequest rows = PipelineCommandHandler.childTableSelect(this.session, this.parent, select, null, descriptor).getResult();
        Map<String, List<Integer>> picked = new LinkedHashMap<String, List<Integer>>();
        try {
            while (rows.next()) {
                String id = String.valueOf(rows.getValue(0, 12));
                picked.computeIfAbsent(id, k -> new ArrayList<Integer>()).add(((Number) rows.getValue(1, 4)).intValue() - 1);
            }
        } finally {
            rows.close();
        }
        return picked;
    }

    /** Starts an element of the updates array: {q: {_id}, u: {operator: {...}}}. */
    private void startUpdate(String id, int idType, String operator) {
        this.writer.startElement(this.count + "", 3);
        this.writer.startElement("q", 3);
        this.writer.startElement("_id", idType);
        this.writer.setValue(id);
        this.writer.endElement();
        this.writer.endElement();
        this.writer.startElement("u", 3);
        this.writer.startElement(operator, 3);
        this.count++;
    }

    private void endUpdate() {
        this.writer.endElement();
        this.writer.endElement();
        this.writer.endElement();
    }
}
