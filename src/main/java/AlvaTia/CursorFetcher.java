/*
 * Fetches query results in batches through a cursor. The first fetchNext parses the initial reply
 * already held in the request buffer. Each later call sends a get-more request for the cursor id
 * and swaps in a new reply, until the server reports cursor id 0. Both readValues methods decode
 * rows from the current reply and do nothing before the first fetch. The parent id counters carry
 * over from one reply to the next.
 */
package AlvaTia;

/* =====================================================================
   ======================== CursorFetcher ==============================
   ===================================================================== */

class CursorFetcher extends MongoFetcher {
  
  /* =========== Instance Fields =========== */
  private MongoConnection2    context;
  private CursorReply         cursor;
  private ChunkBuffer            request;

  /* =========== Constructor =========== */

  public CursorFetcher(MongoConnection2 context, ChunkBuffer request) {
    super(context.getSettings());
    this.context = context;
    this.request = request;
  }

  /* =========== Public Methods =========== */
  
  public boolean fetchNext() throws Exception {
    // The first call only parses the reply already received and reports rows available.
    if(cursor == null) {
      open();
      return true;
    }
    
    long cursorId = cursor.getCursorId();
    // A cursor id of 0 means the server has no further batches, so no request is sent.
    if(cursorId == 0) return false;
    
    fetchPage(cursorId);
    return true;
  }

  /**
   * Flat decoding of the current batch into the given result paths.
   */
  public void readValues(RowBuffer document, PathNode[] results) throws Exception {
    if(cursor == null) return;
    cursor.readBatch(results, document);
  }
  
  /**
   * Nested decoding, which also fills the record id and record info paths.
   */
  public void readValues(RowBuffer document, PathNode[] results, PathNode recordId, PathNode[] recordInfo) throws Exception {
    if(cursor == null) return;
    cursor.readBatchNested(results, recordId, recordInfo, document);
  }  
  
  /* =========== Private Methods =========== */

  private void fetchPage(long cursorId) throws Exception {
    // The namespace from the previous reply decides which database and collection the get-more
    // goes to.
    String[] names = splitCursorName(cursor.getNamespace(), queryContext.database);
    String dbName = names[0];
    String collName = names[1];
    ChunkBuffer rawRequest = new CommandRunner(context).getMoreRaw(dbName, collName, cursorId);
    
    // The counters are taken from the old reply before it is replaced, so generated parent ids
    // keep counting across batches instead of restarting.
    DocumentBuilder parentIdCounter = cursor.getParentIdCounter();
    DocumentBuilder parentIdNameCounter = cursor.getParentIdNameCounter();
    cursor = createCursor(true);
    cursor.setParentIdCounter(parentIdCounter);
    cursor.setParentIdNameCounter(parentIdNameCounter);
    
    QueryReply response = QueryReply.parse(rawRequest);
    readReply(rawRequest, cursor, response);
    // Unlike open, the status is completed only after the new reply has been read.
    context.getLastStatus().complete(response.getHeader().getResponseTo());
  }  

  private void open() throws Exception {
    // The wire version check runs before any reply is parsed.
    MongoSqlUtils.requireWireVersion(queryContext);
    
    QueryReply response = QueryReply.parse(request);
    context.getLastStatus().complete(response.getHeader().getResponseTo());
    
    cursor = createCursor(true);
    readReply(request, cursor, response);
  }
  
  protected CursorReply createCursor(boolean outerJoin) {
    return new CursorReply(queryContext);
  }
  
  /* =========== Static Methods =========== */
  
  // Namespaces starting with "cursors." belong to the given database, or to "cursors" when none is given
  static String[] splitCursorName(String fullName, String defaultDB) {
    // Example: "cursors.abc" with defaultDB "sales" gives {"sales", "abc"}; with an empty
    // defaultDB it gives {"cursors", "abc"}. Other names go to splitQualifiedName.
    if(StringUtils.startsWith(fullName, "cursors.", false)) {
      String dbName = StringUtils.isNullOrEmpty(defaultDB) ? "cursors" : defaultDB;
      return new String[] { 
        dbName, 
        fullName.substring("cursors.".length()) 
      };
    }
    return MongoSqlUtils.splitQualifiedName(fullName, defaultDB);
  }
  
}
