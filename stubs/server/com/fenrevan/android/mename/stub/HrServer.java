package com.fenrevan.android.mename.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local stand-in of the app's HR server, for tests and the start command. It runs on 127.0.0.1
 * and speaks the app's protocol: POST form fields "vars" (the encrypted query string) and
 * "companycode", the key of vars in the Authorization / Mename / MenaMe header; endpoints under
 * .../DB/Include/API-V2/&lt;name&gt;.php, the same under .../application/hrms/DB/..., and the
 * dictionary's lower-case /DB/include/. Its data comes from a seed file (stubs/server/seed.json)
 * and from what the app submits, kept in memory. Other paths (the same under /application/hrms) are
 * the pages a part registers under a table key that begins with "/" (its path prefix), else the
 * files uploaded under their stored names, else the files in the folder "files" beside the seed
 * file (the seed's attachments).
 */
public final class HrServer {
    /** The parts of the protocol this server answers; each part adds its class here. */
    public static final List<Endpoints> PARTS = List.of(
            new BootstrapEndpoints(),
            new ProfileEndpoints(),
            new RequestsEndpoints(),
            new TeamEndpoints(),
            new AppraisalEndpoints(),
            new ApprovalsEndpoints(),
            new TimeEndpoints(),
            new AnnouncementsEndpoints(),
            new FinanceEndpoints(),
            new TripEndpoints());

    private static final Pattern PATH = Pattern.compile(
            "(?i)^(?:/application/hrms)?/DB/include/API-V2/([A-Za-z0-9_]+)\\.php$");
    private static final Pattern HRMS = Pattern.compile("(?i)^/application/hrms(?=/)");

    private final HttpServer http;
    private final Store store;
    private final Path files;
    private final Map<String, Handler> table = new HashMap<>();

    private HrServer(int port, Store store, Path files) throws IOException {
        this.store = store;
        this.files = files;
        for (Endpoints part : PARTS) part.register(table, store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts the server; port 0 takes any free port. */
    public static HrServer start(int port, Path seedFile) throws IOException {
        return start(port, Store.load(seedFile), seedFile.toAbsolutePath().resolveSibling("files").normalize());
    }

    /** Starts the server on this data, serving the attachments in files; port 0 takes any free port. */
    public static HrServer start(int port, Store store, Path files) throws IOException {
        HrServer server = new HrServer(port, store, files);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The server URL to type into the app's company setup, e.g. http://127.0.0.1:8085. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            Handler handler = m.matches() ? table.get(m.group(1)) : page(path(exchange));
            if (handler == null) {
                file(exchange);
                return;
            }
            Map<String, String> form = new LinkedHashMap<>();
            Map<String, byte[]> uploads = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(contentType, text, form, uploads);
            } else {
                parseForm(new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), form);
            }
            String key = exchange.getRequestHeaders().getFirst("Authorization");
            if (key == null) key = exchange.getRequestHeaders().getFirst("Mename");
            String vars = form.get("vars");
            Map<String, String> plain = vars == null || vars.isEmpty()
                    ? new LinkedHashMap<>() : HrProtocol.readVars(key, vars);
            String body = handler.handle(new Request(form, plain, uploads, exchange));
            if (body != null) reply(exchange, 200, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * The text fields of a multipart upload (ImageUploader sends vars and companycode so); of a
     * file part its file name is kept under the part's name, and its bytes in uploads.
     */
    private static void parseMultipart(String contentType, String body, Map<String, String> into,
                                       Map<String, byte[]> uploads) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) return;
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").trim();
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (file.find()) {
                into.put(name.group(1), file.group(1));
                uploads.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                continue;
            }
            into.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The path without /application/hrms, as the app's server address may end with it. */
    static String path(HttpExchange exchange) {
        return HRMS.matcher(exchange.getRequestURI().getPath()).replaceFirst("");
    }

    /** The page handler of the longest table key beginning with "/" that starts the path, or null. */
    private Handler page(String path) {
        String key = null;
        for (String k : table.keySet()) {
            if (k.startsWith("/") && path.startsWith(k) && (key == null || k.length() > key.length())) key = k;
        }
        return key == null ? null : table.get(key);
    }

    /** The file uploaded under the path, else the file of the folder "files" at the path, else 404. */
    private void file(HttpExchange exchange) throws IOException {
        byte[] uploaded = store.file(path(exchange));
        Path file = files.resolve(path(exchange).substring(1)).normalize();
        if (uploaded == null && (!file.startsWith(files) || !Files.isRegularFile(file))) {
            notFound(exchange);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        send(exchange, 200, type == null ? "application/octet-stream" : type,
                uploaded != null ? uploaded : Files.readAllBytes(file));
    }

    /** Replies 404 to a page or file the server doesn't have; null, as the handler's reply is sent. */
    static String notFound(HttpExchange exchange) throws IOException {
        reply(exchange, 404, "Not Found");
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the reply; a handler that sends its own (an image, a 404) returns null. */
    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server: args port (0 = any free port, default 8085) and seed file. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        HrServer server = start(port, seed);
        System.out.println("HR stand-in server at " + server.url());
    }
}
