/*
 * Wraps one parsed statement node together with its source text, a StatementKind and a parse
 * error. The static parse and parseAll methods build instances: they first ask
 * ObjectRegistry.parseSpecial for a match on the whole input, and otherwise run
 * ObjectRegistry.parseNext over a SqlTokenizer. parseAll turns a delimited script into an array,
 * and collapses it to one UNPARSED entry when a later statement fails. Callers read the kind with
 * getType and fetch the node through a typed accessor, which yields null when the class does not
 * match. normalize can rewrite the node in place.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.List;

public final class ParsedStatement implements Copyable {
    /**
     * Public and mutable; clone copies it to the new instance, and parseAll reads it through
     * getError to decide whether parsing of a script has stopped.
     */
    public Exception error = null;
    /**
     * Null when the statement was built with the single-node constructor.
     */
    private String queryText;
    private PropertyNode statement;
    /**
     * The UNPARSED start value is always overwritten, because every constructor assigns the kind.
     */
    private StatementKind statementType = StatementKind.UNPARSED;
    /**
     * Passed on by the one-argument parse and parseAll overloads; when it is null, those overloads
     * build the tokenizer without parse options.
     */
    private static ModelContext defaultContext;

    /**
     * Takes the kind as given, with no check against the node, so a caller can record kinds such
     * as UNPARSED or SP that the single-node constructor never picks.
     */
    public ParsedStatement(String queryText, PropertyNode statement, StatementKind statementType) {
        this.statement = statement;
        this.queryText = queryText;
        this.statementType = statementType;
    }

    public ParsedStatement(PropertyNode statement) {
        this.statement = statement;
        this.queryText = null;
        // Derives the kind from the node's runtime class, and the first matching check wins. A
        // node that is an instance of several listed types therefore gets the earlier kind, so the
        // order matters when adding types. A SelectStatement maps to SELECTINTO and a
        // ColumnDefinition to SELECT, which pairs with getSelectInto and getSelect. A null node or
        // any unlisted class gives UNKNOWN, because instanceof is false for null.
        this.statementType = statement instanceof SelectStatement ? StatementKind.SELECTINTO
                : statement instanceof ColumnDefinition ? StatementKind.SELECT
                : statement instanceof DeleteCommand ? StatementKind.DELETE
                        : statement instanceof InsertStatement ? StatementKind.INSERT
                                : statement instanceof UpsertCommand ? StatementKind.UPSERT
                                        : statement instanceof UpdateStatement ? StatementKind.UPDATE
                                                : statement instanceof MergeStatement ? StatementKind.MERGE
                                                        : statement instanceof CacheStatement ? StatementKind.CACHE
                                                                : statement instanceof CheckCacheStatement ? StatementKind.CHECKCACHE
                                                                        : statement instanceof ReplicateStatement ? StatementKind.REPLICATE
                                                                                : statement instanceof KillStatement ? StatementKind.KILL
                                                                                        : statement instanceof GetDeletedStatement ? StatementKind.GETDELETED
                                                                                                : statement instanceof MemoryQueryStatement ? StatementKind.MEMORYQUERY
                                                                                                        : statement instanceof LoadMemoryQueryStatement ? StatementKind.LOADMEMORYQUERY
                                                                                                                : statement instanceof CacheConfigCommand ? StatementKind.RESET
                                                                                                                        : statement instanceof ExecStatement ? StatementKind.EXEC
                                                                                                                                : statement instanceof CallStatement ? StatementKind.CALL
                                                                                                                                        : statement instanceof CreateStatement ? StatementKind.CREATE
                                                                                                                                                : statement instanceof CreateViewStatement ? StatementKind.CREATEVIEW
                                                                                                                                                        : statement instanceof DropStatement ? StatementKind.DROP
                                                                                                                                                                        : statement instanceof CommitStatement ? StatementKind.COMMIT
                                                                                                                                                                                : statement instanceof RollbackStatement ? StatementKind.ROLLBACK
                                                                                                                                                                                        : statement instanceof NamedTask ? StatementKind.XML
                                                                                                                                                                                                : statement instanceof AlterStatement ? StatementKind.ALTERTABLE
                                                                                                                                                                                                        : statement instanceof UseStatement ? StatementKind.USE
                                                                                                                                                                                                                : statement instanceof CopyFromStatement ? StatementKind.COPYFROM
                                                                                                                                                                                                                        : statement instanceof ExplainStatement ? StatementKind.EXPLAIN
                                                                                                                                                                                                                                : StatementKind.UNKNOWN;
    }

    public static ModelContext getDefaultContext() {
        return defaultContext;
    }

    public PropertyNode getStatement() {
        return this.statement;
    }

    public String getQueryText() {
        return this.queryText;
    }

    public StatementKind getType() {
        return this.statementType;
    }

    /**
     * True exactly for CALL, EXEC and SP; the result is a boxed Boolean but is never null.
     */
    public Boolean isProcedureCall() {
        return this.statementType != StatementKind.CALL && this.statementType != StatementKind.EXEC
                && this.statementType != StatementKind.SP ? false : true;
    }

    public Exception getError() {
        return this.error;
    }

    /**
     * Like every typed accessor here, returns the node only when it is an instance of the
     * requested class and null otherwise, so callers check getType first or test for null.
     */
    public ColumnDefinition getSelect() {
        return castTo(this.statement, ColumnDefinition.class);
    }

    public SelectStatement getSelectInto() {
        return castTo(this.statement, SelectStatement.class);
    }

    public FetchStatement asFetch() {
        return castTo(this.statement, FetchStatement.class);
    }

    public SelectFromStatement getSelectFrom() {
        return castTo(this.statement, SelectFromStatement.class);
    }

    public CreateStatement getCreate() {
        return castTo(this.statement, CreateStatement.class);
    }

    public CreateViewStatement asCreateView() {
        return castTo(this.statement, CreateViewStatement.class);
    }

    public CommitStatement getCommit() {
        return castTo(this.statement, CommitStatement.class);
    }

    public RollbackStatement getRollback() {
        return castTo(this.statement, RollbackStatement.class);
    }

    public DropStatement getDrop() {
        return castTo(this.statement, DropStatement.class);
    }

    public DeleteCommand getDelete() {
        return castTo(this.statement, DeleteCommand.class);
    }

    public InsertStatement getInsert() {
        return castTo(this.statement, InsertStatement.class);
    }

    public UpsertCommand getUpsert() {
        return castTo(this.statement, UpsertCommand.class);
    }

    public UpdateStatement getUpdate() {
        return castTo(this.statement, UpdateStatement.class);
    }

    public MergeStatement getMerge() {
        return castTo(this.statement, MergeStatement.class);
    }

    public CacheStatement getCache() {
        return castTo(this.statement, CacheStatement.class);
    }

    public ReplicateStatement getReplicate() {
        return castTo(this.statement, ReplicateStatement.class);
    }

    public KillStatement getKill() {
        return castTo(this.statement, KillStatement.class);
    }

    public GetDeletedStatement getGetDeleted() {
        return castTo(this.statement, GetDeletedStatement.class);
    }

    public CacheConfigCommand getReset() {
        return castTo(this.statement, CacheConfigCommand.class);
    }

    public ExecStatement getExec() {
        return castTo(this.statement, ExecStatement.class);
    }

    public CallStatement getCall() {
        return castTo(this.statement, CallStatement.class);
    }

    public MemoryQueryStatement getMemoryQuery() {
        return castTo(this.statement, MemoryQueryStatement.class);
    }

    /**
     * Tests against NamedNode, not LoadMemoryQueryStatement, so the result depends on whether the
     * node is a NamedNode; getLoadMemoryQueryType does the check against the exact class.
     */
    public NamedNode getLoadMemoryQuery() {
        return castTo(this.statement, NamedNode.class);
    }

    public LoadMemoryQueryStatement getLoadMemoryQueryType() {
        return castTo(this.statement, LoadMemoryQueryStatement.class);
    }

    public NamedTask getXml() {
        return castTo(this.statement, NamedTask.class);
    }

    public AlterStatement getAlterTable() {
        return castTo(this.statement, AlterStatement.class);
    }

    public AlterSequenceStatement asAlterSequence() {
        return castTo(this.statement, AlterSequenceStatement.class);
    }

    public CheckCacheStatement getCheckCache() {
        return castTo(this.statement, CheckCacheStatement.class);
    }

    public UseStatement getUse() {
        return castTo(this.statement, UseStatement.class);
    }

    public FlushStatement getFlush() {
        return castTo(this.statement, FlushStatement.class);
    }

    public ExplainStatement getExplain() {
        return castTo(this.statement, ExplainStatement.class);
    }

    /**
     * Builds the copy through the three-argument constructor, so the stored kind is kept rather
     * than derived again. The node is replaced by its own clone() result when present, while the
     * query text and the error object are shared with the original.
     */
    @Override
    public Object clone() {
        ParsedStatement result = new ParsedStatement(this.queryText,
                this.statement == null ? null : (PropertyNode) this.statement.clone(), this.statementType);
        result.error = this.error;
        return result;
    }

    /**
     * Returns o when it is an instance of c and null otherwise; a null o gives null because
     * isInstance is false for null. The unchecked cast cannot fail, since the instance check has
     * already passed.
     */
    public static <T> T castTo(Object o, Class<T> c) {
        return (T) (c.isInstance(o) ? o : null);
    }

    /**
     * Normalizes s and logs the result, turning most failures into logged warnings so that the
     * caller carries on with s. Only a DriverException whose message matches the
     * fatal-normalization text is rethrown. Logging happens only when a context is given and its
     * logger is enabled for level 2 in the Messages category.
     */
    public static void normalize(ParsedStatement s, ConnectionSettings2 context, ConnectionFacade cursor)
            throws Exception {
        try {
            s.normalizeWith(cursor, context);
            if (context != null) {
                Connection4 log = context.getLogger();
                if (log != null && log.isEnabled(2, Messages.LOG_CATEGORY)) {
                    log.log(2, Messages.LOG_CATEGORY,
                            Messages.format("Normalized query: [{0}]", new Object[] { s.getStatement().toString() }));
                }
            }
        } catch (DriverException e) {
            // A fatal normalization error aborts; any other DriverException falls through to the
            // warning log below and is swallowed.
            if (StringUtils.matches("Fatal error on normalization", e.getMessage())) {
                throw e;
            }
            if (context != null) {
                Connection4 log = context.getLogger();
                if (log != null && log.isEnabled(2, Messages.LOG_CATEGORY)) {
                    log.log(2, Messages.LOG_CATEGORY,
                            Messages.format("Warning: {0}", new Object[] { e.getMessage() }));
                }
            }
        } catch (Exception e) {
            // Exceptions that are not driver errors are logged the same way and also swallowed.
            if (context != null) {
                Connection4 log = context.getLogger();
                if (log != null && log.isEnabled(2, Messages.LOG_CATEGORY)) {
                    log.log(2, Messages.LOG_CATEGORY,
                            Messages.format("Warning: {0}", new Object[] { e.getMessage() }));
                }
            }
        }
    }

    /**
     * The normalizer's result replaces the node before its error is checked, so on failure this
     * instance already holds whatever normalize returned. The error recorded by the helper is then
     * thrown rather than returned.
     */
    public void normalizeWith(ConnectionFacade cursor, ConnectionSettings2 context) throws Exception {
        NormalizerHelper normalizer = new NormalizerHelper();
        this.statement = normalizer.normalize(cursor, this.statement, context);
        if (normalizer.getError() != null) {
            throw normalizer.getError();
        }
    }

    /**
     * Uses defaultContext, so the tokenizer options come from it when it is set.
     */
    public static ParsedStatement parse(String query) {
        return parse(query, defaultContext);
    }

    /**
     * Returns a whole-input match from ObjectRegistry.parseSpecial if there is one. Otherwise it
     * reads only the next statement from a new tokenizer, so text after the first statement is not
     * examined here.
     */
    public static ParsedStatement parse(String query, ModelContext context) {
        ParsedStatement single = ObjectRegistry.parseSpecial(query, context);
        if (single != null) {
            return single;
        }
        ConnectionFacade cursor = context != null
                ? new ConnectionFacade(query, context.getParseOptions())
                : new ConnectionFacade(query);
        ParsedStatement statement = ObjectRegistry.parseNext(cursor, context);
        return statement;
    }

    public static ParsedStatement[] parseAll(String query) throws Exception {
        return parseAll(query, defaultContext);
    }

    /**
     * Splits a script into statements: delimiter tokens are skipped, each other position starts a
     * parseNext call, and the loop stops at the first statement whose error is set. When none
     * failed, it returns all statements. When a failure follows at least one success, it returns
     * one UNPARSED statement over the whole script, built on a new tokenizer. When the first
     * statement fails, it returns that statement alone. For example, "A; B; <bad>" yields one
     * UNPARSED entry, while "<bad>; A" yields only the failed statement.
     */
    public static ParsedStatement[] parseAll(String script, ModelContext context) throws Exception {
        List<ParsedStatement> result = new ArrayList<>();
        boolean hasParsinError = false;
        ParsedStatement single = ObjectRegistry.parseSpecial(script, context);
        if (single == null) {
            ConnectionFacade cursor = context != null
                    ? new ConnectionFacade(script, context.getParseOptions())
                    : new ConnectionFacade(script);
            while (true) {
                if (cursor.nextRow().isEnd()) {
                    break;
                }
                // Delimiters only separate statements, so skipping them keeps runs such as ";;"
                // from producing empty statements.
                if (cursor.nextRow().isDelimiter()) {
                    if (cursor.nextRow().isEnd()) {
                        break;
                    }
                    cursor.getFirstRow();
                } else {
                    single = ObjectRegistry.parseNext(cursor, context);
                    if (single.getError() != null) {
                        hasParsinError = true;
                        break;
                    }
                    result.add(single);
                }
            }
            // Input with nothing but delimiters, or nothing at all, is rejected with an "Empty
            // statement." error from the tokenizer; that error is thrown, not stored.
            if (result.size() == 0 && !hasParsinError) {
                throw cursor.getError(Messages.format("Empty statement."));
            }
        } else {
            // A parseSpecial match stands for the whole script, so no tokenizing happens.
            result.add(single);
        }
        if (!hasParsinError) {
            return result.toArray(new ParsedStatement[0]);
        } else if (result.size() > 0) {
            // Some statements parsed before the failure: keep the whole script as one unparsed statement
            return new ParsedStatement[] { new ParsedStatement(script,
                    new UnparsedStatement(context != null
                            ? new ConnectionFacade(script, context.getParseOptions())
                            : new ConnectionFacade(script), context), StatementKind.UNPARSED) };
        } else {
            // single still refers to the failed statement here, so its error reaches the caller.
            return new ParsedStatement[] { single };
        }
    }
}
