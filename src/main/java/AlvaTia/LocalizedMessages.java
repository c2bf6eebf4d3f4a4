/*
 * Looks up display text for messages in the default bundle and offers helpers that format messages
 * and wrap them in DriverException. The constructor fills a table whose keys are message templates
 * and whose values are the text to show. translate consults that table only for the default bundle
 * and hands back any other message unchanged. format always formats against the shared INSTANCE,
 * and createException builds a DriverException keyed by the property name plus "DataAccess".
 */
package AlvaTia;

import java.util.Hashtable;

public class LocalizedMessages implements MessageTranslator {
	
	/**
	 * This is the shared instance that format always uses. It is public and not final; the
	 * constructor is protected, so subclasses can still create their own instances.
	 */
	public static LocalizedMessages INSTANCE = new LocalizedMessages();
	
	/**
	 * Filled once by the constructor and only read afterwards within this class; Hashtable
	 * synchronizes each get.
	 */
	private Hashtable<String, String> messages = null;
	protected LocalizedMessages()
	{
		// Lookup is by exact string equality, so a new key must match, character for character,
		// the template that callers pass. In every entry the key and value are the same text
		// except the first, whose value capitalizes "Connection".
		messages = new Hashtable<String, String>();
		
		messages.put("The '{0}' connection is not opened", "The '{0}' Connection is not opened");
		messages.put("The IDataConnection must be set.", "The IDataConnection must be set.");
		messages.put("The '{0}' connection open failed: {1}", "The '{0}' connection open failed: {1}");
		messages.put("The '{0}' data type is not supported.", "The '{0}' data type is not supported.");
		messages.put("The query string is empty.", "The query string is empty.");
		messages.put("The merge operation is not supported in {0} data base.", "The merge operation is not supported in {0} data base.");
		messages.put("The drop table operation is not supported in {0} data base.", "The drop table operation is not supported in {0} data base.");
		messages.put("The create temp table operation is not supported in {0} data base.", "The create temp table operation is not supported in {0} data base.");
		messages.put("'{0}' operation is not supported in '{1}' database.", "'{0}' operation is not supported in '{1}' database.");
		messages.put("Failed to create the temp table '{0}'. Error message: [{1}].", "Failed to create the temp table '{0}'. Error message: [{1}].");
		messages.put("Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].");
		messages.put("Executed query: DROP TABLE [{0}].", "Executed query: DROP TABLE [{0}].");
		messages.put("Failed to drop table [{0}]. Error message: [{1}].", "Failed to drop table [{0}]. Error message: [{1}].");
		messages.put("The value [{0}] for column [{1}] is not suitable for type: [{2}].", "The value [{0}] for column [{1}] is not suitable for type: [{2}].");
		messages.put("Prepared Parameters: {0}.", "Prepared Parameters: {0}.");
		messages.put("[Parameter Column:{0}, DataType:{1}, Value:{2}]", "[Parameter Column:{0}, DataType:{1}, Value:{2}]");
		messages.put("Started transaction", "Started transaction");
		messages.put("Ended transaction", "Ended transaction");
		messages.put("Executing merge from [{0}] to [{1}]", "Executing merge from [{0}] to [{1}]");
		messages.put("Cache server or cache driver does not support batch operations. Using single statements.", "Cache server or cache driver does not support batch operations. Using single statements.");
		messages.put("Column name '{0}' does not match the name '{1}' found in the cache.", "Column name '{0}' does not match the name '{1}' found in the cache.");
		messages.put("Column {0} datatype '{1}' does not match the datatype found in the cache.", "Column {0} datatype '{1}' does not match the datatype found in the cache.");
		messages.put("Column {0} size ({1}) does not match the column size found in the cache ({2}).", "Column {0} size ({1}) does not match the column size found in the cache ({2}).");
		messages.put("Data time [{0}] does not fall within the expected range.", "Data time [{0}] does not fall within the expected range.");	
		messages.put("The data type {0} is not supported in DDL statement.", "The data type {0} is not supported in DDL statement.");	
		messages.put("Drop Table is not supported in Provider Access. Please use the With Truncate option instead or drop the table from the database.", "Drop Table is not supported in Provider Access. Please use the With Truncate option instead or drop the table from the database.");
		messages.put("The '{0}' system table does not support.", "The '{0}' system table does not support.");
		messages.put("The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.");

		messages.put("Azure Synapse does not support merging with column counts over 1020.", "Azure Synapse does not support merging with column counts over 1020.");
		messages.put("Columns of merge statement cannot be null or empty.", "Columns of merge statement cannot be null or empty.");
		messages.put("Column criteria of merge statement cannot be null or empty", "Column criteria of merge statement cannot be null or empty");
		
	}
	
	/**
	 * Translates a message from the given language into the current language.
	 *
	 * @param lang The language in which the message string is given.
	 * @param message The message string to be translated.
	 *
	 * @return The message translated into the current language.
	 */
	@Override
	public String translate(String lang, String message )
	{
		// get localize message
		String localizedMessage = message;		
		// Any lang other than DEFAULT_BUNDLE returns the message untouched; a null lang throws
		// NullPointerException because equals is called on it.
		if (lang.equals(MessageBundles.DEFAULT_BUNDLE)) {
	
			// A null message throws here because Hashtable rejects null keys.
			localizedMessage = messages.get(message);
			// When a template is missing from the table (get returns null) or maps to blank text,
			// the original message is used instead, so unknown messages pass through unchanged.
			if (StringUtils.isBlank(localizedMessage)) {
				
				localizedMessage = message;
		
			}			
		}

		return localizedMessage;
		
	}
	
	/**
	 * Always goes through INSTANCE, so a subclass instance is never used by this helper.
	 */
	public static String format(String message, Object ...args) {
		
		return MessageBundles.format(INSTANCE, message, args);
	
	}
	
	/**
	 * For example, createException("Foo", "The query string is empty.") yields a DriverException
	 * keyed "FooDataAccess" that carries the formatted text.
	 */
	public static DriverException createException(String propName, String message, Object ...args)
	{
		return new DriverException(toDataAccessKey(propName), format(message, args));
	}
	
	/**
	 * This is plain concatenation, so a null propName produces "nullDataAccess".
	 */
	private static String toDataAccessKey(String propName){
		return propName + "DataAccess";
	}
}
