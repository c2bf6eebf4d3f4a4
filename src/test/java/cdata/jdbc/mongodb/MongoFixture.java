package cdata.jdbc.mongodb;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The driver tests' shared setup: an in-process server (mongo-java-server) on 127.0.0.1, bound when made
 * and shut down after the tests of the class that registers it (@RegisterExtension); and the program's
 * start run in a new JVM.
 */
final class MongoFixture implements AfterAllCallback {
    final MemoryBackend backend;
    final MongoServer server;

    MongoFixture() {
        this(new MemoryBackend());
    }

    MongoFixture(MemoryBackend backend) {
        this.backend = backend;
        this.server = new MongoServer(backend);
        this.server.bind("127.0.0.1", 0);
    }

    @Override
    public void afterAll(ExtensionContext context) {
        this.server.shutdownNow();
    }

    /** The connection string of a database of the server (Server=127.0.0.1;Port=...;Database=...). */
    String connection(String database) {
        return "Server=127.0.0.1;Port=" + this.server.getLocalAddress().getPort() + ";Database=" + database;
    }

    /** The driver's URL of a database of the server. */
    String url(String database) {
        return "jdbc:mongodb:" + connection(database);
    }

    /** A new collection of a database of the server, holding the given documents. */
    MongoCollection<?> collection(String database, String name, Document... documents) {
        MongoCollection<?> c = this.backend.resolveDatabase(database).createCollectionOrThrowIfExists(name);
        for (Document d : documents) {
            c.addDocument(d);
        }
        return c;
    }

    /** Runs the program's start in a new JVM with the given standard input; answers its exit code and output. */
    static String[] run(String input, String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = MongoDBDriverMain.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (OutputStream stdin = p.getOutputStream()) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[]{String.valueOf(p.waitFor()), out};
    }
}
