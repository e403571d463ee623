// Stand-in for the app's Firebase database and file hosting: serves the sample content in data/ (JSON nodes, thumbnails, zips) over HTTP on 127.0.0.1.
package com.valrelin.contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * GET /&lt;node&gt;.json answers the node (data/&lt;node&gt;.json, "{BASE}" replaced by this server's
 * URL), or null for a node that does not exist, as the database's REST API does; other paths
 * answer the file under data/. The data folder is taken relative to the project root, or from the
 * system property contentserver.data.
 */
public final class ContentServer {
    private static HttpServer server;

    private ContentServer() {
    }

    /** Port (or URL) from the first argument or the system property "port". */
    public static void main(String[] args) throws Exception {
        String setting = args.length > 0 ? args[0] : System.getProperty("port");
        if (setting == null) {
            System.err.println("usage: ContentServer <port or firebase_database_url>");
            System.exit(2);
        }
        System.out.println("Content server on " + (setting.contains("://") ? start(setting) : start(Integer.parseInt(setting))));
    }

    /** Starts on the port of the app's database URL (the string firebase_database_url). */
    public static String start(String databaseUrl) throws IOException, InterruptedException {
        return start(URI.create(databaseUrl).getPort());
    }

    /** Starts on 127.0.0.1:port, waiting up to a minute while another run holds the port; returns the base URL. */
    public static synchronized String start(int port) throws IOException, InterruptedException {
        if (server != null) {
            throw new IllegalStateException("Already running on " + server.getAddress());
        }
        File data = new File(System.getProperty("contentserver.data", "stubs/com/valrelin/contentserver/data")).getCanonicalFile();
        if (!data.isDirectory()) {
            throw new IOException("No data folder " + data);
        }
        String base = "http://127.0.0.1:" + port;
        for (long giveUp = System.currentTimeMillis() + 60000; server == null; ) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > giveUp) throw e;
                Thread.sleep(500);
            }
        }
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(data, path).getCanonicalFile();
            boolean inside = file.getPath().startsWith(data.getPath() + File.separator);
            byte[] body;
            int status = 200;
            if (path.endsWith(".json")) {
                String json = inside && file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "null";
                body = json.replace("{BASE}", base).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else if (inside && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/zip");
            } else {
                status = 404;
                body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
