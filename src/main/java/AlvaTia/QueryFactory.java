package AlvaTia;

/**
 * A factory for creating data writers over a row buffer.
 *
 */
class QueryFactory extends RowWriterFactory {

	/**
	 * Constructor
	 * @param meta metadata
	 */
	public QueryFactory(ConnectionConfig meta) {
		settings=meta;
	}

	@Override
	AbstractDataWriter createIterator(RowBuffer rowBuffer)
	{
		return new JsonResultWriter(settings, rowBuffer);
	}
}
