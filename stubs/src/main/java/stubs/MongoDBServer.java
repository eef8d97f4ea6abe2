/*
 * Stand-in for a MongoDB server: an in-memory server (de.bwaldvogel mongo-java-server) that
 * speaks MongoDB's wire protocol, on 127.0.0.1 only. Its data is gone when it stops.
 */
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Starts the stand-in on the port given by the system property "mongodb.port", else the
 * environment variable MONGODB_PORT, else 27017, and runs until the process is stopped.
 */
public final class MongoDBServer {

    private MongoDBServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(System.getProperty("mongodb.port",
                System.getenv().getOrDefault("MONGODB_PORT", "27017")));
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
