/*
 * Base class for the builders that turn a parsed SQL statement into a MongoDB command written
 * through a BsonWriter. initFrom must run first: it stores the statement, its target table
 * (session), its column list (updates) and its where clause (hint), and the type lookups below
 * read session and fail without it. The helpers each write one piece of a command: the $db and
 * $readPreference fields, filter expressions built from comparisons and logical nodes, $set
 * updates, a projection path list, writeConcern and allowDiskUse. Value types come from
 * computeType or the lookups in QueryTranslator, steered by config. Errors are appended to a
 * StringBuilder the caller owns.
 */
package AlvaTia;

import java.util.ArrayList;

/**
 * MongoDB command builder
 */
abstract class AbstractCommandBuilder implements ErrorHandler
{
    /**
     * Database request
     */
    protected PropertyNode request;

    /**
     * Target table from initFrom; its schema and name are the fallback database and collection for
     * writeDatabase, writeComparison and computeType, and computeType reads session.getName() in
     * its lookup branches, so it must be set before those run.
     */
    protected TableIdentifier session;

    /**
     * Update fields
     */
    protected ExpressionList<Column> updates = new ExpressionList<Column>();

    /**
     * Index hints
     */
    protected Hint hint;

    /**
     * Skipped records
     */
    protected int skip = -1;

    /**
     * Limited records
     */
    protected int limit = -1;

    protected boolean ordered = false;
    /**
     * Connection settings passed to QueryTranslator.lookupDataType for metadata type lookups; when
     * it is a Connection2 it also supplies the read levels.
     */
    protected final ConnectionSettings2 operation;

    /**
     * Caller-owned buffer that reportError appends to; the builder never clears it.
     */
    private final StringBuilder errors;

    // empty BSON document: length 5 followed by the terminator
    public static final byte[] EMPTY_BODY = new byte[] {
            5,
            0x00, 0x00, 0x00, 0x00
    };

    /**
     * Supplies the protocol version, default database, path separator, expression and merge modes,
     * id format and flags that the writers below branch on.
     */
    protected final ConnectionConfig config;
    /**
     * Fixed at construction from the operation and never reassigned.
     */
    protected final ReadLevel readLevel, writeLevel;

    /**
     * Creates builder
     * @param operation Connection
     * @param config Configuration
     * @param errors Error builder
     */
    protected AbstractCommandBuilder(ConnectionSettings2 operation, ConnectionConfig config, StringBuilder errors)
    {
        this.operation = operation;
        this.config = config;
        // Only a Connection2 gives a level; any other settings object leaves both fields at
        // ReadLevel.DEFAULT.
        if (operation instanceof Connection2)
        {
            this.readLevel = ((Connection2)operation).getReadLevel();
            this.writeLevel = ((Connection2)operation).getReadLevel();
        }
        else
        {
            this.readLevel = ReadLevel.DEFAULT;
            this.writeLevel = ReadLevel.DEFAULT;
        }
        // Kept by reference, so messages from reportError show up in the builder the caller passed
        // in.
        this.errors = errors;
    }

    /**
     * Initializes command from property node
     * @param c Property node tree
     */
    protected void initFrom(PropertyNode c)
    {
        // The order sets every field the writers read, and columnsOf supplies an empty list for
        // statement kinds it does not recognise, so updates is never null afterwards.
        this.request = c;
        this.setSession(c.getTable());
        setUpdates(columnsOf(c));
        setHint(c.getWhereClause());
    }

    /**
     * Do nothing
     * @return the EMPTY_BODY
     */
    protected byte[] getBody() throws Exception
    {
        // Every caller gets the same static array, so writing into the returned bytes would change
        // them for all builders; subclasses override this to produce a real body.
        return EMPTY_BODY;
    }

    /**
     * Same shared array as getBody.
     */
    protected byte[] getFallbackBody()
    {
        return EMPTY_BODY;
    }

    protected void writeDatabase(BsonWriter writer) throws Exception
    {
        // Writes nothing unless the protocol version uses OP_MSG; only that path carries the
        // database name inside the body.
        if ( config.protocolVersion.usesOpMsg() )
        {
            writer.startElement("$db", 2);
                // The target table's own schema wins; if there is no session or it has no schema,
                // config.database is written instead, e.g. a table with schema "sales" writes
                // "sales".
                if (session != null && session.getSchema() != null)
                writer.writeCString(session.getSchema());
                else
                writer.writeCString(config.database);
            writer.endElement();
        }

    }

    /**
     * Writes a $readPreference subdocument whose "mode" is always present. Each tag set becomes a
     * child named by its position ("0", "1", ...), holding its non-empty keys as string fields;
     * two tag sets give children "0" and "1".
     */
    public static void writeReadPreference(BsonWriter writer, String mode, TagSet[] tagSets)
    {
        writer.startElement("$readPreference", 3);
        {
            writer.startElement("mode", 2);
                writer.writeCString(mode);
            writer.endElement();

            // A null or empty tagSets array leaves out the whole "tags" element, not just its
            // children.
            if (tagSets!= null && tagSets.length > 0 )
            {
                writer.startElement("tags", 4);
                {
                    for (int i = 0; i < tagSets.length; i++)
                    {
                        writer.startElement(i + "", 3);
                        {

                            for (java.util.Map.Entry<String, String> pair: tagSets[i].tags.entrySet())
                            {
                                // Keys for which StringUtils.isEmpty is true are skipped, but the
                                // enclosing positional child is still written, possibly empty.
                                if (!StringUtils.isEmpty(pair.getKey()))
                                {
                                    writer.startElement(pair.getKey(), 2);
                                        writer.writeCString(pair.getValue());
                                    writer.endElement();
                                }
                            }
                        }
                        writer.endElement();
                    }
                }
                writer.endElement();
            }
        }
        writer.endElement();
    }

    /**
     * Writes single comparison
     * @param writer Bson writer
     * @param comparison Model comparison
     * @throws Exception
     */
    protected void writeComparison(BsonWriter writer, ComparisonFilter comparison) throws Exception
    {
        Expression left = comparison.getLeft();
        Expression right = comparison.getRight();
        Column fld = (Column) left;
        int type;

        // The starting type code comes from the right-hand literal; a right side with no value
        // falls back to code 12.
        if (right.hasValue())
        {
            type = right.getValue().getType();
        }
        else
        {
            type = 12;
        }

        // A function call on the left that has a registered encoder writes its own condition and
        // returns before any type lookup.
        if (left instanceof FunctionCall)
        {
            FunctionCall f = (FunctionCall)left;
            Encoder enc = EncoderRegistry.lookup(f.getName(), f.getArguments());
            if (enc != null)
            {
                enc.encode(writer);
                return;
            }
        }

        int mongoType = type;
        // Schema and collection come from the column's qualifying table when it has one, otherwise
        // from resolveSchema and the statement's target table.
        String db = (fld.getTable()!= null && fld.getTable().getSchema() !=null)?
                fld.getTable().getSchema():MongoSqlUtils.resolveSchema(session, config);

        String tab = (fld.getTable()!= null)?fld.getTable().getName():session.getName();

        // Type priority: a declared column type; otherwise, for equality in RawValue mode, a
        // mapping of the literal's type with no metadata lookup; in every other case a lookup by
        // database, collection and field through the connection.
        if (fld.getDataType()!= null)
        {
            mongoType = QueryTranslator.typeFromName(fld.getDataType().getTypeName());
        }
        else if (comparison.getOperator() == ComparisonOp.EQUAL)
        {
            if (config.expressionMode == ExpressionMode.RawValue) // json
            {
                mongoType = AbstractMetaQuery.typeCodeForSql(type);
            }
            else
            {
                mongoType = QueryTranslator.lookupDataType(operation, db, tab, fld.getName(), type);
            }
        }
        else
        {
            mongoType = QueryTranslator.lookupDataType(operation, db, tab, fld.getName(), type);
        }

        // Type code 4 survives only when the right value is the string "[]"; a number 5, say, or
        // any other string is remapped through typeCodeForSql from the literal's type.
        if (mongoType == 4)
        {
            if (right.getValue().getValueType() != ValueType.STRING ||
                !StringUtils.equalsNullSafe(
                    "[]", right.getValue().asString("")))
            {
                mongoType = AbstractMetaQuery.typeCodeForSql(type);
            }
        }

        // The column name is split on config.pathSeparator and rejoined with "." to give the field
        // name the condition is written under.
        PathNode path = PathNode.fromPaths(new String[]{fld.getName()},
                                           new String[]{fld.getName()}, ",", config.pathSeparator);

        // adjustValueType has the final say on the type, using the literal and config.idFormat.
        mongoType = QueryTranslator.adjustValueType(mongoType, right.getValue(), config.idFormat);

        QueryTranslator.writeCondition(
            PathNode.join(path, "."),
            comparison.getOperator(), right, mongoType, writer, config);
    }

    /**
     * Builds $set node
     * @param writer Bson object
     * @param columns Column expression
     */
    protected void writeSetUpdate(BsonWriter writer,
                                  ExpressionList<Column> columns)
        throws Exception
    {
        // One node named "$set" collects a child per column, and the whole node is written in a
        // single writeNode call after the loop.
        DocumentBuilder rb = new DocumentBuilder();
        rb.type = 3;
        rb.name = "$set";
        for (Column col: columns)
        {
            // Each column is expected to carry an assignment; its value is typed and placed by
            // appendUpdateField.
            appendUpdateField(rb, col, col.getAssignment().getValue());
        }

        QueryTranslator.writeNode(rb, writer);

    }

    /**
     * Builds field array
     * @param columns Columns to build the paths from
     * @return Field document
     */
    protected ArrayList<PathEntry> buildDocuments(ExpressionList<Column> columns)
    {
        // Returns an empty list when any column's path cannot be split properly, so callers must
        // treat empty as "no usable projection".
        ArrayList<PathEntry> fldPath = new ArrayList<PathEntry>();
        for (int i = 0; i < columns.size(); i++)
        {
            String path = columns.get(i).getName();

            // Starts as the unsplit path so that if split throws, the name is treated as a single
            // segment.
            Object[] p = new Object[] { path };
            try
            {
                // try to split the path
                p = StringUtils.split(path, true, config.pathSeparator);
            }
            catch (Exception e) {}

            // A single segment although the name contains the separator means the split failed;
            // the list built so far is dropped and the loop stops, so the result is empty.
            if (p.length == 1 && path.indexOf(config.pathSeparator) != -1)
            {
                fldPath.clear();
                break;
            }

            // we dont need to add fields of the array
            // if there is an array item specified
            int arrIndex = 0;
            // Finds the last segment before the first all-digit one. For "a.b.0.c" with
            // flattenObjects on, j runs over "a" and "b" and stops at "0", so arrIndex is 1 and
            // the entry covers "a.b"; with flattenObjects off it stops after "a" and the entry
            // covers only "a".
            for (int j = 0; j < p.length && !String.valueOf(p[j]).matches("\\d+"); j++)
            {
                arrIndex = j;

                if (!config.flattenObjects)
                   break;
            }

            // a path inside another projected path merges into the shorter one: servers reject
            // a projection naming both (path collision), and the shorter one holds the longer
            PathEntry.addPath(fldPath, p, arrIndex + 1, true, false);
        }

        return fldPath;
    }

    /**
     * Picks the type code for an update value: null literals first, then a declared column type,
     * then a metadata lookup that depends on the expression mode, with an extra adjustment for
     * code 7 in MetaData mode.
     */
    protected int computeType(Column col, Literal value)
    {

        // Resolved up front from the target table whatever branch is taken below.
        String db = MongoSqlUtils.resolveSchema(session, config);

        int type;
        // Matches both the shared null literal, by identity, and any literal whose value type is
        // NULL; either gives code 10.
        if (value == Literal.nullValue() || value.getValueType() == ValueType.NULL )
        {
            type = 10;
        }
        else if (col.getDataType() != null && col.getDataType().getTypeName() != null )
        {
            type = QueryTranslator.typeFromName(col.getDataType().getTypeName());

        }
        else if (config.expressionMode == ExpressionMode.RawValue) // json
        {
            // In RawValue mode the lookup gets a null connection instead of the operation.
            type = QueryTranslator.lookupDataType(null, db, session.getName(), col.getName(), value.getType());

            // An "_id" field resolved as code 2 is promoted to 7 only if parseObjectId accepts its
            // string under config.idFormat; a string it rejects keeps code 2.
            if (StringUtils.equalsNullSafe("_id", col.getName()) &&
                type == 2)
            {
                Object _id = ValueParser.parseObjectId(value.asString(""), config.idFormat);

                if (null != _id)
                {
                    type = 7;
                }

            }
        }
        else
        {
            type = QueryTranslator.lookupDataType(operation, db, session.getName(), col.getName(), value.getType());
        }

        // Only code 7 in MetaData mode is passed through adjustValueType; other types are returned
        // as resolved.
        if (type == 7 && config.expressionMode == ExpressionMode.MetaData)
        {
            type = QueryTranslator.adjustValueType(type, value, config.idFormat);
        }

        return type;

    } // computeType();

    /**
     * Check field name and append to update query
     * @param rb Document builder
     * @param col Column
     * @param v Value to update
     */
    protected void appendUpdateField(DocumentBuilder rb, Column col, Literal v)
        throws Exception
    {

        // The type is computed before the value is turned to text so valueToString can format the
        // value for that type.
        int type = computeType(col, v);
        PathNode path = PathNode.fromPaths(new String[]{col.getName()},
                                           new String[]{col.getName()}, ",", config.pathSeparator);

        String value = QueryTranslator.valueToString(v, type, false);

        // In Merge mode the field is added as one flat child under its dotted name, e.g. "a.b";
        // otherwise the path and value go to ResultTreeUtil.populate together with whether
        // config.keyBytes is set.
        if (config.mergeMode == MergeMode.Merge)
        {
            DocumentBuilder crb = new DocumentBuilder();
            crb.type = type;
            crb.name = PathNode.join(path, ".");
            crb.value = value;
            rb.addChild(crb);
        }
        else
        {

            ResultTreeUtil.populate(path, rb, type, value, (config.keyBytes != null));
        }

    } // appendUpdateField()

    /**
     * The statement's column list: the select list, the SET list of an UPDATE or the columns of
     * an INSERT; empty for other statements.
     */
    private static ExpressionList<Column> columnsOf(PropertyNode c)
    {
        // The first matching statement kind wins; anything else gets a new empty list rather than
        // null.
        if (c instanceof ColumnDefinition)
            return ((ColumnDefinition) c).getColumns();
        if (c instanceof UpdateStatement)
            return ((UpdateStatement) c).getColumns();
        if (c instanceof ModifyCommand)
            return ((ModifyCommand) c).getColumns();
        return new ExpressionList<Column>();
    }

    /**
     * Sets column values to update
     * @param updates Update columns
     */
    private void setUpdates(ExpressionList<Column> updates)
    {
        this.updates = updates;
    }

    /**
     * Sets the target table
     * @param session Table identifier
     */
    private void setSession(TableIdentifier session)
    {
        this.session = session;
    }

    /**
     * Sets Hint node
     * @param hint
     */
    private void setHint(Hint hint)
    {
        this.hint = hint;
    }

    /**
     * Handle expression and write it
     * @param writer Bson writer
     * @param filter Model criteria
     * @throws Exception
     */
    protected void writeExpression(BsonWriter writer, Expression filter) throws Exception
    {
        // Writes comparisons directly, a binary logical node as an element with children "0"
        // (left) and "1" (right), and a NorExpression as "$nor" with a single child "0", recursing
        // into each; any other expression kind writes nothing. Nested ORs thus become nested
        // two-item lists, not one flat list.
        if (filter instanceof ComparisonFilter)
        {
            ComparisonFilter b = (ComparisonFilter)filter;
            writeComparison(writer, b);

        }
        else if (filter instanceof OrExpression)
        {
            OrExpression te = (OrExpression)filter;

            // The element name comes from logicalOperatorName for the node's operator, not from a
            // fixed string.
            writer.startElement(QueryTranslator.logicalOperatorName(te.getOperator()),
                                4);
            {
                writer.startElement("0", 3);
                {
                    writeExpression(writer, te.getLeft());
                }
                writer.endElement();

                writer.startElement("1", 3);
                {
                    writeExpression(writer, te.getRight());
                }
                writer.endElement();
            }
            writer.endElement();
        }
        else if (filter instanceof NorExpression)
        {
            NorExpression te = (NorExpression)filter;

            writer.startElement(
                "$nor",
                4);
            {

                writer.startElement("0", 3);
                {
                    writeExpression(writer, te.getOperand());
                }
                writer.endElement();
            }
            writer.endElement();
        }
    }

    /**
     * Always writes all three fields, w, j and wtimeout, with the values given; there is no branch
     * that leaves any out.
     */
    protected void writeWriteConcern(BsonWriter writer, int w, boolean sync, int wtimeout)
        throws Exception
    {
        writer.startElement("writeConcern", 3);
        {
            writer.startElement("w", 16);
            {
                writer.setValue(w);
            }
            writer.endElement();
            writer.startElement("j", 8);
            {
                writer.setValue(sync);
            }
            writer.endElement();
            writer.startElement("wtimeout", 16);
            {
                writer.setValue(wtimeout);
            }
            writer.endElement();
        }
        writer.endElement();
    }
    // append array field

    protected void appendArrayField(DocumentBuilder rb, Column col, Expression[] items)
        throws Exception
    {

        // Each item with a value becomes a field named by the column, the path separator and its
        // position; items without a value are skipped but still use up their position, so items x,
        // (none), z write positions 0 and 2 only.
        if (items.length > 0)
        {
            for (int i = 0; i < items.length; i++)
            {
                Expression item = items[i];
                if (item.hasValue())
                {
                    appendUpdateField(rb,
                                      new ColumnReference(col.getName() + config.pathSeparator + i),
                                      item.getValue()
                        );
                }
            } // for i
        }
        else
        {
            // An empty list still writes the field, as a type-4 value with no items, instead of
            // leaving it out.
            ResultTreeUtil.populateValues(
                PathNode.fromPaths(new String[]{col.getName() },
                                   new String[]{ col.getName()}, ",", config.pathSeparator),
                rb, 4, (Object[])new Object[]{ });
        }
    } // appendArrayField()

    protected void writeAllowDiskUse(BsonWriter writer) throws Exception
    {
        // Written only when the flag is on; false is never written.
        if ( config.allowDiskUse )
        {
            writer.startElement("allowDiskUse", 8);
            writer.setValue(true);

            writer.endElement();
        }

    }

    @Override
    public void reportError(int code, String errorMessage)
    {
        // Puts a line separator only between messages, so the buffer never starts or ends with
        // one; each entry reads "Error code <code>, <message>".
        if (errors.length() > 0)
        {
            errors.append(System.lineSeparator());
        }
        errors.append("Error code " + code + ", " + errorMessage);
    }

} // AbstractCommandBuilder
