/*
 * Decodes a server cursor reply and turns its batch of documents into result rows. Raw bytes
 * arrive through write and are fed into a QueryResult with a text or binary decoder. When the root
 * document ends, onEnd keeps the last decoded document as currentDoc, so the bytes must be written
 * before readBatch or the accessors are called. readBatchNested checks the ok field, finds the
 * firstBatch or nextBatch array, and emits either one row per element or one row per item under a
 * nested path. Three shared counter nodes are attached to emitted documents so that synthetic
 * index, parent-id and id columns pick up running values.
 */
package AlvaTia;

import java.math.BigDecimal;

class CursorReply extends AbstractDataWriter implements JsonHandler {
    /**
     * Paths to the reply's firstBatch and nextBatch arrays; readBatchNested tries firstBatch first
     * and falls back to nextBatch.
     */
    private static final PathNode firstBatchPath = PathNode.parseEach(AbstractMetaQuery.FIRST_BATCH_FIELDS,
            AbstractMetaQuery.FIRST_BATCH_FIELDS)[0];
    private static final PathNode nextBatchPath = PathNode.parseEach(AbstractMetaQuery.NEXT_BATCH_FIELDS,
            AbstractMetaQuery.NEXT_BATCH_FIELDS)[0];
    /**
     * Indexed by position: 0 ok, 1 code, 2 errmsg, 3 cursor.ns, 4 cursor.id, 5 $err; the methods
     * below depend on this order.
     */
    private static final PathNode[] replyFields = PathNode.parseEach(new String[] { "ok", "code", "errmsg", "cursor.ns",
            "cursor.id", "$err" }, new String[] { "ok", "code", "errmsg", "cursor.ns", "cursor.id", "$err" });
    private final QueryResult reader;
    /**
     * The last root document decoded; onEnd sets it, and the accessors and readBatch need it.
     */
    private DocumentBuilder currentDoc;
    /**
     * Counter nodes appended to emitted sub-documents so that column paths can read synthetic
     * values. indexCounter feeds the index column and restarts for each top-level row; parentIdCounter feeds
     * the P_id column and parentIdNameCounter the parent_id column.
     */
    private DocumentBuilder indexCounter = null;
    private DocumentBuilder parentIdCounter = null;
    private DocumentBuilder parentIdNameCounter = null;

    public CursorReply(ConnectionConfig context) {
        super(context, null);
        BsonDecoder decoder = null;
        // A binaryData value in the context selects the binary decoder.
        if (context.decoderOptions != null) {
            decoder = new BsonDecoder(null, context.decoderOptions);
        } else {
            decoder = new BsonDecoder(null);
        }
        this.reader = new QueryResult(this, decoder);
        // Without cursor batching, the P_id and parent_id counters start at 0. With batching they
        // stay null until set through the setters, and every use checks for null.
        if (!this.settings.useCursorBatching && this.parentIdCounter == null) {
            this.parentIdCounter = new DocumentBuilder();
            this.parentIdCounter.type = (byte) 16;
            this.parentIdCounter.name = this.settings.parentIdColumn;
            this.parentIdCounter.value = Integer.valueOf(0);
        }
        if (!this.settings.useCursorBatching && this.parentIdNameCounter == null) {
            this.parentIdNameCounter = new DocumentBuilder();
            this.parentIdNameCounter.type = (byte) 16;
            this.parentIdNameCounter.name = this.settings.parentIdName;
            this.parentIdNameCounter.value = Integer.valueOf(0);
        }
    }

    /**
     * Replaces the parent_id counter (parentIdNameCounter); passing null turns that counter off.
     */
    public void setParentIdNameCounter(DocumentBuilder parentIdNameCounter) {
        this.parentIdNameCounter = parentIdNameCounter;
    }

    public DocumentBuilder getParentIdNameCounter() {
        return this.parentIdNameCounter;
    }

    /**
     * Replaces the P_id counter (parentIdCounter); passing null turns it off.
     */
    public void setParentIdCounter(DocumentBuilder parentIdCounter) {
        this.parentIdCounter = parentIdCounter;
    }

    public DocumentBuilder getParentIdCounter() {
        return this.parentIdCounter;
    }

    /**
     * Needs a decoded reply, and the cursor id must be stored as a Long; any other type makes the
     * cast throw ClassCastException.
     */
    public long getCursorId() {
        MongoSqlUtils.requireNonNull(this.currentDoc, "cursor");
        return (Long) MongoSqlUtils.requireNonNull(BsonUtil.findNode(this.currentDoc, replyFields[4]), "cursor.id").value;
    }

    public String getNamespace() {
        MongoSqlUtils.requireNonNull(this.currentDoc, "cursor");
        return (String) MongoSqlUtils.requireNonNull(BsonUtil.findNode(this.currentDoc, replyFields[3]), "cursor.ns").value;
    }

    /**
     * Accepts the reply only when ok equals Integer 1 or Double 1.0; any other value makes
     * ArgCheck.oneOf throw. That is turned into a driver error carrying the reply's code and its
     * errmsg, or $err when errmsg is absent, or an empty message when both are missing.
     */
    private void checkOk(DocumentBuilder doc) throws Exception {
        DocumentBuilder okDoc = MongoSqlUtils.requireNonNull(BsonUtil.findNode(doc, replyFields[0]), "cursor.ok");
        try {
            MongoSqlUtils.requireOneOf(okDoc.value, "cursor.ok", Integer.valueOf(1), Double.valueOf(1.0));
        } catch (IllegalArgumentException ex) {
            DocumentBuilder fldErrCode = BsonUtil.findNode(doc, replyFields[1]);
            Object errCode = fldErrCode != null ? fldErrCode.value : null;
            DocumentBuilder fldErrMsg = BsonUtil.findNode(doc, replyFields[2]);
            if (fldErrMsg == null) {
                fldErrMsg = BsonUtil.findNode(doc, replyFields[5]);
            }
            throw ErrorMessages.newError("Error code: [{0}] - \"{1}\".",
                    errCode, fldErrMsg != null ? (String) fldErrMsg.value : "");
        }
    }

    @Override
    public void write(byte[] buf, int start, int length) throws Exception {
        // Bytes may arrive in pieces; the reader accumulates them and reports the decoded
        // structure through the handler callbacks.
        this.reader.write(buf, start, length);
    }

    /**
     * Value and start callbacks are ignored; the decoded tree is taken whole from the reader when
     * the root ends.
     */
    @Override
    public void onString(String name) {
    }

    @Override
    public void endDocument(String name) {
        // The root document has ended: keep the last decoded document
        if (name == null) {
            int size = this.reader.getDocuments().size();
            // When several root documents are held, only the most recent one becomes currentDoc.
            this.currentDoc = (DocumentBuilder) this.reader.getDocuments().get(size - 1);
        }
    }

    /**
     * Flat read: each batch element becomes one row with the given columns.
     */
    public void readBatch(PathNode[] columnPaths, RowBuffer results) throws Exception {
        readBatchNested(null, null, columnPaths, results);
    }

    /**
     * Turns each element of firstBatch, or of nextBatch when there is no firstBatch, into rows in
     * results. It gives one row per element when pathColumnNode is null. Otherwise it gives one
     * row per item under the nested path, repeating the parent columns on each.
     */
    public void readBatchNested(PathNode[] parentColumns, PathNode pathColumnNode, PathNode[] nestedColumns,
            RowBuffer results) throws Exception {
        checkOk(this.currentDoc);
        DocumentBuilder batch = BsonUtil.findNode(this.currentDoc, firstBatchPath);
        if (null == batch) {
            batch = BsonUtil.findNode(this.currentDoc, nextBatchPath);
        }
        MongoSqlUtils.requireNonNull(batch, "cursor.nextBatch");
        // An index counter is created only when nested columns are requested and the first one is
        // not "$ROOT"; once created, it stays for later calls on this instance.
        if (!(nestedColumns == null || nestedColumns.length <= 0 || "$ROOT".equals(nestedColumns[0].name))) {
            this.indexCounter = new DocumentBuilder();
            this.indexCounter.type = (byte) 16;
            this.indexCounter.name = this.settings.indexColumnName;
            this.indexCounter.value = Integer.valueOf(0);
        }
        for (int i = 0; i < batch.childCount(); i++) {
            DocumentBuilder row = batch.getChild(i);
            if (pathColumnNode == null) {
                emitRow(row, i, results, nestedColumns);
            } else {
                MongoSqlUtils.requireNonNull(pathColumnNode, "arrayPath");
                // Restarting the index at 0 for each top-level element makes the nested item
                // indexes start at 1 within every parent row.
                if (this.indexCounter != null) {
                    this.indexCounter.value = Integer.valueOf(0);
                }

                emitNestedRows(row, i, results, pathColumnNode, parentColumns, nestedColumns);
            }
        }
    }

    /**
     * Each column writes its own slot through fillOutputValue, using the connection's strict-mode
     * and date settings.
     */
    public void emitRow(DocumentBuilder row, int index, RowBuffer results, PathNode[] outputColumns) {
        Object[] columnValues = new Object[outputColumns.length];
        for (int j = 0; j < outputColumns.length; j++) {
            BsonUtil.fillOutputValue(columnValues, row, outputColumns[j], this.settings.strictMode,
                    this.settings.datetimeFormat, this.settings.readLevelHolder);
        }
        results.addRow(columnValues);
    }

    /**
     * Parent columns are filled once into a template array that every nested row copies, so the
     * parent values repeat on each child row.
     */
    public void emitNestedRows(DocumentBuilder row, int i, RowBuffer results, PathNode pathColumnNode,
            PathNode[] parentColumns, PathNode[] nestedColumns) {
        Object[] columnValues = new Object[(parentColumns.length + nestedColumns.length)];
        for (PathNode p : parentColumns) {
            BsonUtil.fillOutputValue(columnValues, row, p, this.settings.strictMode, this.settings.datetimeFormat,
                    this.settings.readLevelHolder);
        }
        PathNode subPath = (PathNode) pathColumnNode.children.get(0);
        int childIndex = 0;
        int childCount = row.childCount();
        while (childIndex < childCount) {
            DocumentBuilder child = row.getChild(childIndex);
            // parentIdCounter counts top-level fields whose name equals a terminal sub path and is not
            // reset between elements. Each parent containing the array therefore advances the
            // parent id by one, for example to 1 for the first element and 2 for the second.
            if (this.parentIdCounter != null && subPath.terminal && child.name.equals(subPath.name)) {
                DocumentBuilder documentBuilder = this.parentIdCounter;
                documentBuilder.value = Integer.valueOf(((Integer) documentBuilder.value).intValue() + 1);
            }
            emitNestedRow(child, i, results, subPath, nestedColumns, columnValues);
            childIndex++;
        }
    }

    /**
     * Walks one node against one path step. A node is taken when its name equals the step or when
     * it sits directly inside a type 4 node, whose children are visited by position rather than by
     * name. At a terminal step it emits rows; otherwise it descends into the children with the
     * next step.
     */
    private void emitNestedRow(DocumentBuilder row, int i, RowBuffer results, PathNode pathColumn,
            PathNode[] columnValueNodes, Object[] columnValues) {
        if (pathColumn.name.equals(row.name) || (row.parent != null && row.parent.type == (byte) 4)) {
            if (pathColumn.terminal) {
                // A type 3 node at the terminal step is emitted as a single row, after the
                // counters are attached as its children so that counter column paths can find
                // them.
                if (row.type == (byte) 3) {
                    Object[] refCols = new Object[columnValues.length];
                    System.arraycopy(columnValues, 0, refCols, 0, columnValues.length);
                    if (this.indexCounter != null) {
                        this.indexCounter.value = Integer.valueOf(((Integer) this.indexCounter.value).intValue() + 1);
                        row.addChild(this.indexCounter);
                    }
                    if (this.parentIdCounter != null) {
                        row.addChild(this.parentIdCounter);
                    }
                    if (this.parentIdNameCounter != null) {
                        this.parentIdNameCounter.value = Integer.valueOf(((Integer) this.parentIdNameCounter.value).intValue() + 1);
                        row.addChild(this.parentIdNameCounter);
                    }
                    for (int j = 0; j < columnValueNodes.length; j++) {
                        BsonUtil.fillOutputValue(refCols, row, columnValueNodes[j], this.settings.strictMode,
                                this.settings.datetimeFormat, this.settings.readLevelHolder);
                    }
                    results.addRow(refCols);
                    return;
                }
                // Otherwise each child becomes a row, and type 4 children recurse. For example, a
                // field whose two children are type 3 documents emits two rows with index values 1
                // and 2, because indexCounter is raised before each row.
                int childIndex = 0;
                int childCount = row.childCount();
                while (childIndex < childCount) {
                    DocumentBuilder child = row.getChild(childIndex);
                    if (child.type == (byte) 4) {
                        emitNestedRow(child, childIndex, results, pathColumn, columnValueNodes, columnValues);
                    } else {
                        int j;
                        Object[] refCols = new Object[columnValues.length];
                        System.arraycopy(columnValues, 0, refCols, 0, columnValues.length);
                        if (this.indexCounter != null) {
                            this.indexCounter.value = Integer.valueOf(((Integer) this.indexCounter.value).intValue() + 1);
                            child.addChild(this.indexCounter);
                        }
                        if (this.parentIdCounter != null) {
                            child.addChild(this.parentIdCounter);
                        }
                        if (this.parentIdNameCounter != null) {
                            this.parentIdNameCounter.value = Integer.valueOf(((Integer) this.parentIdNameCounter.value).intValue() + 1);
                            child.addChild(this.parentIdNameCounter);
                        }
                        if (child.type == (byte) 3) {
                            for (j = 0; j < columnValueNodes.length; j++) {
                                BsonUtil.fillOutputValue(refCols, child, columnValueNodes[j], this.settings.strictMode,
                                        this.settings.datetimeFormat, this.settings.readLevelHolder);
                            }
                        } else {
                            // A child that is not type 3 has no fields to look up, so counter
                            // columns are matched by the name of their first sub path, and every
                            // other column gets the child's own value.
                            PathNode[] pathNodeArr = columnValueNodes;
                            for (PathNode p : pathNodeArr) {
                                PathNode rp = (PathNode) p.children.get(0);
                                if (rp.name.equals(this.settings.indexColumnName)) {
                                    refCols[p.index] = this.indexCounter != null ? this.indexCounter.value : null;
                                } else if (rp.name.equals(this.settings.parentIdColumn)) {
                                    refCols[p.index] = this.parentIdCounter != null ? this.parentIdCounter.value : null;
                                } else if (rp.name.equals(this.settings.parentIdName)) {
                                    refCols[p.index] = this.parentIdNameCounter != null ? this.parentIdNameCounter.value : null;
                                } else {
                                    refCols[p.index] = child.value;
                                }
                            }
                        }
                        results.addRow(refCols);
                    }
                    childIndex++;
                }
                return;
            }
            // Not yet terminal, so descend with the next path step.
            PathNode subPath = (PathNode) pathColumn.children.get(0);
            if (row.type == (byte) 3) {
                int childIndex = 0;
                int childCount = row.childCount();
                while (childIndex < childCount) {
                    DocumentBuilder child = row.getChild(childIndex);
                    if (this.parentIdCounter != null && subPath.terminal && child.name.equals(subPath.name)) {
                        this.parentIdCounter.value = Integer.valueOf(((Integer) this.parentIdCounter.value).intValue() + 1);
                    }
                    emitNestedRow(child, i, results, subPath, columnValueNodes, columnValues);
                    childIndex++;
                }
            } else if (row.type == (byte) 4) {
                int childIndex = 0;
                int childCount = row.childCount();
                while (childIndex < childCount) {
                    DocumentBuilder child = row.getChild(childIndex);
                    // For a type 4 node, each element counts once toward the parent id when the
                    // next step is terminal, and then the element's own children are walked.
                    if (this.parentIdCounter != null && subPath.terminal) {
                        this.parentIdCounter.value = Integer.valueOf(((Integer) this.parentIdCounter.value).intValue() + 1);
                    }
                    int t = 0;
                    int subChildCount = child.childCount();
                    while (t < subChildCount) {
                        emitNestedRow(child.getChild(t), i, results, subPath, columnValueNodes, columnValues);
                        t++;
                    }
                    childIndex++;
                }
            }
        }
    }

    @Override
    public void startDocument(String name, int type) {
    }

    @Override
    public void onInteger(Integer v) {
    }

    @Override
    public void onLong(Long v) {
    }

    @Override
    public void onDouble(Double v) {
    }

    @Override
    public void onDecimal(BigDecimal v) {
    }

    @Override
    public void onBoolean(Boolean v) {
    }
}
