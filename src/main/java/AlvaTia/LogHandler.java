/*
 * Adapts logging callbacks for an owner object. Listener events are forwarded to the wrapped
 * LogListener and status and byte events to the wrapped LogReceiver, when the object passed in
 * implements those interfaces. Depending on the log options, names are also written to a ".log"
 * file through FileLogger. Named settings are read or written through getOrSetProperty, which
 * defers unknown names to the base class. Key and level settings are delegated to a VerifierConfig
 * built from the same owner.
 */
package AlvaTia;

import java.util.Vector;

public class LogHandler extends LogBase implements LogListener, PatternSource {
	public String from = "";
	public String to = "";
	public String subject = "";
	public String recipient = "";
	public String sender = "";
	public String messageId = "";
	public String subjectLine = "";
	public String partner = "";
	public String partnerId = "";
	private String defaultTag = "";
	private Vector optionList = new Vector();
	private byte[] tokenBytes = EMPTY_BYTES;
	public String transactionId = "";
	public byte[] payload = EMPTY_BYTES;
	public String description = "";
	private boolean timeChanged = true;
	/**
	 * One object may be both a receiver and a listener, in which case it fills both roles.
	 */
	private boolean enabled = true;
	public String alias = "";
	protected FileLogger fileLogger = null;
	private byte[] keyBytes = EMPTY_BYTES;
	private String stamp = "";
	private String prefix = "";
	private String suffix = "";
	private LogBuffer buffer = new LogBuffer();
	private String label = "";
	protected String logFilename = "";
	protected byte[] receiptBytes = EMPTY_BYTES;
	private LogReceiver receiver = null;
	private LogListener listener = null;
	private VerifierConfig verifier = null;
	private String timeFormat = "yyyyMMddHHmmss";
	private String timeQualifier = "";
	private boolean contentTypeInPayload = false;

	private boolean requireEncryption = false;
	private boolean requireSignature = false;

	private boolean statusLogged = false;
	private boolean payloadLogged = false;

	private static String ALL_OPTION = "all";
	private static String STATUS_OPTION = "status";
	private static String ERRORS_OPTION = "errors";
	private static String REQUEST_OPTION = "request";
	private static String PAYLOAD_OPTION = "payload";
	private static String RECEIPT_OPTION = "receipt";
	/**
	 * A comma-separated, lowercased list of option names; the default enables status and errors
	 * output.
	 */
	private String logOptions = "status,errors";

	public LogHandler(Object receiver, Object owner) {
		super(owner);
		if ((receiver instanceof LogReceiver)) {
			this.receiver = ((LogReceiver) receiver);
		}
		if ((receiver instanceof LogListener)) {
			this.listener = ((LogListener) receiver);
		}
		this.fileLogger = new FileLogger(this);
		this.verifier = new VerifierConfig(this, owner);
	}

	public String getLogOptions() {
		return this.logOptions;
	}

	public void setLogOptions(String value) {
		this.logOptions = value;
	}

	/**
	 * This is a plain substring test, so "all" anywhere enables every option, and an option
	 * matches wherever its text appears in the string.
	 */
	protected boolean hasOption(String name) {
		return (this.logOptions.indexOf(ALL_OPTION) != -1)
				|| (this.logOptions.indexOf(name) != -1);
	}

	public void setBaseName(String value) throws AuthException {
		this.fileLogger.setBaseName(value);
	}

	public void setSubjectLine(String value) throws AuthException {
		this.subjectLine = value;
	}

	public void setRecipient(String value) {
		this.recipient = value;
	}

	public boolean isRequireEncryption() {
		return this.requireEncryption;
	}

	public void setRequireEncryption(boolean value) {
		this.requireEncryption = value;
	}

	public boolean isRequireSignature() {
		return this.requireSignature;
	}

	public void setRequireSignature(boolean value) {
		this.requireSignature = value;
	}

	public void setPublicKey(byte[] value) {
		this.verifier.setPublicKey(value);
	}

	public void setPrivateKey(byte[] value) {
		this.verifier.setPrivateKey(value);
	}

	public void setTimeFormat(String value) {
		// Marks the format as changed so that a consumer of timeChanged can rebuild from the new
		// pattern; a write through the TimeCFormat property does not set this flag.
		this.timeChanged = true;
		this.timeFormat = value;
	}

	public void setTimeQualifier(String value) {
		this.timeQualifier = value;
	}

	public void setTransactionId(String value) {
		this.transactionId = value;
	}

	public String getLogFilename() {
		return this.fileLogger.getFileNamePattern();
	}

	public void setLogFilename(String value) {
		this.fileLogger.setFileNamePattern(value);
	}

	@Override
	public int getLogLevel() {
		return this.verifier.getLevel();
	}

	@Override
	public void setLogLevel(int value) {
		this.verifier.setLevel(value);
	}

	/**
	 * Only TransactionId, matched case-insensitively, is supplied. Returning false lets the caller
	 * try other sources.
	 */
	@Override
	public boolean appendProperty(StringBuffer sb, String name) {
		if (name.equalsIgnoreCase("TransactionId")) {
			sb.append(this.transactionId);
			return true;
		}
		return false;
	}

	/**
	 * Each recognised name either returns the current value as text on a read or applies the
	 * written value and falls through to return "". Names not listed here go to the base class.
	 * Booleans and numbers are rendered with string concatenation, such as "true" or "3".
	 */
	@Override
	protected String getOrSetProperty(PropertyRequest request)
			throws AuthException {
		if (request.matchesName("TimeCFormat")) {
			if (request.isRead()) return this.timeFormat;
			this.timeFormat = request.readText();
		} else {
			if (request.matchesName("TimeCQualifier")) {
				if (request.isRead()) return this.timeQualifier;
				this.timeQualifier = request.readText();
			} else {
				if (request.matchesName("LogFilename")) {
					if (request.isRead()) return getLogFilename();
					setLogFilename(request.readText());
				} else {
					if (request.matchesName("ContentTypeInPayload")) {
						if (request.isRead())
							return "" + this.contentTypeInPayload;
						this.contentTypeInPayload = request.readBoolean();
					} else {
						if (request.matchesName("VerifyHeaders")) {
							if (request.isRead())
								return "" + this.verifier.isVerifyHeaders();
							this.verifier.setVerifyHeaders(request.readBoolean());
						} else {
							if (request.matchesName("ValidatePGPParams")) {
								if (request.isRead())
									return "" + this.verifier.isValidatePgp();
								this.verifier
										.setValidatePgp(request.readBoolean());
							} else {
								if (request.matchesName("LogLevel")) {
									if (request.isRead())
										return "" + getLogLevel();
									setLogLevel(request.readInt());
								} else {
									if (request.matchesName("RequireEncryption")) {
										if (request.isRead())
											return ""
													+ isRequireEncryption();
										setRequireEncryption(request
												.readBoolean());
									} else {
										if (request.matchesName("LogOptions")) {
											if (request.isRead())
												return getLogOptions();
											// LogOptions is lowercased on write, so the
											// case-sensitive substring checks in hasOption match
											// regardless of the caller's case.
											setLogOptions(request.readString()
													.toLowerCase());
										} else {
											if (request
													.matchesName("RequireSignature")) {
												if (request.isRead())
													return ""
															+ isRequireSignature();
												setRequireSignature(request
														.readBoolean());
											} else {
												return super
														.getOrSetProperty(request);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return "";
	}

	@Override
	public void onName(String value) {
		if (this.listener != null) this.listener.onName(value);
		// The name is written followed by the platform line separator, so each name is on its own
		// line in the .log output.
		if (hasOption(STATUS_OPTION)) this.fileLogger.writeText(".log", value
				+ Defaults.LINE_SEPARATOR);
	}

	@Override
	public void onRecord(String name, String value, String type,
			String[] metadata) {
		if (this.listener != null) this.listener.onRecord(name, value, type,
				metadata);
	}

	@Override
	public void onRow(String name, String flags, String value) {
		if (this.listener != null) this.listener.onRow(name, flags, value);
		// These flags record that a row or a cell arrived, whether or not a listener is attached.
		this.statusLogged = true;
	}

	@Override
	public void onCell(String name, String type, String metadata, String value) {
		if (this.listener != null)
			this.listener.onCell(name, type, metadata, value);
		this.payloadLogged = true;
	}

	@Override
	public void onCount(String name, String charact, int value) {
		if (this.listener != null) this.listener.onCount(name, charact, value);
	}

	@Override
	public void onBatch(long timeStarted, int size, int delay, boolean[] values) {
		if (this.listener != null)
			this.listener.onBatch(timeStarted, size, delay, values);
	}

	@Override
	public void onStatus(int score, String value) {
		if (this.receiver != null) this.receiver.writeStatus(score, value);
	}

	@Override
	public void onBytes(String type, byte[] value) {
		if (this.receiver != null) this.receiver.writeBytes(type, value);
	}
}
