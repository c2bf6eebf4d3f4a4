/*
 * Sends wire messages over a MongoConnection2 and reads the replies. Each send writes a request id
 * into the message at offset 4, registers a ChunkBuffer for that id with the connection's status
 * tracker, and then writes the bytes. execute and executeStreaming parse the reply header and
 * drain the buffer in 4096-byte chunks into a parser or a streaming result, then mark the response
 * complete. send and sendWithId instead return the buffer for the caller to read.
 */
package AlvaTia;

class ReplyReader
{
	private final MongoConnection2 connection;
	/**
	 * Scratch space reused for every chunk read by this instance.
	 */
	private final byte[] buffer = new byte[0x1000];
	
	public ReplyReader(MongoConnection2 connection)
	{
		this.connection = connection;
	}
	
	/**
	 * Created on the first message-style reply and then reused, keeping the flags of that first
	 * reply.
	 */
	private MessageSectionReader decoder;
		
	public ResultStreamParser execute(BytesSource request) throws Exception  {
		final int newRequestId = connection.nextRequestId();
		ChunkBuffer streamSource = ChunkBuffer.create(1, connection);

		writeRequest(request, newRequestId, streamSource);
		
		QueryReply respHeader = QueryReply.parse(streamSource);
		ResultStreamParser channel = new ResultStreamParser(respHeader.getNumberReturned());
		readAll(streamSource, channel, respHeader);
		connection.getLastStatus().complete(respHeader.getHeader().getResponseTo());

		return channel;
	}
	
	public QueryResult executeStreaming(BytesSource request) throws Exception  {
		final int newRequestId = connection.nextRequestId();
		ChunkBuffer streamSource = ChunkBuffer.create(1, connection);

		writeRequest(request, newRequestId, streamSource);
		
		QueryReply respHeader = QueryReply.parse(streamSource);
		BsonDecoder decoder;
		if (connection.getSettings().decoderOptions != null)
			decoder = new BsonDecoder(null, connection.getSettings().decoderOptions);
		else
			decoder = new BsonDecoder(null);
			
		QueryResult channel = new QueryResult(null, decoder);
		readStreaming(streamSource, channel, respHeader);
		connection.getLastStatus().complete(respHeader.getHeader().getResponseTo());
		
		return channel;
	}
	
	public ChunkBuffer send(BytesSource request) throws Exception  {
		final int newRequestId = connection.nextRequestId();
		ChunkBuffer streamSource = ChunkBuffer.create(1, connection);

		writeRequest(request, newRequestId, streamSource);
		return streamSource;
	}
	
	public ChunkBuffer sendWithId(BytesSource request, int requestId) throws Exception  {
		ChunkBuffer streamSource = ChunkBuffer.create(1, connection);

		writeRequest(request, requestId, streamSource);
		return streamSource;
	}
	
	// Stamps the request id into the message header, registers the reply stream and sends the message.
	private void writeRequest(BytesSource request, final int newRequestId, ChunkBuffer streamSource)
			throws Exception
	{
		byte[] data = request.getBytes();
		// The id is written little-endian at offset 4 of the array getBytes returned. This happens
		// before registration and sending so the reply can be matched to this request.
		ByteOrderWriter.putIntLittle(data, 4, newRequestId);
		connection.getLastStatus().register(newRequestId, streamSource);
		connection.sendBytes(data);
	}
	
	private void readAll(ChunkBuffer streamSource, ResultStreamParser channel, QueryReply reply) throws Exception {
		int length;
		// writeChunk returns -1 at the end of the reply; a 0 result feeds nothing and the loop
		// simply reads again.
		do {
			length = streamSource.writeChunk(buffer);
			if (length > 0)
				channel.feed(buffer, 0, length);
		} while (-1 != length);
		
		connection.getLastStatus().complete(reply.getHeader().getResponseTo());
	}
	
	private void readStreaming(ChunkBuffer streamSource, QueryResult channel, QueryReply reply) throws Exception {
		int length;
		// Message-style replies pass through a section reader built from the reply's flags, while
		// other replies are written to the result as raw bytes.
		if (reply instanceof MessageReply) {
			if (decoder == null)
				decoder = new MessageSectionReader(((MessageReply) reply).getFlags());
			
			do {
				length = streamSource.writeChunk(buffer);
				if (length > 0)
					decoder.read(buffer, 0, length, channel);
			} while (-1 != length);
			
			decoder.finish();
		} else {
			do {
				length = streamSource.writeChunk(buffer);
				if (length > 0)
					channel.write(buffer, 0, length);
			} while (-1 != length);
		}
		
		// Bytes still left in the buffer after end of stream mean the documents were not fully
		// consumed, so an error naming the response id is raised.
		if (!streamSource.isEmpty())
			throw ErrorMessages.newError("Unable to read the documents of reply message response to {0}.", reply.getHeader().getResponseTo());
	}
}
