/*
 * Dialect tied to one fixed driver class name that quotes identifiers with backticks, so orders
 * becomes `orders`.
 */
package AlvaTia;

class GoogleBigQueryDialect extends SqliteIdentifier {

	public GoogleBigQueryDialect() {
		super("cdata.jdbc.googlebigquery.GoogleBigQueryDriver");
	}

	/**
	 * The className argument is ignored; every instance uses the same driver name.
	 */
	public GoogleBigQueryDialect(String className) {
		super("cdata.jdbc.googlebigquery.GoogleBigQueryDriver");
	}
	
	@Override
	public String getDriverClassName() {
		return "cdata.jdbc.googlebigquery.GoogleBigQueryDriver";
	}

	@Override
	public DriverInfo newInstance() {
		// Returns a new instance each time, not this object.
		return new GoogleBigQueryDialect("cdata.jdbc.googlebigquery.GoogleBigQueryDriver");
	}

	@Override
	public String getQuotePattern() {
		return "`%s`";
	}
	
}
