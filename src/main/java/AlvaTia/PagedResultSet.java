/*
 * Reads a query result as a chain of pages, each stored in a map keyed by its request id as a
 * string. The constructor queries and decodes the first page. Whenever a page is decoded while the
 * server cursor is open and rows are still wanted, the next batch is requested at once and stored
 * raw, to be decoded only when reached. nextRow walks the rows of the current page, then follows
 * nextCursor to the following page. remainingRows counts down from the absolute limit; with a
 * limit of 0 fetching continues for as long as the cursor id is non-zero. When not scrollable,
 * finished pages are cleared and dropped, and previousPage and lastPage return false.
 */
package AlvaTia;

import java.util.Enumeration;
import java.util.HashMap;

final class PagedResultSet extends AbstractCursor
{
  private final MongoConnection2 source;
  private final ConnectionConfig fetchConfig;
  private final AuthRequest request;
  private final ResponseStreamDecoder listener;
  private final RowWriterFactory cursorFactory;
  private int remainingRows;
  private int nextPageId;
  private HashMap<String, PageEntry> pageCache = new HashMap();
  private long cursorId = -1L;
  private int rowIndex = -1;
  private PageEntry currentPage = null;
  private final boolean scrollable;
  
  /**
   * This entry contains everything needed to track and manage an open cursor.
   *
   */
  class PageEntry{
	  /**
	  *  The underlying on the wire representation of the commands response. 
	  */
	  public ChunkBuffer rowSet;
	 /**
	 * The decoded rows of the page.
	 */
	  public RowBuffer rows;
	  /**
	   * The request id under which this page is cached.
	   */
	  public int pageId;
	  /**
	   * The cursor Id for this page.
	   * Used to issue the getmore command needed for the next page.
	   */
	  public long cursorId;
	  /**
	   * The request id under which the following page is cached.
	   */
	  public int nextCursor;

	  private PageEntry() {}
  }
  public PagedResultSet(MongoConnection2 source, AuthRequest request, RowWriterFactory cursorFactory)
    throws DriverException
  {
    this(source, request, cursorFactory, false);
  }
  
  public PagedResultSet(MongoConnection2 source, AuthRequest request, RowWriterFactory cursorFactory, boolean scrollable)
    throws DriverException
  {
    super(source.getSettings());
    
    this.source = source;
    fetchConfig = source.getSettings();
    this.cursorFactory = cursorFactory;
    this.request = request;
    listener = source.getLastStatus();
    this.scrollable = scrollable;
    // The absolute value makes a negative limit count like a positive one: -50 and 50 both start
    // the countdown at 50.
    remainingRows = Math.abs(request.limit);
    
    // Placeholder id; loadFirstPage replaces it with the first reply's responseTo.
    nextPageId = this.source.nextRequestId();
    loadFirstPage(request);
  }
  
  @Override
  public boolean nextRow()
    throws DriverException
  {
    // rowIndex starts at -1, so the first call moves to row 0.
    if (rowIndex + 1 < currentPage.rows.getRowCount())
    {
      rowIndex += 1;
      return true;
    }
    if (!scrollable)
    {
      // Forward-only mode releases the finished page before moving on.
      currentPage.rows.clear();
      pageCache.remove(currentPage.pageId + "");
    }
    // This matches the condition under which the decoding code prefetched a follow-on page under
    // currentPage.nextCursor.
    if ((cursorId != 0L) && ((remainingRows > 0) || (0 == request.limit)))
    {
      PageEntry rc = pageCache.get(currentPage.nextCursor + "");
      // A prefetched page has null rows until restorePage decodes it and updates cursorId. A page
      // decoded earlier, reached again after scrolling back, only restores its cursor id. The
      // recursive call then reads that page's first row; an empty page makes it step again.
      if (null == rc.rows) {
        restorePage(rc);
      } else {
        cursorId = rc.cursorId;
      }
      currentPage = rc;
      rowIndex = -1;
      return nextRow();
    }
    return false;
  }
  
  @Override
  public Object getObject(int column)
    throws DriverException
  {
      // No bounds check; reads the row that nextRow or setRowPosition left selected.
      return currentPage.rows.getRow(rowIndex)[column];
  }
  
  @Override
  public int getRowCount()
    throws DriverException
  {
    // Decodes the current page on demand if its rows have not been built yet.
    if (currentPage.rows == null) {
      restorePage(currentPage);
    }
    return currentPage.rows.getRowCount();
  }
  
  @Override
  public void close()
    throws DriverException
  {
    if (currentPage != null)
    {
      // Clears the current page and each decoded cached page. Raw prefetched pages have null rows
      // and are dropped together with the map.
      currentPage.rows.clear();
      currentPage = null;
    }
    for (Enumeration i = StringUtils.keys(pageCache); i.hasMoreElements();)
    {
      PageEntry cursor = pageCache.get((String)i.nextElement());
      if (cursor.rows != null) {
        cursor.rows.clear();
      }
    }
    pageCache.clear();
  }
  
  @Override
  public boolean previousPage()
    throws DriverException
  {
    if (!scrollable) {
      return false;
    }
    PageEntry cursor = null;
    // Finds a decoded page whose nextCursor is the current page's id. If several match, the last
    // one met in map iteration order wins.
    for (PageEntry page : pageCache.values()) {
      if (page.rows != null && page.nextCursor == currentPage.pageId) {
        cursor = page;
      }
    }
    boolean rc = cursor != null;
    if (rc)
    {
      currentPage = cursor;
      cursorId = cursor.cursorId;
      rowIndex = -1;
    }
    return rc;
  }
  
  @Override
  public boolean setRowPosition(int row)
    throws DriverException
  {
    // Accepts any index without range checking and always reports success.
    rowIndex = row;
    return true;
  }
  
  @Override
  public boolean lastPage()
    throws DriverException
  {
    if (!scrollable) {
      return false;
    }
    // Starts at the first page, whose key nextPageId holds after loadFirstPage. It follows
    // nextCursor links while the next page is decoded and stops before a page that is still raw.
    PageEntry current = pageCache.get(nextPageId + "");
    PageEntry following = pageCache.get(current.nextCursor + "");
    while ((following != null) && (following.rows != null))
    {
      current = following;
      following = pageCache.get(current.nextCursor + "");
    }
    currentPage = current;
    cursorId = current.cursorId;
    rowIndex = -1;
    
    return true;
  }
  
  private void loadFirstPage(AuthRequest authRequest)
    throws DriverException
  {
    ChunkBuffer rowSet = null;
    try
    {
      // A command, when present, takes precedence over the filter and projection.
      if (authRequest.command != null) {
        rowSet = new CommandRunner(source).queryDocument(authRequest.database, authRequest.collection, authRequest.skip, authRequest.limit, authRequest.command);
      } else {
        rowSet = new CommandRunner(source).queryWithFilter(authRequest.database, authRequest.collection, authRequest.skip, authRequest.limit, authRequest.filter, authRequest.projection);
      }
    }
    catch (Exception ex)
    {
      throw ErrorFactory2.wrap(ex, new DriverMessage.Builder().category(ErrorCategory.DATA_SOURCE).build());
    }
    QueryReply reply = QueryReply.parse(rowSet);
    
    // The first page is keyed by the reply's responseTo; lastPage later uses that key to find the
    // start of the chain.
    nextPageId = reply.getHeader().getResponseTo();
    checkReply(rowSet, reply);
    // With limit 100 and 40 rows returned, 60 remain. With limit 0 the countdown is left alone.
    if (request.limit != 0) {
      remainingRows -= reply.getNumberReturned();
    }
    PageEntry rc = new PageEntry();
    
    cursorId = reply.getCursorId();
    if ((cursorId != 0L) && ((remainingRows > 0) || (0 == request.limit)))
    {
      // The batch is the configured page size, capped by the rows still wanted: pageSize 100 with
      // 60 remaining requests 60.
      int fetchCount = fetchConfig.pageSize;
      if (remainingRows > 0) {
        fetchCount = Math.min(remainingRows, fetchCount);
      }
      // The follow-on batch is requested before this page is decoded, under a fresh request id
      // recorded as this page's nextCursor.
      rc.nextCursor = source.nextRequestId();
      cachePage(rc.nextCursor, cursorId, fetchCount);
    }
    rc.rowSet = rowSet;
    rc.rows = new InMemoryRowBuffer();
    rc.pageId = nextPageId;
    rc.cursorId = cursorId;
    pageCache.put(nextPageId + "", rc);
    
    // The writer from cursorFactory decodes the reply into rc.rows, and then the listener is told
    // this response id is complete.
    AbstractDataWriter iterator = cursorFactory.createIterator(rc.rows);
    currentPage = rc;
    readReply(rowSet, iterator, reply);
    listener.complete(reply.getHeader().getResponseTo());
  }
  
  private void cachePage(int reqId, long cursorId, int batchSize)
    throws DriverException
  {
    ChunkBuffer rowSet = null;
    try
    {
      rowSet = new CommandRunner(source).requestCursorBatch(request.database, request.collection, batchSize, cursorId, reqId);
    }
    catch (Exception ex)
    {
      throw ErrorFactory2.wrap(ex, new DriverMessage.Builder().category(ErrorCategory.DATA_SOURCE).build());
    }
    PageEntry rc = new PageEntry();
    rc.rowSet = rowSet;
    // Only the raw reply is kept. Null rows tell nextRow and getRowCount that the page still has
    // to be decoded.
    rc.rows = null;
    rc.pageId = reqId;
    pageCache.put(reqId + "", rc);
  }
  
  private void restorePage(PageEntry cachedResults)
    throws DriverException
  {
    // Repeats the first-page steps for a prefetched page: update the countdown, prefetch the next
    // batch if the cursor is open, decode the rows, then make the page current.
    QueryReply response = QueryReply.parse(cachedResults.rowSet);
    // Response details are logged only at verbosity 3 or higher.
    if (source.getSettings().verbosity >= 3) {
      source.logQueryResponse(response.getHeader().getRequestId(), response.getHeader().getResponseTo(), response.getCursorId(), response.getNumberReturned());
    }
    if (request.limit != 0) {
      remainingRows -= response.getNumberReturned();
    }
    cursorId = response.getCursorId();
    if ((cursorId != 0L) && ((remainingRows >= 0) || (0 == request.limit)))
    {
      int fetchCount = fetchConfig.pageSize;
      if (remainingRows > 0) {
        fetchCount = Math.min(remainingRows, fetchCount);
      }
      cachedResults.nextCursor = source.nextRequestId();
      cachePage(cachedResults.nextCursor, cursorId, fetchCount);
    }
    cachedResults.rows = new InMemoryRowBuffer();
    cachedResults.cursorId = cursorId;
    AbstractDataWriter iterator = cursorFactory.createIterator(cachedResults.rows);
    readReply(cachedResults.rowSet, iterator, response);
    currentPage = cachedResults;
    listener.complete(response.getHeader().getResponseTo());
  }
}
