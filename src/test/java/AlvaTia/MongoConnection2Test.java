package AlvaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MongoConnection2Test {
    private static MongoServer server;
    private static int port;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        port = address.getPort();
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    private static ConnectionConfig config(int port) {
        Map<String, String> props = new HashMap<String, String>();
        props.put("server", "127.0.0.1");
        props.put("port", port + "");
        props.put("database", "test");
        return ConnectionConfig.fromProperties(new ConnectionSettings2() {
            @Override
            public String getProperty(String name) {
                return props.get(name.toLowerCase());
            }
        });
    }

    private static DocumentBuilder run(MongoConnection2 conn, MongoMessageWriter writer) throws Exception {
        writer.finishMessage();
        QueryResult result = new ReplyReader(conn).executeStreaming(writer);
        assertEquals(1, result.getDocuments().size());
        return result.getDocuments().get(0);
    }

    @Test
    void runsCommandsOverOpQueryAndOpMsg() throws Exception {
        ConnectionConfig cfg = config(port);
        MongoConnection2 conn = new MongoConnection2(null, null, cfg, "test");
        conn.open();
        try {
            assertTrue(conn.isOpen());
            // OP_QUERY on admin.$cmd (the default for a 3.0 protocol version)
            MongoMessageWriter isMaster = new MongoMessageWriter(cfg);
            isMaster.writeQueryDatabase("admin");
            isMaster.writeIsMaster();
            DocumentBuilder reply = run(conn, isMaster);
            assertEquals(Boolean.TRUE, reply.getChildByName("ismaster").value);

            // OP_MSG with $db in the body
            cfg.protocolVersion = new ParsedVersion("3.6.0");
            // (the memory server answers isMaster; it has no 'hello' command)
            MongoMessageWriter hello = new MongoMessageWriter(cfg);
            hello.beginCommand("isMaster");
            hello.writeIsMaster();
            reply = run(conn, hello);
            assertTrue(reply.getChildByName("maxWireVersion") != null);
            assertEquals(1.0, ((Number) reply.getChildByName("ok").value).doubleValue());

            MongoMessageWriter list = new MongoMessageWriter(cfg);
            list.beginCommand("listDatabases");
            list.writeListDatabases();
            reply = run(conn, list);
            assertEquals(1.0, ((Number) reply.getChildByName("ok").value).doubleValue());
            assertTrue(reply.getChildByName("databases") != null);

            MongoMessageWriter count = new MongoMessageWriter(cfg);
            count.beginCommand("count");
            count.writeCount("test", "nothing");
            reply = run(conn, count);
            assertEquals(0, ((Number) reply.getChildByName("n").value).intValue());
        } finally {
            conn.close();
        }
        assertFalse(conn.isOpen());
    }

    @Test
    void wrongPortSaysWhy() throws Exception {
        int unused;
        try (ServerSocket s = new ServerSocket(0)) {
            unused = s.getLocalPort();
        }
        MongoConnection2 conn = new MongoConnection2(null, null, config(unused), "bad");
        DriverException e = assertThrows(DriverException.class, conn::open);
        assertTrue(e.getMessage().contains("127.0.0.1:" + unused), e.getMessage());
        assertTrue(e.getMessage().toLowerCase().contains("refused"), e.getMessage());
    }
}
