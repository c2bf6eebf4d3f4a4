/*
 * Reads typed values from a JDBC ResultSet by column label or 1-based index. It returns the
 * caller's default when the column is unknown or out of range, and for int and short reads also
 * when the value is NULL. Column labels are captured once in the constructor; name lookups try an
 * exact match, then a case-insensitive one. close closes the result set first and then the
 * optional statement.
 */
package AlvaTia;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A utility class to return values from a given ResultSet given a column name or index.
 */
public class ResultSetReader {

	private ResultSet resultSet = null;
	private List<String> columnNames = null;

	/**
	 * Starts at -1, so the first next() makes it 0; it increments even when next() returns false.
	 */
	private int rowIndex = -1;
	
	private  Statement statement;
	
	public ResultSetReader(ResultSet resultSet) throws Exception{
		this(null, resultSet);
	}
	
	public ResultSetReader(Statement statement, ResultSet resultSet) throws Exception{
		this.resultSet = resultSet;
		this.statement = statement;
		// Labels are read here, so the constructor fails if the result set cannot supply metadata.
		readColumnNames();
	}
	
	private void readColumnNames() throws Exception{
		this.columnNames = new ArrayList<String>();
		
		ResultSetMetaData metaData = this.resultSet.getMetaData();
		int columnCount = metaData.getColumnCount();
		
		for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++){
			// Uses getColumnLabel, so names given with AS in a query are the ones lookups must
			// use.
			this.columnNames.add(metaData.getColumnLabel(columnIndex));
		}
	}
	
	public boolean next() throws Exception{
		rowIndex++;
		return this.resultSet.next();
	}
	
	/**
	 * The statement is closed in finally even when closing the result set throws. Statement errors
	 * are swallowed, while result set errors propagate.
	 */
	public void close() throws Exception{
		try{
			this.resultSet.close();
		}finally{
			if (this.statement != null){
				try{
					this.statement.close();	
				}catch(Exception e){
				}
			}
		}
		
	}
	
	public String getString(String columnName) throws Exception{
		return getString(columnName, null);
	}
	
	public String getString(String columnName, String defaultValue) throws Exception{
		String validColumnName = resolveColumn(columnName);
		if (StringUtils.isBlank(validColumnName)){
			return defaultValue;
		}
		
		return StringUtils.defaultIfEmpty(this.resultSet.getString(validColumnName), defaultValue);
	}

	public boolean getBoolean(String columnName) throws Exception{
		return getBoolean(columnName, false);
	}
	
	public boolean getBoolean(String columnName, boolean defaultValue) throws Exception{
		String validColumnName = resolveColumn(columnName);
		if (StringUtils.isBlank(validColumnName)){
			return defaultValue;
		}
		
		// There is no NULL check here, so a NULL column returns JDBC's false instead of
		// defaultValue.
		return this.resultSet.getBoolean(validColumnName);
	}

	public int getInt(String columnName) throws Exception{
		return getInt(columnName, -1);
	}

	public int getInt(String columnName, int defaultValue) throws Exception{
		String validColumnName = resolveColumn(columnName);
		if (StringUtils.isBlank(validColumnName)){
			return defaultValue;
		}
		
		// getInt returns 0 for SQL NULL, so getObject is checked first to tell NULL, which yields
		// defaultValue, apart from a real 0.
		Object value = this.resultSet.getObject(validColumnName);
		if (value == null){
			return defaultValue;
		}
		
		return this.resultSet.getInt(validColumnName); 
	}

	public short getShort(String columnName) throws Exception{
		return getShort(columnName, (short)-1);
	}
	
	public short getShort(String columnName, short defaultValue) throws Exception{
		String validColumnName = resolveColumn(columnName);
		if (StringUtils.isBlank(validColumnName)){
			return defaultValue;
		}
		
		// Same NULL handling as getInt: getShort alone would report NULL as 0.
		Object value = this.resultSet.getObject(validColumnName);
		if (value == null){
			return defaultValue;
		}
		
		return this.resultSet.getShort(validColumnName);
	}	
	
	
	public String getString(int columnIndex) throws Exception{
		return getString(columnIndex, null);
	}
	
	public String getString(int columnIndex, String defaultValue) throws Exception{
		if (isOutOfRange(columnIndex)){
			return defaultValue;
		}
		
		return StringUtils.defaultIfEmpty(this.resultSet.getString(columnIndex), defaultValue);
	}
	
	public boolean getBoolean(int columnIndex) throws Exception{
		return getBoolean(columnIndex, false);
	}
	
	public boolean getBoolean(int columnIndex, boolean defaultValue) throws Exception{
		if (isOutOfRange(columnIndex)){
			return defaultValue;
		}
		
		return this.resultSet.getBoolean(columnIndex);
	}
	
	public int getInt(int columnIndex) throws Exception{
		return getInt(columnIndex, -1);
	}
	
	public int getInt(int columnIndex, int defaultValue) throws Exception{
		if (isOutOfRange(columnIndex)){
			return defaultValue;
		}
		
		// The NULL check comes first here too, so NULL yields defaultValue rather than 0.
		Object value = this.resultSet.getObject(columnIndex);
		if (value == null){
			return defaultValue;
		}
		
		return this.resultSet.getInt(columnIndex);
	}
	
	/**
	 * Returns the internal list itself, so a caller that changes it also changes later name
	 * lookups.
	 */
	public List<String> getColumnNames(){
		return this.columnNames;
	}
	
	/**
	 * Returns the stored label so the ResultSet receives a spelling it knows: with labels ["ID",
	 * "Name"], "name" resolves to "Name". When labels repeat, the first one wins; with no match
	 * the result is null and callers return the default.
	 */
	private String resolveColumn(String columnName) throws Exception{
		
		if (this.columnNames == null || StringUtils.isBlank(columnName)){
			return null;
		}
		
		if (this.columnNames.contains(columnName)){
			return columnName;
		}
		
		for (int columnIndex = 0; columnIndex < this.columnNames.size(); columnIndex++){
			if (StringUtils.equalsIgnoreCase(this.columnNames.get(columnIndex), columnName)){
				return this.columnNames.get(columnIndex);
			}
		}
		
		return null;
	}
	
	private boolean isOutOfRange(int columnIndex){
		// Valid indexes run from 1 to the column count, as in JDBC; 0 and negative values are out
		// of range.
		return columnIndex <= 0 || columnIndex > this.columnNames.size();
	}
}
