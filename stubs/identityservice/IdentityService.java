// Stand-in for the identity service that the library signs in, reads profiles and signs documents
// with (the real service can't be had here). A small HTTP server on 127.0.0.1 for one client and
// the one user it was started with: it issues and checks its own codes and tokens, keeps uploaded
// documents and serves them back, and its pages answer with the redirects a browser would follow.
package identityservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IdentityService {
    private final String clientId;
    private final String clientSecret;
    private final Map<String, String> profile;
    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Issued codes and the redirect URL each was issued for; a code is used once. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> userTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> clientTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> documents = new ConcurrentHashMap<>();
    private final Map<String, String> finishCallbackUrls = new ConcurrentHashMap<>();

    public IdentityService(String clientId, String clientSecret, Map<String, String> profile) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.profile = profile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** The address to give the library's Environment. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals("/configuration")) {
            if (clientId.equals(query.get("client_id"))) {
                json(exchange, 200, Map.of("client_id", clientId));
            } else {
                json(exchange, 404, Map.of("error", "invalid_client"));
            }
        } else if (path.equals("/authorize")) {
            authorize(exchange, query);
        } else if (path.equals("/token")) {
            token(exchange);
        } else if (path.equals("/userinfo")) {
            if (userTokens.containsKey(bearer(exchange))) {
                json(exchange, 200, profile);
            } else {
                json(exchange, 401, Map.of("error", "invalid_token"));
            }
        } else if (path.equals("/signer_processes")) {
            createProcess(exchange);
        } else if (path.startsWith("/sign/") && finishCallbackUrls.containsKey(path.substring(6))) {
            String url = finishCallbackUrls.get(path.substring(6));
            redirect(exchange, url + (url.contains("?") ? "&" : "?") + "status=finished");
        } else if (path.startsWith("/documents/") && path.endsWith("/content")) {
            byte[] document = documents.get(path.substring(11, path.length() - 8));
            if (!clientTokens.containsKey(bearer(exchange))) {
                json(exchange, 401, Map.of("error", "invalid_token"));
            } else if (document == null) {
                json(exchange, 404, Map.of("error", "not_found"));
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/pdf");
                send(exchange, 200, document);
            }
        } else {
            json(exchange, 404, Map.of("error", "not_found"));
        }
    }

    /** The sign-in page: the user signs in at once and the browser goes back to the redirect URL. */
    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirectUri = query.get("redirect_uri");
        String state = "&state=" + encode(query.getOrDefault("state", ""));
        // Any redirect_uri is taken as given; an OAuth 2.0 server redirects only to URIs
        // registered for the client.
        if (clientId.equals(query.get("client_id")) && "code".equals(query.get("response_type"))) {
            String code = UUID.randomUUID().toString();
            codes.put(code, redirectUri);
            redirect(exchange, redirectUri + "?code=" + code + state);
        } else {
            // An unknown client_id still gets a redirect here, and a wrong response_type gets
            // unauthorized_client; under OAuth 2.0 an invalid client is shown an error instead of
            // being redirected, and a bad response_type gets unsupported_response_type.
            redirect(exchange, redirectUri + "?error=unauthorized_client" + state);
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        String basic = "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            json(exchange, 401, Map.of("error", "invalid_client"));
            return;
        }
        Map<String, String> form = form(new String(read(exchange), StandardCharsets.UTF_8));
        String grant = form.get("grant_type");
        String token = UUID.randomUUID().toString();
        if ("authorization_code".equals(grant) && form.get("code") != null
                && form.get("redirect_uri") != null && form.get("redirect_uri").equals(codes.remove(form.get("code")))) {
            userTokens.put(token, true);
        } else if ("client_credentials".equals(grant)) {
            clientTokens.put(token, true);
        } else {
            json(exchange, 400, Map.of("error", "invalid_grant"));
            return;
        }
        // The answer has no expires_in, and tokens stay valid until the server stops, unlike a
        // real service's tokens, which expire.
        json(exchange, 200, Map.of("access_token", token, "token_type", "Bearer"));
    }

    /** Keeps the uploaded document and answers the process: its signing task and its document. */
    private void createProcess(HttpExchange exchange) throws IOException {
        if (!clientTokens.containsKey(bearer(exchange))) {
            json(exchange, 401, Map.of("error", "invalid_token"));
            return;
        }
        Map<String, byte[]> parts = multipart(exchange);
        if (!parts.containsKey("document") || !parts.containsKey("process")) {
            json(exchange, 400, Map.of("error", "invalid_request"));
            return;
        }
        String process = new String(parts.get("process"), StandardCharsets.UTF_8);
        String id = UUID.randomUUID().toString();
        documents.put(id, parts.get("document"));
        finishCallbackUrls.put(id, (String) gson.fromJson(process, Map.class).get("finish_callback_url"));
        json(exchange, 200, Map.of("id", id, "process_type", "urn:signing:process",
                "tasks", Map.of("pending", List.of(Map.of("type", "sign", "id", id, "url", baseUrl() + "sign/" + id))),
                "documents", List.of(Map.of("url", baseUrl() + "documents/" + id))));
    }

    /** Reads a multipart/form-data body into its parts by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String body = new String(read(exchange), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headersEnd < 0 || nameStart < 0 || nameStart > headersEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String content = part.substring(headersEnd + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** The bearer token among the request's Authorization headers, if any. */
    private static String bearer(HttpExchange exchange) {
        for (String value : exchange.getRequestHeaders().getOrDefault("Authorization", List.of())) {
            if (value.startsWith("Bearer ")) {
                return value.substring(7);
            }
        }
        return "";
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static String encode(String value) {
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, new byte[0]);
    }

    private void json(HttpExchange exchange, int status, Object body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
