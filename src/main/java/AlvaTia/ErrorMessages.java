/*
 * Holds a fixed table from message pattern to displayed text. It is shared through the static
 * INSTANCE, and format, along with the three error factories, passes it to MessageBundles.
 * translate swaps in the table's text only for the default bundle and hands back the input in
 * every other case. Every entry maps a pattern to an identical string, so lookups currently return
 * the same text. This keeps a single place where display text can differ from the pattern without
 * touching call sites. The factories differ only in category, cause and the retryable flag.
 */
package AlvaTia;

/// <summary>
/// Error message table used to translate driver messages.
/// </summary>
public class ErrorMessages implements MessageTranslator {

    /**
     * The instance that format and the factories use; the field is public and not final, so
     * reassigning it changes what every later call resolves against.
     */
    public static ErrorMessages INSTANCE = new ErrorMessages();

    /**
     * Filled once in the constructor and only read by translate afterwards.
     */
    private
    
        
    java.util.Hashtable<String, String> messages = null;

    /// <summary>
    /// Constructor.
    /// </summary>
    protected
    
        
    ErrorMessages() {
        // Create a hashtable for error messages.
        this.messages = new java.util.Hashtable<String, String>();
        // The key must match the caller's pattern character for character, punctuation included,
        // or translate falls back to the caller's own text.
        messages.put("This feature has not yet been implemented.", "This feature has not yet been implemented.");
        messages.put("The message header is invalid.", "The message header is invalid.");
        messages.put("The reply message is invalid.", "The reply message is invalid.");
        messages.put("The reply message can't be null.", "The reply message can't be null.");
        // Entries with {0} and {1} keep the same slots in their value, so the arguments passed to
        // format still have matching places after lookup.
        messages.put("The nonce is invalid key for user authentication, {0}, {1}.", "The nonce is invalid key for user authentication, {0}, {1}.");
        messages.put("The 'payload' is invalid key for user authentication, {0}, {1}.", "The 'payload' is invalid key for user authentication, {0}, {1}.");
        messages.put("The 'done' is invalid key for user authentication.", "The 'done' is invalid key for user authentication.");
        messages.put("The 'maxWireVersion' is invalid key for user authentication.", "The 'maxWireVersion' is invalid key for user authentication.");
        messages.put("The 'conversation' is invalid key for user authentication.", "The 'conversation' is invalid key for user authentication.");
        messages.put("The 's'(salt) is invalid key for user authentication.", "The 's'(salt) is invalid key for user authentication.");
        messages.put("The 'v'(verifier) is invalid key for user authentication.", "The 'v'(verifier) is invalid key for user authentication.");
        messages.put("The 'i'(iteration count) is invalid key for user authentication.", "The 'i'(iteration count) is invalid key for user authentication.");
        messages.put("The 'e'(server error) is invalid key for user authentication.", "The 'e'(server error) is invalid key for user authentication.");
        // Authentication failures take two arguments, like the nonce and payload entries above.
        messages.put("Authentication failed, {0}, {1}.", "Authentication failed, {0}, {1}.");
        messages.put("The reply message contains no records.", "The reply message contains no records.");
        // The same key is put again further down; Hashtable.put replaces the entry, and the value
        // is the same, so the table is unchanged.
        messages.put("Error code: [{0}] - \"{1}\".", "Error code: [{0}] - \"{1}\".");
        messages.put("Two different length byte[] occur in XOR computing.", "Two different length byte[] occur in XOR computing.");
        messages.put("Fast Response Handler Err: {0}.", "Fast Response Handler Err: {0}.");
        messages.put("The query '{0}' is not supported.", "The query '{0}' is not supported.");
        messages.put("The document is invalid format.", "The document is invalid format.");
        messages.put("The selector document is invalid format.", "The selector document is invalid format.");
        messages.put("The pipeline document is invalid format.", "The pipeline document is invalid format.");
        messages.put("The fields document is invalid format.", "The fields document is invalid format.");
        messages.put("The connection fails.", "The connection fails.");
        messages.put("The connection is opened.", "The connection is opened.");
        messages.put("The connection is not opened.", "The connection is not opened.");
        messages.put("The command is timeout.", "The command is timeout.");
        messages.put("The Database can't be empty.", "The Database can't be empty.");
        messages.put("Sending message fails.", "Sending message fails.");
        messages.put("Invalid read preference, acceptable values are: primary, primaryPreferred, secondary, secondaryPreferred and nearest.", "Invalid read preference, acceptable values are: primary, primaryPreferred, secondary, secondaryPreferred and nearest.");

        // This repeats an earlier key with the same value, so the table keeps one entry for it.
        messages.put("Error code: [{0}] - \"{1}\".", "Error code: [{0}] - \"{1}\".");
        // The two Error Message patterns differ only in the errInfo slot, so callers pick the key
        // by whether that extra detail is available.
        messages.put("Error Message: index:{0}, code:{1}, errmsg: \"{2}\".", "Error Message: index:{0}, code:{1}, errmsg: \"{2}\".");
        messages.put("Error Message: index:{0}, code:{1}, errmsg: \"{2}\", errInfo: \"{3}\".", "Error Message: index:{0}, code:{1}, errmsg: \"{2}\", errInfo: \"{3}\".");
        // The whole pattern is a wrapper: slot 0 carries another message and slot 1 carries JSON
        // detail.
        messages.put("{0}. The detailed JSON info: {1}.", "{0}. The detailed JSON info: {1}.");

        // Lookup and reply-parsing messages that take a name or a request id as their single
        // argument.
        messages.put("The collection or view '{0}' doesn't exist.", "The collection or view '{0}' doesn't exist.");
        messages.put("Create Client Request Message Failure: {0}.", "Create Client Request Message Failure: {0}.");
        messages.put("Unable to find the requestID {0}.", "Unable to find the requestID {0}.");
        messages.put("Unable to read the header of reply message response to {0}.", "Unable to read the header of reply message response to {0}.");
        messages.put("Unable to read the documents of reply message response to {0}.", "Unable to read the documents of reply message response to {0}.");

        // key-authentication error messages.
        messages.put("The sasl start is invalid for user authentication, {0}, {1}.", "The sasl start is invalid for user authentication, {0}, {1}.");
        // The SASL entries all take the same two arguments as the start message above.
        messages.put("The sasl continue is invalid for user authentication, {0}, {1}.", "The sasl continue is invalid for user authentication, {0}, {1}.");
        messages.put("The sasl server signature verification is failure, {0}, {1}.", "The sasl server signature verification is failure, {0}, {1}.");

        // Parse failures for shell and JSON input share the two-argument form.
        messages.put("Unable to parse the shell command, {0}, {1}.", "Unable to parse the shell command, {0}, {1}.");
        messages.put("Unable to parse the json input, {0}, {1}.", "Unable to parse the json input, {0}, {1}.");
        messages.put("The database '{0}' doesn't exist.", "The database '{0}' doesn't exist.");

        // Slot 0 is the database name, quoted; slot 1 carries the failure detail.
        messages.put("Failed to authenticate database '{0}', {1}.", "Failed to authenticate database '{0}', {1}.");

        // Unlike most keys, this one has no trailing period, so callers must leave it off to get a
        // table hit.
        messages.put("Failed to write bson, {0}", "Failed to write bson, {0}");
        // In the replica and hello status messages, slots 0 and 1 are host and port, and slot 2 is
        // the error where one is given.
        messages.put("Failed to get replica status from {0}:{1}, {2}.", "Failed to get replica status from {0}:{1}, {2}.");
        messages.put("Failed to get hello response from {0}:{1}, {2}.", "Failed to get hello response from {0}:{1}, {2}.");
        messages.put("Get replica status from {0}:{1}.", "Get replica status from {0}:{1}.");
        messages.put("Get hello status from {0}:{1}.", "Get hello status from {0}:{1}.");
        messages.put("Replica member status, _id '{0}', name '{1}', stateStr '{2}'.", "Replica member status, _id '{0}', name '{1}', stateStr '{2}'.");

        // Property file
        messages.put("Invalid Property Setting for {0}, {1}", "Invalid Property Setting for {0}, {1}");

        // Server version reports that take one argument each.
        messages.put("The MongoDB server MaxWireVersion is {0}.", "The MongoDB server MaxWireVersion is {0}.");
        messages.put("The MongoDB server version is {0}.", "The MongoDB server version is {0}.");

        // BATCH error messages.
        messages.put("Invalid batch operation.", "Invalid batch operation.");

        // One long key; any change to its wording on either side stops it from matching.
        messages.put("Test connection failed with error: {0}. This could be caused by incorrect credentials or an invalid Database in the connection settings.", "Test connection failed with error: {0}. This could be caused by incorrect credentials or an invalid Database in the connection settings.");

        // Receive response
        messages.put("Receiving response packet has timed out.", "Receiving response packet has timed out.");

        // Slot 0 holds the BSON text that failed to parse, quoted.
        messages.put("Failed to parse BSON content '{0}'.", "Failed to parse BSON content '{0}'.");

        // DNS seed progress messages; the seed line takes host and port as separate slots.
        messages.put("Starting to get DNS seeds from {0}.", "Starting to get DNS seeds from {0}.");
        messages.put("Getting {0} DNS seeds.", "Getting {0} DNS seeds.");
        messages.put("DNS Seed: host={0}, port={1}.", "DNS Seed: host={0}, port={1}.");

        // Slot 0 of the SSL hint is a whole earlier message with its period already included, so
        // none is added after it.
        messages.put("It fails to get DNS seed list, please check the address '{0}'.", "It fails to get DNS seed list, please check the address '{0}'.");
        messages.put("{0} Please try enabling SSL by setting UseSSL=True.", "{0} Please try enabling SSL by setting UseSSL=True.");
        messages.put("No available connection.", "No available connection.");
        // Six slots, filled in the order listed in the text.
        messages.put("Hello response, me={0}, isWritablePrimary={1}, secondary={2}, primary={3}, hosts={4}, tags={5}.", "Hello response, me={0}, isWritablePrimary={1}, secondary={2}, primary={3}, hosts={4}, tags={5}.");

        // Uses the same two-slot shape as the JSON info wrapper: collection name first, then JSON
        // detail.
        messages.put("Validation rule parsing failed on collection: {0}. The detailed JSON info: {1}.", "Validation rule parsing failed on collection: {0}. The detailed JSON info: {1}.");

        // Slot 0 is an error code and slot 1 its message.
        messages.put("It failed to get DSN seeds. ErrorCode={0}, message:{1}.", "It failed to get DSN seeds. ErrorCode={0}, message:{1}.");
        messages.put("DNS Response: requestId={0}, statusCode:{1}, domain:{2}, message:{3}.", "DNS Response: requestId={0}, statusCode:{1}, domain:{2}, message:{3}.");
        messages.put("DNS SRV Record: {0}.", "DNS SRV Record: {0}.");

        // Encryption
        messages.put("Failed to decrypt data. Error: {0}.", "Failed to decrypt data. Error: {0}.");

        // Compression Type
        messages.put("Invalid compression type [{0}].", "Invalid compression type [{0}].");
        // The version in this text is literal and has no slot.
        messages.put("Compression feature is only available for servers whose version is later than 5.1.0.", "Compression feature is only available for servers whose version is later than 5.1.0.");
        messages.put("Server does not support this compression type [{0}].", "Server does not support this compression type [{0}].");

        // Messages with no slots are passed through unchanged apart from lookup.
        messages.put("Vertical INSERT to a path whose parent node is an array structure is not supported.", "Vertical INSERT to a path whose parent node is an array structure is not supported.");
        messages.put("Only Mongo shell commands are supported when QueryPassthrough=true. Error: {0}.", "Only Mongo shell commands are supported when QueryPassthrough=true. Error: {0}.");
        messages.put("The Server Property must be specified.", "The Server Property must be specified.");

        // Temp table messages take the table name first and, where present, the error second.
        messages.put("Invalid SRV record format: {0}.", "Invalid SRV record format: {0}.");
        messages.put("Querying temp table {0} failed. Error: {1}.", "Querying temp table {0} failed. Error: {1}.");
        messages.put("No columns provided in temp table {0}.", "No columns provided in temp table {0}.");
    }

    /**
     * Implements MessageTranslator; a null bundle throws on equals, and in the default bundle a
     * null message throws because Hashtable.get rejects null keys.
     */
    @Override
    public String translate(String bundle, String errorMessage) {
        String message = errorMessage;
        if (bundle.equals(MessageBundles.DEFAULT_BUNDLE)) {
            // A missing key gives null, which the check below treats like an empty entry, so the
            // input text is kept.
            String msg = messages.get(errorMessage);
            if (!StringUtils.isNullOrEmpty(msg)) {
                message = msg;
            }
        }
        return message;
    }

    /**
     * Format string message with params
     *
     * @param pattern pattern
     * @param params  arguments
     */
    public static String format(String pattern, Object... params) {
        // Delegates to MessageBundles with this table as translator; params fill the pattern's
        // indexed slots.
        return MessageBundles.format(INSTANCE, pattern, params);
    }

    public static DriverException newError(String msg, Object... args) {
        // Code 0 and category DATA_SOURCE, with no cause attached.
        return ErrorFactory2.create(new DriverMessage.Builder().message(format(msg, args)).code(0).category(ErrorCategory.DATA_SOURCE).build());
    }

    public static DriverException newErrorWithCause(Exception cause, String msg, Object... args) {
        // Same message, code and category as newError, but the cause is kept on the exception.
        return ErrorFactory2.createWithCause(cause, new DriverMessage.Builder().message(format(msg, args)).code(0).category(ErrorCategory.DATA_SOURCE).build());
    }

    public static DriverException newRetryableErrorWithCause(Exception cause, boolean retryable, String msg, Object... args) {
        // Uses category METADATA, unlike the two factories above, and marks the exception
        // retryable or not on the object it returns.
        return ErrorFactory2.createWithCause(cause, new DriverMessage(ErrorCategory.METADATA, 0, format(msg, args))).setRetryable(retryable);
    }
}
