package AlvaTia;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a command document of the native (shell and stored-procedure) paths on a connection and
 * reads its reply: OP_MSG on servers that take it, else OP_QUERY on db.$cmd. A reply with ok 0, a
 * write error or a write-concern error fails with the server's message.
 */
final class NativeCommand {
    private NativeCommand() {
    }

    /** Runs the command (a BSON document) on the database and answers the reply document. */
    static DocumentBuilder run(MongoConnection2 connection, String database, byte[] command) throws Exception {
        MongoMessageWriter writer = new MongoMessageWriter(connection.getSettings());
        if (connection.getSettings().protocolVersion.usesOpMsg()) {
            writer.beginCommand((String) null);
        } else {
            writer.writeQueryDatabase(database);
        }
        writer.writeDocumentBytes(command);
        writer.finishMessage();
        List<DocumentBuilder> replies = new ReplyReader(connection).executeStreaming(writer).getDocuments();
        if (replies.isEmpty()) {
            throw ErrorMessages.newError("The server sent no reply to the command.");
        }
        DocumentBuilder reply = replies.get(0);
        check(reply);
        return reply;
    }

    /** Fails with the server's message when the reply reports an error. */
    static void check(DocumentBuilder reply) throws DriverException {
        DocumentBuilder ok = reply.getChildByName("ok");
        if (ok != null && ok.value != null && Double.parseDouble(String.valueOf(ok.value)) == 0) {
            throw error(reply);
        }
        DocumentBuilder writeErrors = reply.getChildByName("writeErrors");
        if (writeErrors != null && writeErrors.childCount() > 0) {
            throw error(writeErrors.getChild(0));
        }
        DocumentBuilder concernError = reply.getChildByName("writeConcernError");
        if (concernError != null) {
            throw error(concernError);
        }
    }

    private static DriverException error(DocumentBuilder fault) {
        DocumentBuilder message = fault.getChildByName("errmsg");
        DocumentBuilder code = fault.getChildByName("code");
        return new DriverException(code == null ? "" : String.valueOf(code.value),
                message == null ? ErrorMessages.format("The command failed.") : String.valueOf(message.value));
    }

    /**
     * The documents of the cursor a find (or aggregate) reply opens: its first batch, then the
     * batches getMore reads until the cursor ends or max documents (max &lt; 0: all) are read.
     */
    static List<DocumentBuilder> readCursor(MongoConnection2 connection, String database, String collection,
                                            DocumentBuilder reply, int max) throws Exception {
        List<DocumentBuilder> documents = new ArrayList<DocumentBuilder>();
        DocumentBuilder cursor = reply.getChildByName("cursor");
        String batchName = "firstBatch";
        while (cursor != null) {
            DocumentBuilder batch = cursor.getChildByName(batchName);
            for (int i = 0; batch != null && i < batch.childCount(); i++) {
                documents.add(batch.getChild(i));
            }
            DocumentBuilder id = cursor.getChildByName("id");
            long cursorId = id == null || id.value == null ? 0 : Long.parseLong(String.valueOf(id.value));
            if (cursorId == 0 || (max >= 0 && documents.size() >= max)) {
                if (cursorId != 0) {
                    killCursor(connection, database, collection, cursorId);
                }
                break;
            }
            BsonWriter getMore = new BsonWriter(null);
            getMore.startDocument();
            getMore.startElement("getMore", 18);
            getMore.setValue(Long.valueOf(cursorId));
            getMore.endElement();
            getMore.startElement("collection", 2);
            getMore.setValue(collection);
            getMore.endElement();
            writeDatabase(connection, getMore, database);
            getMore.closeElement();
            cursor = run(connection, database, getMore.toByteArray()).getChildByName("cursor");
            batchName = "nextBatch";
        }
        return documents;
    }

    private static void killCursor(MongoConnection2 connection, String database, String collection, long cursorId) {
        try {
            BsonWriter kill = new BsonWriter(null);
            kill.startDocument();
            kill.startElement("killCursors", 2);
            kill.setValue(collection);
            kill.endElement();
            kill.startElement("cursors", 4);
            kill.startElement("0", 18);
            kill.setValue(Long.valueOf(cursorId));
            kill.endElement();
            kill.endElement();
            writeDatabase(connection, kill, database);
            kill.closeElement();
            run(connection, database, kill.toByteArray());
        } catch (Exception e) {
            connection.logMessage(StringUtils.errorMessage(e), 2);
        }
    }

    /** The command document with the fields of another document (both whole BSON documents) added at its end. */
    static byte[] append(byte[] document, byte[] fields) {
        int extra = fields.length - 5;
        if (extra <= 0) {
            return document;
        }
        byte[] joined = new byte[document.length + extra];
        System.arraycopy(document, 0, joined, 0, document.length - 1);
        System.arraycopy(fields, 4, joined, document.length - 1, extra);
        joined[joined.length - 1] = 0;
        int length = joined.length;
        joined[0] = (byte) length;
        joined[1] = (byte) (length >>> 8);
        joined[2] = (byte) (length >>> 16);
        joined[3] = (byte) (length >>> 24);
        return joined;
    }

    /** Writes $db, which only OP_MSG commands carry. */
    static void writeDatabase(MongoConnection2 connection, BsonWriter writer, String database) {
        if (connection.getSettings().protocolVersion.usesOpMsg()) {
            writer.startElement("$db", 2);
            writer.setValue(database);
            writer.endElement();
        }
    }

    /** A legacy OP_QUERY on the collection (servers without the find command): its first batch. */
    static List<DocumentBuilder> query(MongoConnection2 connection, String database, String collection,
                                       byte[] query, byte[] fields) throws Exception {
        MongoMessageWriter writer = new MongoMessageWriter(connection.getSettings());
        writer.writeQuery(database, collection, 0, 0);
        writer.writeQueryAndFields(query, fields);
        writer.finishMessage();
        List<DocumentBuilder> documents = new ReplyReader(connection).executeStreaming(writer).getDocuments();
        if (documents.size() == 1 && documents.get(0).getChildByName("$err") != null) {
            throw new DriverException("", String.valueOf(documents.get(0).getChildByName("$err").value));
        }
        return documents;
    }
}
