// Stands in for the servers the app calls (update, ads, tips): answers GET and POST from files under a data root.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Reached as the app's HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>): a request for
// http://<host>/<path>?<query> is answered with the file <root>/<host>/<path> (the query is ignored), else 404.
public final class StandInServer {
    private final File root;
    private final HttpServer server;
    // Every request seen, as "METHOD host/path", in order.
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    private StandInServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static StandInServer start(File root) throws IOException {
        return new StandInServer(root, 0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            body.readAllBytes();
        }
        // Absolute form (through a proxy) carries the host; origin form leaves it to the Host header.
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        requests.add(exchange.getRequestMethod() + " " + host + uri.getPath());
        File file = host == null ? null : new File(root, host.replaceFirst(":\\d+$", "") + uri.getPath()).getCanonicalFile();
        if (file == null || !file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] reply = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    // Args: data root [port]; prints the port it listens on.
    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/server-data");
        StandInServer s = new StandInServer(root, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.port());
    }
}
