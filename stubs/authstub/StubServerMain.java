/*
 * Test stand-in for a MongoDB server, used by tests and by hand only; not part of the driver.
 * Starts mongo-java-server's in-memory server on 127.0.0.1 and runs until killed:
 *   StubServerMain PORT                          - no authentication (MemoryBackend)
 *   StubServerMain PORT USER PASSWORD [AUTH_DB]  - with AuthenticatingBackend (one user)
 */
package authstub;

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.concurrent.CountDownLatch;

public final class StubServerMain {

    private StubServerMain() {
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length != 1 && args.length != 3 && args.length != 4) {
            System.err.println("usage: StubServerMain PORT [USER PASSWORD [AUTH_DATABASE]]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        MongoBackend backend = args.length == 1 ? new MemoryBackend()
                : new AuthenticatingBackend(args[1], args[2], args.length == 4 ? args[3] : null);
        MongoServer server = new MongoServer(backend);
        server.bind("127.0.0.1", port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        System.out.println("listening on 127.0.0.1:" + port
                + (args.length == 1 ? " (no authentication)" : " (authentication for user " + args[1] + ")"));
        new CountDownLatch(1).await();
    }
}
