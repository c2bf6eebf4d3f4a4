package AlvaTia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paging statement that prefetches pages on a background thread
 * in an attempt to hide slow paging responses.
 */
public class ParallelPagingStatement extends PagingStatement {

	/**
	 * switch for simple parallel paging - just prefetch one page without retry logic
	 */
	private final boolean parallel;

	/** locking object for syncing page buffers, etc. */
	protected Object lock = new Object();

	/** number of slots for the prefetched pages */
	protected int poolSize;

	/** tokens whose page requests are currently in flight */
	protected LinkedList<String> inFlightTokens;

	/** used to interrupt upon close */
	protected InterruptCallback interruptCallback;

	/** Stores each page and related meta data */
	@SuppressWarnings("hiding")
	private PageSlot[] slots;

	/** controlled by close to stop all threads etc */
	private boolean closing;
	/** set to prevent further closure */
	private boolean closed = false;

	/** counter used to identify the paged-data "slot" to update with the result of the next call */
	private AtomicInteger nextSlotCounter;

	/** counter used to pick the slot for the next prefetched page */
	private AtomicInteger pageCounter;

	/** set to indicate advance has been called. */
	private AtomicInteger pendingFlag = new AtomicInteger(0);

	/** used to limit the number of outstanding page requests */
	private java.util.concurrent.Semaphore semaphore = null;

	/** stores the last nexttoken encountered */
	private String lastNextToken = null;

	/** max time to wait for a reply */
	private int timeoutSeconds;

	/** used to prefetch pages after the first */
	private Thread prefetchThread = null;

	/**
	 * Constructor
	 *
	 * @throws DriverException
	 */
	public ParallelPagingStatement(final StatementFactory statementFactory, final Connection2 connection,
			final QueryRequest query,
			final Hashtable<String, Object> namedParamValues, final StatementHandle handle, final ExecuteCommand command,
			final Object executeObject, final int initialPageSize) throws DriverException {
		super(statementFactory, connection, query, namedParamValues, handle, command, executeObject, initialPageSize);

		this.nextSlotCounter = new AtomicInteger(0);
		this.pageCounter = new AtomicInteger(computeInitialCount(pagingSettings));

		this.parallel = ConfigParser.isSimpleParallelPaging((ConnectionSettings2) connection);

		if (this.parallel) {
			this.poolSize = 1;
		}
		else {
			// pool size from the paging settings, else the default
			this.poolSize = Math.max(pagingSettings != null ? pagingSettings.getPoolSize() : settings.getDefaultPoolSize(), 1);
		}

		// pre-fetching is enabled so create the callback, so that it can be used for interrupts by close on the main thread.
		this.interruptCallback = new InterruptCallback();
		this.handle.setProperty("interruptcallback", this.interruptCallback);

		// set up the pool slots
		this.slots = new PageSlot[this.poolSize];

		// resolve query timeout from the configuration
		int timeout = settings.getIntOption(15);

		// protect against setting a value of zero
		this.timeoutSeconds = (timeout > 0) ? timeout : 30;

		this.inFlightTokens = new LinkedList<String>();

		// throttle the number of pool entries and thus the number of active pre-fetches
		this.semaphore = new Semaphore(this.poolSize, true);

		for (int idx = 0; idx < this.poolSize; idx++) {
			this.slots[idx] = new PageSlot(this);
			this.slots[idx].slotIndex = idx;
		}

		// set up and run the prefetch thread
		if (this.prefetchThread == null) {
			this.prefetchThread = Telemetry.instance.newThread(new PrefetchWorker());
			this.prefetchThread.setDaemon(true);
			this.prefetchThread.start();
		}
	}

	/**
	 * @param pageMetaData
	 * @return initial page counter value.
	 */
	private static int computeInitialCount(PagingSettings pageMetaData) {

		if (pageMetaData != null &&
				pageMetaData.getMode() == PagingSettings.MODE_FIXED) {
			return pageMetaData.getPoolSize();
		}

		return 0;
	}

	/*
	 * Handles the initial paging operation of the execute
	 */
	@Override
	@SuppressWarnings("resource")
	protected List<ResultRow> fetchPage() throws Exception {

		if (this.parallel &&
				this.pagingSettings != null &&
				this.pagingSettings.isPrefetching()) {
			this.pendingFlag.set(1);
		}

		// get the next slot and page data element - and wrap if needed...
		int access = (this.nextSlotCounter.get() % this.slots.length);
		PageSlot pageSlot = this.slots[access];

		synchronized (pageSlot) {

			// handle the case where the main thread causes another fetch before the prefetch thread has had time to start
			// loading up the slot
			if (this.pagingSettings != null && this.pagingSettings.isPrefetching()) {
				// don't wait forever for the prefetch thread
				long waitUntil = (timeoutSeconds * 1000) + System.currentTimeMillis();

				// only a queued or in-flight token can fill the slot; the first page is fetched here
				while (pageSlot.state == 0 &&
						System.currentTimeMillis() < waitUntil &&
						!(this.tokenQueue.isEmpty() && this.inFlightTokens.isEmpty())) {
					SyncUtil.waitOn(pageSlot, 100);
				}
			}

			// request new data if needed
			if (pageSlot.state == 0) {

				try {

					// limit the number of outstanding requests
					this.semaphore.acquire(1);

				}
				catch (InterruptedException e) {
					InterruptUtil.handle(e);
				}

				/* initialise the core data structures and start the timer for this page */
				pageSlot.nextToken = null;
				pageSlot.startTime = System.currentTimeMillis();
				pageSlot.timer = Telemetry.instance.newTimer(TelemetryNames.PREFIX + ".paging.nextpage");
				pageSlot.timer.tag("page.threadindex", "" + pageSlot.slotIndex);

				pageSlot.timer.start();

				/* run the initial execute command */
				final PageCursor returnCursor = this.statementFactory.execute(this.handle, this.query, this.command, this.namedParamValues, pageSlot);

				/* create the result set */
				pageSlot.resultSet = new PageResultSet(this.connection, returnCursor);
				/* run the after-execute processing and then read the results */
				pageSlot.resultSet.load();

				/* stop the timer for this page */
				pageSlot.timer.split();

				pageSlot.cursor = returnCursor;

				pageSlot.state = 1;
			}
			else if (pageSlot.state == 2) {

				// don't retry forever
				long timeoutTime = (timeoutSeconds * 1000) + System.currentTimeMillis();

				// another thread is doing the page for this slot
				while (pageSlot.state == 2 &&
						System.currentTimeMillis() < timeoutTime) {
					SyncUtil.waitOn(pageSlot, 20);
				}

				if (pageSlot.state == 2) {
					// timeout or error
					return null;
				}
			}

			List<ResultRow> results;

			try {

				pageSlot.rows = readRows(pageSlot.resultSet);

				results = pageSlot.rows;

				// handle the next token processing
				loadTokenList();
			}
			catch (DriverException e) {

				// check if an interrupt was the cause
				DriverException interruptException = ErrorFactory2.findInterrupt(e);

				boolean hasInterrupt = (interruptException != null);

				if (hasInterrupt &&
						this.handleInterrupts) {

					// handle the interrupt gracefully...
					pageSlot.state = 2;

					pendingException = e;
					results = new ArrayList<>();
				}
				else {
					throw e;
				}

			}
			finally {

				if (!StringUtils.isEmpty(pageSlot.currentToken)) {
					// signal that a request is complete
					removeInFlight(pageSlot.currentToken);
				}

				pageSlot.state = 2;

				try {
					// allow the next request
					this.semaphore.release(1);
				}
				catch (Exception e2) {
					throw ErrorFactory2.wrapInternal(e2,
							new DriverMessage("Failed to release semaphore during parallel paging"));
				}
			}

			finishPage(pageSlot);
			pageSlot.rows = null;

			return results;
		}
	}

	/*
	 * Gets the correct pool entry for the main thread and returns next token.
	 */
	@Override
	public String currentNextToken() throws Exception {
		// get the next slot and data.
		int access = (this.nextSlotCounter.get() % this.slots.length);
		PageSlot pageSlot = this.slots[access];

		return pageSlot.nextToken;
	}

	/**
	 * Increments the slot counter and waits for its page to be loaded.
	 */
	@Override
	@SuppressWarnings("resource")
	public boolean advance() throws Exception {

		if (this.parallel) {
			this.pendingFlag.set(1);
		}

		synchronized (this.lock) {

			if (this.tokenQueue.isEmpty() &&
					this.inFlightTokens.isEmpty()) {
				return false;
			}
		}

		int access = (this.nextSlotCounter.incrementAndGet() % this.slots.length);

		PageSlot pageSlot = this.slots[access];

		// wait for rows to arrive
		while (pageSlot.state != 1 && !this.closing) {

			synchronized (pageSlot) {
				SyncUtil.waitOn(pageSlot, 20);
			}
		}

		if (pageSlot.state != 1) {
			return false;
		}

		this.currentRows = null;

		return true;
	}

	/**
	 * Close the resultset and the statement
	 */
	@Override
	public void close() throws Exception {

		if (this.closed) {
			return;
		}

		this.closing = true;

		synchronized (this.lock) {

			try {

				// stop any page fetch still holding a loaded cursor
				for (int i = 0; i < this.slots.length; i++) {

					if (this.slots[i].state == 1) {

						try {

							PageCursor cursor = this.slots[i].cursor;

							if (cursor instanceof InterruptibleCursor) {
								// interrupt the page request
								((InterruptibleCursor) cursor).interrupt();
							}
							else {
								// cancel the page request
								cursor.cancel();
							}
						}
						catch (Exception eIgnore) {
							// ignore
						}
					}
				}

				/*
				 * release what the connection holds for this command
				 */
				try {
					CursorRegistry.release(this.connection, this.command.getId());

					/*
					 * there may still be outstanding pages (ie. the user
					 * didn't page completely) so we ask the server to close the
					 * cursor.
					 */
					closeServerCursor();
				}
				finally {
					/*
					 * close the base statement
					 */
					super.close();
				}
			}
			finally {

				// always remove the interrupt callback...

				if (this.interruptCallback != null) {
					this.interruptCallback.clear();
					this.handle.setProperty("interruptcallback", (Object) null);
				}

				// prevent repeated close...
				this.closed = true;
			}
		}
	}

	@Override
	public void queueToken(String token) {

		if (this.closing) {
			// nothing to do...
			return;
		}

		if (StringUtils.isEmpty(token)) {
			return;
		}

		if (!StringUtils.isEmpty(this.lastNextToken) &&
				this.lastNextToken.equals(token)) {
			/* avoid processing the same nextpage token twice */
			return;
		}

		enqueueToken(token);

		// store the token to avoid doubling up a page request
		this.lastNextToken = token;
	}

	/**
	 * Close the server cursor
	 *
	 * This method builds up a sys_resultset_close command and submits it
	 * behind the scenes to ensure that the server cursor is closed even though
	 * the user didn't see the end of the data set.
	 */
	private void closeServerCursor() throws DriverException {

		/* Create the hashtable to store the parameters that we need to pass into
		 * the resultset_close cmd:
		 *
		 * - a pagetoken which states which pages should be closed
		 * - an iteratorid so the responder knows which server cursor to close
		 */
		List<String> pageTokens = null;

		for (int i = 0; i < this.slots.length; i++) {

			if (this.slots[i].state == 1) {

				if (pageTokens == null) {
					pageTokens = new ArrayList<String>();
				}

				pageTokens.add(this.slots[i].currentToken);
			}
		}

		Hashtable<String, Object> args = new Hashtable<>();

		// add the tokens of the loaded pages
		if (pageTokens != null) {
			args.put("pagetoken", pageTokens);
		}

		// add the iterator ids
		ArrayList<String> preIds = CursorRegistry.getIteratorIds(this.connection);
		if (preIds != null) {
			args.put("iteratorid", preIds);
		}

		// build the resultset_close command
		CommandRequest closeI = new CommandRequest(null,
				this.command, null, 0, "sys_resultset_close.rsd",
				-1, OperationType.CALL_OPERATION, args);

		// execute directly through the schema cache
		SchemaCache sc = this.statementFactory.getSchemaCache();

		KeyInfo2 keyInfo =
				sc.lookup((String) closeI.getName());

		if (keyInfo != null) {

			// build the close request (add statestore for context)
			QueryRequest
					tm = sc.createRequest(closeI, null);

			tm.setAttribute("statestore", this.handle.getProperty("statestore"));

			sc.execute(tm,
					keyInfo);
		}
	}

	/**
	 * Adds a next token to the queue
	 *
	 * @param token
	 */
	protected void enqueueToken(String token) {

		synchronized (this.lock) {
			this.tokenQueue.add(token);
			SyncUtil.notifyAllOn(this.lock);
		}
	}

	/**
	 * Adds a collection of next tokens to the current queue
	 *
	 * @param tokens
	 */
	protected void enqueueTokens(String[] tokens) {

		synchronized (this.lock) {

			for (String token : tokens) {
				this.tokenQueue.add(token);
			}

			SyncUtil.notifyAllOn(this.lock);
		}
	}

	/**
	 * look at the state store and if it has a tokenlist, queue its tokens
	 *
	 * @throws DriverException
	 */
	protected void loadTokenList() throws DriverException {

		if (this.handle.getProperty("statestore") != null) {

			// find the multi-row metadata for the tokenlist
			OptionalTaggedSequence group = (OptionalTaggedSequence) ((StateStore) this.handle.getProperty("statestore")).get(
					"tokenlist");

			if (group != null) {

				String[] tokens = group.getValues();

				enqueueTokens(tokens);
			}
		}
	}

	/**
	 * Extracts the next token from a row and queues it for prefetching.
	 *
	 * @param slot  the slot the row belongs to
	 * @param item  the item to extract the data from
	 * @throws DriverException
	 */
	protected void handleNextToken(PageSlot slot, AttributeItem item) throws DriverException {

		// perform the following:
		if (StatementKinds.isWrite(statementKind) ||
				StatementKinds.isDdl(statementKind)) {
			return;
		}

		// get the next token
		String nextToken = item.getValueWith("rows@next", false);

		if (StringUtils.isEmpty(nextToken) ||
				this.closing) {
			/* no action unless we have a token to process */
			return;
		}

		if (!StringUtils.isEmpty(this.lastNextToken) &&
				this.lastNextToken.equals(nextToken)) {
			/* avoid processing the same nextpage token twice */
			return;
		}

		if (slot.nextToken != null && slot.nextToken.equals(nextToken)) {
			/* avoid processing the same nextpage token twice for this slot */
			return;
		}

		slot.nextToken = nextToken;

		// store the nexttoken to avoid doubling up a page request
		this.lastNextToken = nextToken;

		enqueueToken(nextToken);
	}

	/**
	 * @param nextToken
	 */
	private void removeInFlight(String nextToken) {
		synchronized (this.lock) {
			// remove from the queue as complete
			this.inFlightTokens.remove(nextToken);
		}
	}

	/**
	 * @return the next queued token, or null if none is queued
	 */
	private String dequeueToken() {

		String nextToken = null;

		synchronized (this.lock) {

			// get the next token to be async fetched
			if (this.tokenQueue.size() > 0) {

				nextToken = this.tokenQueue.removeFirst();

				// add to the queue as it in-flight
				this.inFlightTokens.add(nextToken);
			}
		}

		return nextToken;
	}

	private void fetchWithToken(String nextToken) throws Exception {

		if (StringUtils.isEmpty(nextToken)) {
			// nothing to do
			return;
		}

		PageCursor cursor = null;

		/*
		 * simple solution to ensure that the correct order of tokens
		 * is matched to resultset slots.
		 */
		synchronized (this.slots) {

			// get correct count to align with slot
			int pageIndex = this.pageCounter.incrementAndGet();

			int pageAccess = (pageIndex % this.slots.length);

			PageSlot pageSlot = this.slots[pageAccess];

			// limit the number of outstanding requests
			try {
				while (!this.semaphore.tryAcquire(1, 200, TimeUnit.MILLISECONDS)) {
					if (this.closing) {
						return;
					}
				}
			}
			catch (InterruptedException e) {
				InterruptUtil.handle(e);
			}
			/*
			 * wait for the data to be grabbed from the correct slot - shouldn't happen as the semaphore
			 * limits the number of tokens in flight.
			 */
			while (pageSlot.state == 1) {
				synchronized (pageSlot) {
					SyncUtil.waitOn(pageSlot, 20);
				}
			}

			synchronized (pageSlot) {

				// record the time of the latest page request
				this.lastRequestTime = System.currentTimeMillis();

				// get the standard execute parameters
				Hashtable<String, Object> namedParamValues = copyParams(this.namedParamValues);
				// force the use of the next token.
				namedParamValues.put("rows@next", nextToken);

				pageSlot.nextToken = null;
				pageSlot.currentToken = nextToken;

				/* initialise the core data structures and start the timer for this page */
				pageSlot.startTime = System.currentTimeMillis();
				pageSlot.timer = Telemetry.instance.newTimer(TelemetryNames.PREFIX + ".paging.nextpage");
				pageSlot.timer.tag("page.threadindex", "" + pageSlot.slotIndex);

				pageSlot.timer.start();

				cursor = this.statementFactory.execute(this.handle, this.query, this.command, namedParamValues,
						pageSlot);

				/* create the result set */
				pageSlot.resultSet = new PageResultSet(this.connection, cursor);
				/* read the results out of the page. */
				pageSlot.resultSet.load();

				/* stop the timer for this page */
				pageSlot.timer.split();

				pageSlot.cursor = cursor;

				pageSlot.state = 1;
			}
		}
	}

	/**
	 * @param e  the error raised by the prefetch thread
	 */
	private void reportError(Exception e) {

		this.connection.getLogger().log(0, LogCategory.ASYNC_PAGE_ERROR, e);
	}

	/**
	 * Counts the rows of the page, stops its timer and logs the page result.
	 *
	 * @param slot  the slot holding the page
	 */
	private void finishPage(PageSlot slot) throws DriverException {

		int pageCount = (slot.rows == null ? 0 : slot.rows.size());
		this.rowCount += pageCount;

		// count of rows returned
		slot.timer.tag("page.size", "" + pageCount);
		// time for any processing etc
		slot.timer.stop();

		// both branches log the page the same way
		if (StringUtils.isEmpty(slot.nextToken) &&
				this.rowLimit > 0) {
			logPageResult(this.connection, slot);
		}
		else {
			logPageResult(this.connection, slot);
		}
	}

	/**
	 * Log the most recently processed page output
	 */
	private static void logPageResult(final Connection2 connection, final PageSlot slot) {

		connection.log(2,
				LogCategory.ASYNC_PAGE_OK,
				() -> {
					int pageCount = (slot.rows == null ? 0 : slot.rows.size());

					// Generate the log message
					StringBuilder logStr = new StringBuilder();
					logStr.append(MessageFormatter.format(
							"Page successful: {0} results ({1} ms)",
							Integer.valueOf(pageCount),
							Long.valueOf((slot.endTime - slot.startTime))));

					if (slot.nextToken != null) {
						String dumpLogStr = new LogDumper().dump(slot.nextToken,
								"key_value", LogDumper.DEFAULT_MODE);
						logStr.append(" ");

						logStr.append(MessageFormatter.format("NextPage: [{0}]", dumpLogStr));
					}

					return logStr.toString();
				});

	}

	class PageSlot implements Visitable, DecodeEventListener {

		private ParallelPagingStatement owner;

		/** 0=not used, 1=page loaded, 2=page consumed */
		public int state = 0;
		/** the cursor returned by the page request */
		public PageCursor
						cursor = null;
		/** the page fetched against the cursor */
		public PageResultSet resultSet = null;
		/** the current rows for this page */
		public List<ResultRow> rows = new ArrayList<ResultRow>();
		/** the next token for the page */
		public String nextToken = null;
		/** the currentToken used to fetch this page */
		public String currentToken = null;
		/** the index of this slot */
		public int slotIndex = 0;
		/** the time the page was started */
		public long startTime = 0;
		/** the time the page ended */
		public long endTime = 0;
		/** the timer for this page */
		public InstrumentTimer timer;

		public PageSlot(ParallelPagingStatement outer) {
			this.owner = outer;
		}

		/**
		 * Passes the result row to the owner to pick up its next token
		 */
		@Override
		public void accept(ConnectionContext2 ctx, AttributeItem item) throws DriverException {

			this.owner.handleNextToken(this, item);
		}

		@Override
		public void onEvent(int type) {

			switch (type) {
			case 3:
				// event 3 marks the end of the page
				this.endTime = System.currentTimeMillis();
			}
		}
	}

	class PrefetchWorker implements Runnable {

		@Override
		public void run() {

			// after an error the closing flag ends the loop
			while (true) {

				try {

					while (true) {

						// guard access to the token queue while waiting for the next one to arrive.
						String token = null;

						synchronized (ParallelPagingStatement.this.lock) {

							// this will be released when the token queue has one or more entries
							while (!ParallelPagingStatement.this.closing &&
									ParallelPagingStatement.this.tokenQueue.isEmpty()) {

								SyncUtil.waitOn(ParallelPagingStatement.this.lock, 200);
							}

							if (ParallelPagingStatement.this.parallel) {

								while (!ParallelPagingStatement.this.closing &&
										ParallelPagingStatement.this.pendingFlag.get() == 0) {

									SyncUtil.waitOn(ParallelPagingStatement.this.lock, 200);
								}

								ParallelPagingStatement.this.pendingFlag.set(0);

							}
						}

						if (ParallelPagingStatement.this.closing) {
							/* stop the prefetch thread to prevent more data being retrieved */
							return;
						}

						token = dequeueToken();

						// do the actual fetch - will block on the semaphore until free space is available
						fetchWithToken(token);

					}
				}
				catch (Exception e) {
					/* stop the prefetch thread */
					ParallelPagingStatement.this.closing = true;
					reportError(e);
				}
			}
		}
	}
}
