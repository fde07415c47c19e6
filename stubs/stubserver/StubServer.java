// Part of the small replacement of the app's REST server, written for this project: the HTTP side (routes, session cookie, logger, stored files).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the app's REST paths (BASE_URL + "/solriTra/rest/" + area + "/" + endpoint), the logger
 * path "/prod/logActivity", the playback URLs of uploaded files and the catalog's samples, on the loopback address. Every
 * REST reply is HTTP 200 with a JSON body carrying responseStatus and responseText; a path it does
 * not know is a 404. Requests are handled one at a time.
 */
public class StubServer {

    static final String REST = "/solriTra/rest/";

    /** The reports the logger endpoint has received, oldest first. */
    public final List<JsonNode> reports = new ArrayList<>();

    final Data data;
    private final HttpServer http;
    private final AccountApi accountApi;
    private final CatalogApi catalogApi;
    private final LibraryApi libraryApi;

    /** Usage: StubServer [port]; the data file is the system property stubserver.data. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Listening on http://127.0.0.1:" + port + " ; point the app at it with -Dsolritra.baseUrl=http://127.0.0.1:"
                + port + " -Dsolritra.loggerUrl=http://127.0.0.1:" + port);
    }

    /**
     * Starts a server on the loopback port, reading the data file named by the system property
     * stubserver.data (default stubs/stubserver/catalog.json, relative to the working directory)
     * and storing uploads in the folder named by stubserver.uploads (default a new temporary one).
     */
    public static StubServer start(int port) throws IOException {
        File dataFile = new File(System.getProperty("stubserver.data", "stubs/stubserver/catalog.json"));
        String uploads = System.getProperty("stubserver.uploads");
        File uploadFolder = uploads != null ? new File(uploads) : Files.createTempDirectory("stubserver-uploads").toFile();
        return new StubServer(port, new Data(dataFile, uploadFolder));
    }

    StubServer(int port, Data data) throws IOException {
        this.data = data;
        accountApi = new AccountApi(data);
        catalogApi = new CatalogApi(data);
        libraryApi = new LibraryApi(data);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] raw = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/")) {
                File file;
                synchronized (this) {
                    file = data.files.get(path.substring("/files/".length()));
                }
                if (file == null) {
                    send(exchange, 404, new byte[0], "text/plain");
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), "audio/mpeg");
                }
                return;
            }
            if (path.equals(REST + "sample")) {
                // A catalog book's sample: the server's own short sample, the same for every book.
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                boolean known;
                synchronized (this) {
                    known = query.matches("audiobookId=\\d+") && data.books.containsKey(Integer.parseInt(query.substring("audiobookId=".length())));
                }
                if (known) {
                    send(exchange, 200, Files.readAllBytes(new File(data.folder, "sample.wav").toPath()), "audio/wav");
                } else {
                    send(exchange, 404, new byte[0], "text/plain");
                }
                return;
            }
            if (path.equals("/prod/logActivity")) {
                synchronized (this) {
                    reports.add(Data.JSON.readTree(raw));
                }
                send(exchange, 200, "{\"responseStatus\":\"SUCCESS\"}".getBytes("UTF-8"), "application/json");
                return;
            }
            ObjectNode reply = null;
            if (path.startsWith(REST)) {
                synchronized (this) {
                    Call call = new Call(exchange, raw, path.substring(REST.length()).split("/"));
                    reply = absoluteSamples(route(call), call.host);
                    // The app keeps the SESSION cookie only from the account replies; it is set on the
                    // reply that starts a session, as a session cookie is.
                    if (call.parts[0].equals("account") && call.token != null && !call.token.equals(call.sentToken)
                            && data.sessions.containsKey(call.token)) {
                        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + call.token + "; Path=/solriTra; HttpOnly");
                    }
                }
            }
            if (reply == null) {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            send(exchange, 200, Data.JSON.writeValueAsBytes(reply), "application/json");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0], "text/plain");
        } finally {
            exchange.close();
        }
    }

    private ObjectNode route(Call call) {
        String area = call.parts[0];
        String name = call.parts.length > 1 ? call.parts[1] : "";
        try {
            switch (area) {
                case "account":
                case "device":
                case "credit":
                case "gift":
                case "subscription":
                case "billing":
                    return accountApi.handle(area + "/" + name, call);
                case "catalog":
                case "search":
                case "recommendation":
                    return catalogApi.handle(area + "/" + name, call);
                case "library":
                case "download":
                case "upload":
                    return libraryApi.handle(area + "/" + name, call);
                default:
                    return null;
            }
        } catch (Fail fail) {
            return fail.reply;
        }
    }

    /** Every providerSampleUrl of a reply, given in the data as a path on this server, becomes a URL on the address the app called. */
    private static ObjectNode absoluteSamples(ObjectNode reply, String host) {
        if (reply == null || reply.findParents("providerSampleUrl").isEmpty()) {
            return reply;
        }
        // A reply may hold the stored nodes themselves: the copy is changed.
        reply = reply.deepCopy();
        for (JsonNode node : reply.findParents("providerSampleUrl")) {
            String url = node.get("providerSampleUrl").asText();
            if (url.startsWith("/")) {
                ((ObjectNode) node).put("providerSampleUrl", "http://" + host + url);
            }
        }
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** One REST request: its JSON body (empty when none), path parts and session. */
    static class Call {
        final String[] parts;
        final JsonNode body;
        final byte[] raw;
        final String contentType;
        final String host;
        /** The session token, from the Cookie header or set by a sign-in. */
        String token;
        /** The token the Cookie header carried. */
        final String sentToken;

        Call(HttpExchange exchange, byte[] raw, String[] parts) throws IOException {
            this.parts = parts;
            this.raw = raw;
            contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            host = exchange.getRequestHeaders().getFirst("Host");
            JsonNode parsed = raw.length > 0 && contentType.startsWith("application/json") ? Data.JSON.readTree(raw) : null;
            body = parsed != null && parsed.isObject() ? parsed : Data.JSON.createObjectNode();
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            for (String header : cookies != null ? cookies : new ArrayList<String>()) {
                for (String cookie : header.split(";")) {
                    if (cookie.trim().startsWith("SESSION=") && token == null) {
                        token = cookie.trim().substring("SESSION=".length());
                    }
                }
            }
            sentToken = token;
        }
    }

    /** A failed reply: responseStatus FAILED with the given ResponseText name. */
    static class Fail extends RuntimeException {
        final ObjectNode reply;

        Fail(String responseText) {
            super(responseText, null, false, false);
            reply = Data.result("FAILED", responseText);
        }
    }
}
