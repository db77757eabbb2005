/*
 * Stand-in for the vendor's message web service, which can't be had here. It serves each
 * device's messages, a JSON array of objects with "id", "title", "description" and "link",
 * from <folder>/<deviceId>.json, and an empty array for a device that has none.
 *
 * Run: java stubs/VendorMessageService.java <port> <folder>
 * then point MessageReceiverManager.PATH_SITE at http://127.0.0.1:<port>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VendorMessageService {
    static final String PATH_MSG = "/ws/vendor-ws-root/Diagnostic/Applications/App/Info/Messages";
    private static final Pattern MESSAGES = Pattern.compile(Pattern.quote(PATH_MSG) + "/([A-Za-z0-9_-]+)/VENDOR");

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH_MSG, exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path folder) throws IOException {
        Matcher matcher = MESSAGES.matcher(exchange.getRequestURI().getPath());
        int status = 404;
        byte[] body = new byte[0];
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (matcher.matches()) {
            Path messages = folder.resolve(matcher.group(1) + ".json");
            status = 200;
            body = Files.exists(messages) ? Files.readAllBytes(messages) : "[]".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Vendor message service on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
