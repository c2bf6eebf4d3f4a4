package AlvaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * More documents than one batch (PageSize 3, 10 documents) must all come back: command cursors
 * through getMore (CursorIterator / CursorFetcher). Internal-level: the in-process server answers a
 * find without batchSize in one batch, so a SELECT through JDBC does not reach getMore.
 */
class CursorPagingTest {
    private static MongoServer server;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        port = address.getPort();
        MongoConnection2 conn = open("3.6");
        try {
            for (int i = 0; i < 10; i++) {
                BsonWriter w = new BsonWriter(null);
                w.startDocument();
                w.startElement("insert", 2);
                w.writeCString("items");
                w.endElement();
                w.startElement("documents", 4);
                w.startElement("0", 3);
                w.startElement("n", 16);
                w.setValue(i);
                w.endElement();
                w.endElement();
                w.endElement();
                w.startElement("$db", 2);
                w.writeCString("test");
                w.endElement();
                w.closeElement();
                AuthRequest req = new AuthRequest("test", MongoProtocol.COMMAND_COLLECTION, null);
                req.limit = -1;
                req.command = w;
                PagedResultSet rs = new PagedResultSet(conn, req, new ResponseDecoder(conn.getSettings(),
                    PathNode.fromPaths(new String[] {"ok", "n"}, new String[] {"ok", "n"})));
                rs.nextRow();
                assertEquals(1, ((Number) rs.getObject(1)).intValue());
                rs.close();
            }
        } finally {
            conn.close();
        }
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    private static MongoConnection2 open(String version) throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        props.put("server", "127.0.0.1");
        props.put("port", port + "");
        props.put("database", "test");
        props.put("pagesize", "3");
        ConnectionSettings2 settings = new ConnectionSettings2() {
            @Override
            public String getProperty(String name) {
                return props.get(name.toLowerCase());
            }
        };
        ConnectionConfig cfg = ConnectionConfig.fromProperties(settings);
        cfg.protocolVersion = new ParsedVersion(version);
        MongoConnection2 conn = new MongoConnection2(settings, null, cfg, "test");
        conn.open();
        return conn;
    }

    private static String readFind(MongoConnection2 conn) throws Exception {
        BsonWriter find = new BsonWriter(null);
        find.startDocument();
        find.startElement("find", 2);
        find.writeCString("items");
        find.endElement();
        find.startElement("batchSize", 16);
        find.setValue(3);
        find.endElement();
        if (conn.getSettings().protocolVersion.usesOpMsg()) {
            find.startElement("$db", 2);
            find.writeCString("test");
            find.endElement();
        }
        find.closeElement();
        ChunkBuffer reply = new CommandRunner(conn).queryDocument("test", MongoProtocol.COMMAND_COLLECTION, 0, -1, find);
        CursorIterator it = new CursorIterator(new CursorFetcher(conn, reply), PathNode.parseEach(new String[] {"n"}, new String[] {"n"}));
        StringBuilder seen = new StringBuilder();
        while (it.moveNext()) {
            seen.append(it.getValue(0)).append(' ');
        }
        return seen.toString().trim();
    }

    @Test
    void commandCursorPagesThroughGetMore() throws Exception {
        for (String version : new String[] {"3.6", "3.0"}) {
            MongoConnection2 conn = open(version);
            try {
                assertEquals("0 1 2 3 4 5 6 7 8 9", readFind(conn), version);
            } finally {
                conn.close();
            }
        }
    }
}
