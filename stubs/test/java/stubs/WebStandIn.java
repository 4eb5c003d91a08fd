/*
 * A plain stand-in for the school's web servers (they are not rebuilt), for tests and the start.
 * It answers each method (the last path segment of the URL) with a payload set by a test or read
 * from an answer file <Method>.txt / <Method>.json; *.asmx answers are wrapped in the ASMX string
 * envelope, other paths (e.g. /login/...) are answered as they are. Every request is recorded with
 * its form fields. Point the app at it with useAsProxy(): the request line then carries the full URL.
 * Requests that come through HttpsStandIn's tunnel are recorded with an https:// URL.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class WebStandIn {

    /** One recorded request. */
    public static final class Request {
        public final String method;
        public final String url;
        public final String verb;
        public final Map<String, String> fields;

        Request(String method, String url, String verb, Map<String, String> fields) {
            this.method = method;
            this.url = url;
            this.verb = verb;
            this.fields = Collections.unmodifiableMap(fields);
        }

        public String field(String name) {
            return fields.get(name);
        }

        @Override
        public String toString() {
            return verb + " " + url + " " + fields;
        }
    }

    private static final String ENVELOPE_START =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">";
    private static final String ENVELOPE_END = "</string>";

    private final Map<String, String> setAnswers = new ConcurrentHashMap<>();
    private final Map<String, String> fileAnswers = new ConcurrentHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final int wantedPort;
    private HttpServer server;
    private ExecutorService executor;

    public WebStandIn() {
        this(0);
    }

    public WebStandIn(int port) {
        this.wantedPort = port;
    }

    public synchronized int start() throws IOException {
        if (server != null) return port();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "web-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return port();
    }

    public synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** Points every HTTP call of this JVM at the stand-in (call after start()). */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Sets the payload for a method; replaces an earlier one and wins over answer files. */
    public void answer(String method, String payload) {
        setAnswers.put(method, payload);
    }

    /** Loads every <Method>.txt / <Method>.json of a folder as the payload of that method. */
    public void loadAnswers(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                int dot = name.lastIndexOf('.');
                if (dot <= 0 || !Files.isRegularFile(f)) continue;
                String ext = name.substring(dot + 1);
                if (!ext.equals("txt") && !ext.equals("json")) continue;
                String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                fileAnswers.put(name.substring(0, dot), text.replaceAll("[\r\n]+$", ""));
            }
        }
    }

    /** Loads answer files from a resource folder on the classpath, e.g. "answers/login". */
    public void loadAnswers(String resourceDir) throws IOException {
        URL url = WebStandIn.class.getClassLoader().getResource(resourceDir);
        if (url == null) throw new IOException("no resource folder " + resourceDir);
        try {
            loadAnswers(Path.of(url.toURI()));
        } catch (URISyntaxException | RuntimeException e) {
            throw new IOException("not a folder: " + url, e);
        }
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public Request last(String method) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).method.equals(method)) return requests.get(i);
            }
            return null;
        }
    }

    public int count(String method) {
        synchronized (requests) {
            return (int) requests.stream().filter(r -> r.method.equals(method)).count();
        }
    }

    /** Forgets the recorded requests and the answers a test set. */
    public void clear() {
        setAnswers.clear();
        synchronized (requests) {
            requests.clear();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            String method = path.substring(path.lastIndexOf('/') + 1);
            // as an http proxy it gets the full URL; through the https stand-in's tunnel only the path
            String url = uri.isAbsolute() ? uri.toString()
                    : "https://" + ex.getRequestHeaders().getFirst("Host") + uri;
            Map<String, String> fields = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), fields);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, fields);
            } else if (type.isEmpty() || type.toLowerCase().contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), fields);
            }
            synchronized (requests) {
                requests.add(new Request(method, url, ex.getRequestMethod(), fields));
            }
            String payload = setAnswers.getOrDefault(method, fileAnswers.get(method));
            if (payload == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            boolean asmx = path.contains(".asmx");
            String text = asmx ? ENVELOPE_START + payload + ENVELOPE_END : payload;
            byte[] out = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type",
                    (asmx ? "text/xml" : "application/json") + "; charset=utf-8");
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String raw, Map<String, String> fields) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            // latin-1 text holds the raw bytes; re-read them as UTF-8 after percent-decoding
            String utf8 = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            return URLDecoder.decode(utf8, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Text parts give name=value, file parts give name=file name. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> fields) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String name = headerParam(head, "name");
            if (name == null) continue;
            String fileName = headerParam(head, "filename");
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String text = fileName != null ? fileName : value;
            fields.put(utf8(name), utf8(text));
        }
    }

    private static String headerParam(String head, String param) {
        Matcher m = Pattern.compile("(?i)[; ]" + param + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
