package AlvaTia;

/**
 * A factory for creating data writers over a row buffer.
 *
 */
class QueryFactory extends WriterFactory {

	/**
	 * Constructor
	 * @param meta metadata
	 */
	public QueryFactory(ConnectionConfig meta) {
		config=meta;
	}

	@Override
	AbstractDataWriter createWriter(RowBuffer rowBuffer)
	{
		return new JsonResultWriter(config, rowBuffer);
	}
}
