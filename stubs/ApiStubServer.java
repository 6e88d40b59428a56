/*
 * Stand-in for the app's server API, which cannot be had here: a small in-memory HTTP server on the
 * JDK alone, with only the endpoints that the library's client (com.sina.weibo.net.DataSourceManager,
 * VideoPlayerManager.playVideoById) calls. Run: java stubs/ApiStubServer.java [port]  (default 8765,
 * the client's default base URL; the client's setting is DataSourceManager.setBaseUrl or the system
 * property card.api.base).
 *
 *   GET  /pages/{pageId}                   the page content stored under the id
 *   GET  /media/{objectId}                 the object's media data (JSON of a MediaDataObject)
 *   GET  /media/{objectId}/video           redirect to the "video_url" of the object's media data
 *   POST /buttons/{params}                 runs a button's action: moves the button to its next state
 *                                          and answers it (the states: one JSON object per line)
 *   POST /users/{uid}/remarks/{targetUid}  stores the remark that uid gives targetUid, answers it
 *   PUT on any of these paths (and POST, but on /buttons) stores the request body; GET serves it.
 *
 * Errors: {"error_code": n, "error": "..."}, n below 20000 for a bad request, 20404 for unknown data.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiStubServer {

    private static final Pattern PATH = Pattern.compile("/(pages|media|buttons)/[^/]+|/users/[^/]*/remarks/[^/]+");
    private static final Pattern VIDEO = Pattern.compile("(/media/[^/]+)/video");
    private static final Pattern VIDEO_URL = Pattern.compile("\"video_url\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Map<String, String> store = new ConcurrentHashMap<>();
    private final Map<String, Integer> buttonStates = new ConcurrentHashMap<>();
    private final HttpServer server;

    private ApiStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on this machine; port 0 picks a free port. */
    public static ApiStubServer start(int port) throws IOException {
        return new ApiStubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("API stand-in at http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher video = VIDEO.matcher(path);
        if (video.matches() && method.equals("GET")) {
            Matcher url = VIDEO_URL.matcher(store.getOrDefault(video.group(1), ""));
            if (url.find()) {
                ex.getResponseHeaders().set("Location", url.group(1).replace("\\/", "/"));
                answer(ex, 302, "");
            } else {
                error(ex, 404, 20404, "no video for " + video.group(1));
            }
        } else if (!PATH.matcher(path).matches()) {
            error(ex, 404, 10404, "no endpoint " + path);
        } else if (method.equals("GET")) {
            String value = store.get(path);
            if (value != null) {
                answer(ex, 200, value);
            } else {
                error(ex, 404, 20404, "nothing stored at " + path);
            }
        } else if (method.equals("POST") && path.startsWith("/buttons/")) {
            String states = store.get(path);
            if (states != null) {
                String[] lines = states.split("\r?\n");
                int next = (buttonStates.getOrDefault(path, 0) + 1) % lines.length;
                buttonStates.put(path, next);
                answer(ex, 200, lines[next]);
            } else {
                error(ex, 404, 20404, "no button action " + path);
            }
        } else if (method.equals("PUT") || method.equals("POST")) {
            store.put(path, body);
            buttonStates.remove(path);
            answer(ex, 200, body);
        } else {
            error(ex, 405, 10405, "method " + method + " not allowed");
        }
    }

    private static void error(HttpExchange ex, int status, int code, String message) throws IOException {
        answer(ex, status, "{\"error_code\":" + code + ",\"error\":\"" + message.replace("\"", "'") + "\"}");
    }

    private static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
