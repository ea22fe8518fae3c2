/*
 * Stand-in for the servers the code calls: one HTTPS server on 127.0.0.1:443 that routes on the Host
 * header to the stand-in of each host. The hosts file stubs/hosts points the names at this machine,
 * and the certificate (target/stub.p12, made by the build) names them all.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request on the single HTTPS server goes to the handler registered in HOSTS for its Host
 * header, with any port removed. An unknown or missing host gets a 404 with no body, and route
 * closes every exchange. start builds the TLS context from the PKCS12 keystore and does nothing
 * once a server is running. stop sets the server back to null, so start can run again.
 */
public final class StubServer {
    /** Host name → the stand-in that answers for it. */
    static final Map<String, HttpHandler> HOSTS = new HashMap<>();

    static {
        HOSTS.put("api.example", new AppBackend());
        HOSTS.put("service.example", new AppBackend());
        for (String host : new String[] {"log.example", "upload.example"}) HOSTS.put(host, new LogServer());
        for (String host : new String[] {"account.bol.wo.cn", "account.service.example", "cloud.service.example"}) HOSTS.put(host, new AccountServer());
        HOSTS.put("opencloud.wostore.cn", new CarrierServer());
        // app.example serves the action banner's image; its pages only open in WebViews.
        HOSTS.put("app.example", exchange -> {
            boolean image = exchange.getRequestURI().getPath().equals("/action.png");
            send(exchange, image ? 200 : 404, "image/png", image ? AccountServer.png(AccountServer.solidImage(360, 150, 0xFF9800)) : new byte[0]);
        });
    }

    private static HttpsServer server;

    private StubServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.p12"))) {
                keyStore.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StubServer::route);
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            https.start();
            server = https;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Answers with these bytes; an empty answer sends no body. */
    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void route(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        HttpHandler handler = host == null ? null : HOSTS.get(host);
        try {
            if (handler != null) {
                handler.handle(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
