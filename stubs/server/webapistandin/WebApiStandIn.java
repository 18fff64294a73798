/*
 * Stand-in for the app's web API, written from the app's callers only (com.evterio.synchronization,
 * measurementshare, the webapi *1 DTOs and ObjectMapperConfig). It serves on loopback only, keeps
 * all state in memory and includes a plain external sign-in service.
 *
 * Paths are the string resources appended to http://localhost:8089/, compared case-insensitively.
 * Repeated slashes collapse, so the "host/" + "/auth/signin" of AuthenticationTokenManager also
 * works (the sign-in path has two segments because the JDK server reads "//signin" as a host).
 * Requests carry camelCase keys with enums as ordinals or names; replies echo the same values under
 * PascalCase keys, so each enum comes back in the form it was sent in, which the client reads
 * either way. The only success code is 200.
 *
 * Sign-in: GET api/providers lists one provider whose Url is /auth/signin?provider=StandIn. That
 * page mints a bearer token for the identity named by &identity=NAME (else the default identity,
 * "user", see setDefaultIdentity) and answers 302 to /auth/done#access_token=TOKEN&token_type=bearer&expires_in=1209600, which
 * WebViewActivity picks up.
 */
package webapistandin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class WebApiStandIn implements HttpHandler {
    // The string resources, with a leading "/".
    static final String PROVIDERS = "/api/providers";
    static final String ACCOUNT_INFO = "/api/account/info";
    static final String ACCOUNT_LOGOUT = "/api/account/logout";
    static final String ACCOUNT_REGISTRATION = "/api/account/register";
    static final String USERS = "/api/users";
    static final String ACTIVITIES = "/api/activities";
    static final String INGREDIENTS = "/api/ingredients";
    static final String MEASUREMENTS = "/api/measurements";
    static final String MEASUREMENT_SHARE = "/api/measurementshare";
    // The sign-in service.
    static final String SIGN_IN = "/auth/signin";
    static final String SIGNED_IN = "/auth/done";
    static final String PROVIDER_NAME = "StandIn";

    private static final ObjectMapper JSON = new ObjectMapper();

    /** A registered identity: its user, its synced lists (by server id) and the shares it sent. */
    private static final class Account {
        ObjectNode user;
        final Map<String, Map<String, ObjectNode>> lists = new HashMap<>();
        final List<ObjectNode> shares = new ArrayList<>();
    }

    private final HttpServer server;
    private final Map<String, String> identityByToken = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private String defaultIdentity = "user";

    private WebApiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    /** Starts a server with empty state on the given loopback port (0 picks a free one). */
    public static WebApiStandIn start(int port) throws IOException {
        WebApiStandIn standIn = new WebApiStandIn(port);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The identity the sign-in page uses when the URL names none. */
    public synchronized void setDefaultIdentity(String identity) {
        defaultIdentity = identity;
    }

    /** Shares received from the given identity, oldest first (empty if it is not registered). */
    public synchronized List<ObjectNode> sharesReceived(String identity) {
        Account account = accounts.get(identity);
        return account == null ? new ArrayList<>() : new ArrayList<>(account.shares);
    }

    public static void main(String[] args) throws Exception {
        WebApiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Web API stand-in on http://localhost:" + standIn.port() + "/");
        Thread.currentThread().join();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String raw = exchange.getRequestURI().toString();
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            route(exchange, exchange.getRequestMethod(), path, query(q < 0 ? "" : raw.substring(q + 1)));
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            send(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String path, Map<String, String> query) throws IOException {
        String p = path.toLowerCase(Locale.ROOT);
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT");
        if (get && p.equals(PROVIDERS)) {
            ObjectNode provider = JSON.createObjectNode().put("Name", PROVIDER_NAME).put("Url", SIGN_IN + "?provider=" + PROVIDER_NAME);
            send(exchange, 200, JSON.createArrayNode().add(provider));
            return;
        }
        if (get && p.equals(SIGN_IN)) {
            signIn(exchange, query);
            return;
        }
        if (get && p.equals(SIGNED_IN)) {
            sendText(exchange, 200, "text/html; charset=utf-8", "<html><body>Signed in.</body></html>");
            return;
        }
        if (!p.startsWith("/api/")) {
            send(exchange, 404, null);
            return;
        }
        String token = bearerToken(exchange);
        String identity = token == null ? null : identityByToken.get(token);
        if (identity == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            send(exchange, 401, null);
            return;
        }
        Account account = accounts.get(identity);
        if (get && p.equals(ACCOUNT_INFO)) {
            send(exchange, 200, JSON.createObjectNode().put("UserName", identity)
                    .put("AuthenticationProvider", PROVIDER_NAME).put("HasRegistered", account != null));
        } else if (post && p.equals(ACCOUNT_LOGOUT)) {
            identityByToken.remove(token);
            send(exchange, 200, null);
        } else if (post && p.equals(ACCOUNT_REGISTRATION)) {
            register(exchange, identity, account);
        } else if (account == null) {
            // A valid token of an identity that has not registered yet: the app then asks account info.
            send(exchange, 401, null);
        } else if (p.equals(USERS) && (get || put)) {
            if (put) {
                ObjectNode user = requestObject(exchange);
                if (user == null) {
                    send(exchange, 400, null);
                    return;
                }
                user.put("Id", account.user.get("Id").asText());
                user.set("Authentications", account.user.get("Authentications"));
                account.user = stamp(user);
            }
            // The timestamp filter is not applied to the user: the app wants the user object on
            // every 200 and decides by Modified itself.
            send(exchange, 200, account.user);
        } else if (post && p.equals(MEASUREMENT_SHARE)) {
            share(exchange, account, query);
        } else {
            collection(exchange, account, get, post, put, path, p, query);
        }
    }

    private void signIn(HttpExchange exchange, Map<String, String> query) throws IOException {
        String identity = query.get("identity");
        if (identity == null || identity.isEmpty()) {
            identity = defaultIdentity;
        }
        // Hex only, so the token holds no "=" or "&", which the app's fragment parsing needs.
        String token = UUID.randomUUID().toString().replace("-", "");
        identityByToken.put(token, identity);
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "localhost:" + port();
        }
        exchange.getResponseHeaders().set("Location", "http://" + host + SIGNED_IN
                + "#access_token=" + token + "&token_type=bearer&expires_in=1209600");
        send(exchange, 302, null);
    }

    private void register(HttpExchange exchange, String identity, Account account) throws IOException {
        ObjectNode user = requestObject(exchange);
        if (account != null || user == null) {
            send(exchange, 400, null);
            return;
        }
        account = new Account();
        user.put("Id", UUID.randomUUID().toString());
        user.put("Deleted", false);
        ObjectNode authentication = JSON.createObjectNode().put("ProviderName", PROVIDER_NAME).put("ProviderKey", identity);
        user.set("Authentications", JSON.createArrayNode().add(authentication));
        account.user = stamp(user);
        accounts.put(identity, account);
        send(exchange, 200, account.user);
    }

    /** activities, ingredients, measurements: GET the list, POST a new item, update an item by id. */
    private void collection(HttpExchange exchange, Account account, boolean get, boolean post, boolean put,
                            String path, String p, Map<String, String> query) throws IOException {
        for (String base : new String[]{ACTIVITIES, INGREDIENTS, MEASUREMENTS}) {
            Map<String, ObjectNode> items = account.lists.computeIfAbsent(base, k -> new LinkedHashMap<>());
            if (p.equals(base) && get) {
                Instant since = query.containsKey("timestamp") ? instant(query.get("timestamp")) : Instant.EPOCH;
                if (since == null) {
                    send(exchange, 400, null);
                    return;
                }
                // Deleted items are listed too, so that deletions reach the other devices.
                ArrayNode list = JSON.createArrayNode();
                for (ObjectNode item : items.values()) {
                    if (!instant(item.get("Modified").asText()).isBefore(since)) {
                        list.add(item);
                    }
                }
                send(exchange, 200, list);
                return;
            }
            String id = p.startsWith(base + "/") ? path.substring(base.length() + 1) : null;
            boolean update = id != null && put;
            if ((p.equals(base) && post) || update) {
                ObjectNode item = requestObject(exchange);
                if (item == null || (update && !items.containsKey(id))) {
                    send(exchange, item == null ? 400 : 404, null);
                    return;
                }
                item.put("Id", update ? id : UUID.randomUUID().toString());
                items.put(item.get("Id").asText(), stamp(item));
                send(exchange, 200, item);
                return;
            }
        }
        send(exchange, 404, null);
    }

    /** Records the share with the ids of the measurements dated within from..to. */
    private void share(HttpExchange exchange, Account account, Map<String, String> query) throws IOException {
        Instant from = instant(query.get("from")), to = instant(query.get("to"));
        String recipient = query.get("recipient");
        if (from == null || to == null || recipient == null || recipient.isEmpty()) {
            send(exchange, 400, null);
            return;
        }
        ArrayNode ids = JSON.createArrayNode();
        for (ObjectNode measurement : account.lists.getOrDefault(MEASUREMENTS, new HashMap<>()).values()) {
            Instant date = instant(measurement.path("Date").asText(null));
            if (!measurement.path("Deleted").asBoolean() && date != null && !date.isBefore(from) && !date.isAfter(to)) {
                ids.add(measurement.get("Id").asText());
            }
        }
        ObjectNode share = JSON.createObjectNode().put("From", query.get("from")).put("To", query.get("to"))
                .put("Recipient", recipient).put("Received", now());
        share.set("Measurements", ids);
        account.shares.add(share);
        send(exchange, 200, share);
    }

    private static ObjectNode stamp(ObjectNode item) {
        item.put("Modified", now());
        return item;
    }

    /** UTC now as yyyy-MM-dd'T'HH:mm:ss'Z', the only form the app parses. */
    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static Instant instant(String text) {
        try {
            return text == null ? null : Instant.parse(text);
        } catch (DateTimeParseException ex) {
            return null;
        }
    }

    private static String bearerToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The request body as an object with PascalCase keys, or null if it is not a JSON object. */
    private static ObjectNode requestObject(HttpExchange exchange) {
        try {
            JsonNode body = JSON.readTree(exchange.getRequestBody());
            return body instanceof ObjectNode ? (ObjectNode) pascalCase(body) : null;
        } catch (IOException ex) {
            return null;
        }
    }

    private static JsonNode pascalCase(JsonNode node) {
        if (node.isObject()) {
            ObjectNode copy = JSON.createObjectNode();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                String key = field.getKey();
                String name = key.isEmpty() ? key : Character.toUpperCase(key.charAt(0)) + key.substring(1);
                copy.set(name, pascalCase(field.getValue()));
            }
            return copy;
        }
        if (node.isArray()) {
            ArrayNode copy = JSON.createArrayNode();
            node.forEach(element -> copy.add(pascalCase(element)));
            return copy;
        }
        return node;
    }

    private static void send(HttpExchange exchange, int code, JsonNode body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            sendText(exchange, code, "application/json; charset=utf-8", JSON.writeValueAsString(body));
        }
    }

    private static void sendText(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
