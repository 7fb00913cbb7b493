/*
 * Stand-in for the app's Parse server, its cloud code and its privacy policy page, which can't be
 * had here. It is a small HTTP server (the JDK's com.sun.net.httpserver) that runs inside the app's
 * process, listens where the app's settings point (res/values/settings.xml: parse_server_url,
 * parse_application_id, parse_client_key, privacy_policy_base_url) and keeps its state in memory.
 * It answers the real Parse Android SDK 1.13.1: cloud functions (CloudCode), objects, queries and
 * batches (ObjectStore), files, login and analytics events; and serves a plain HTML privacy policy
 * page per language at <privacy_policy_base_url><language>/privacypolicy.
 *
 * Start it with ParseServerStandIn.start(context) before Parse.initialize; later calls do nothing.
 * When the settings' port is taken (another test run on this machine, or another Robolectric class
 * loader in this JVM), it listens on a free port and routes this JVM's connections for the
 * settings' address there.
 */
package syritra.standin;

import android.content.Context;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import syritra.telvitor.com.syritra.R;

public final class ParseServerStandIn {
    private static final DateTimeFormatter ISO_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom random = new SecureRandom();

    private static HttpServer server;
    private static String parseUrl;
    private static String parsePath;
    private static String policyPath;
    private static String applicationId;
    private static String clientKey;

    // All state below is guarded by the class's lock.
    private static final ObjectStore objects = new ObjectStore();
    private static final CloudCode cloudCode = new CloudCode(objects);
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, String> userIds = new HashMap<>();
    private static final Set<String> sessionTokens = new HashSet<>();

    static {
        // The backend's account that the app logs in with to renew its session.
        passwords.put("RefreshUser", "x");
    }

    private ParseServerStandIn() {
    }

    /** Starts the stand-in where the context's settings point; does nothing once it runs. */
    public static synchronized void start(Context context) {
        if (server != null) return;
        parseUrl = context.getString(R.string.parse_server_url);
        applicationId = context.getString(R.string.parse_application_id);
        clientKey = context.getString(R.string.parse_client_key);
        URI parse = URI.create(parseUrl);
        URI policy = URI.create(context.getString(R.string.privacy_policy_base_url));
        parsePath = parse.getPath();
        policyPath = policy.getPath();
        try {
            InetAddress host = InetAddress.getByName(parse.getHost());
            HttpServer created;
            try {
                created = HttpServer.create(new InetSocketAddress(host, parse.getPort()), 0);
            } catch (BindException e) {
                created = HttpServer.create(new InetSocketAddress(host, 0), 0);
            }
            created.createContext(parsePath, ParseServerStandIn::serveParse);
            created.createContext(policyPath, ParseServerStandIn::servePolicy);
            created.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "ParseServerStandIn");
                thread.setDaemon(true);
                return thread;
            }));
            created.start();
            routeHere(created.getAddress(), parse, policy);
            server = created;
        } catch (IOException e) {
            throw new UncheckedIOException("The Parse server stand-in could not listen at " + parseUrl, e);
        }
    }

    /** The text that getPermanentAlert answers; "" means none. */
    public static synchronized void setPermanentAlert(String text) {
        cloudCode.alertText = text;
    }

    /** What getCodeConfig answers: the code type ("short" or "long") and length. */
    public static synchronized void setCodeConfig(String type, int length) {
        cloudCode.codeType = type;
        cloudCode.codeLength = length;
    }

    /** Sets one rate of the table that getCurrencyRates answers, in units of the currency per euro. */
    public static synchronized void setCurrencyRate(String currencyCode, double unitsPerEuro) {
        cloudCode.rates.put(currencyCode, unitsPerEuro);
    }

    /** Ends every session, as the server does when they expire: calls with a token then fail with 209. */
    public static synchronized void revokeSessions() {
        sessionTokens.clear();
    }

    static String isoDate(Instant instant) {
        return ISO_DATE.format(instant);
    }

    static String newId() {
        String characters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) id.append(characters.charAt(random.nextInt(characters.length())));
        return id.toString();
    }

    /** When not listening at the settings' address, sends this JVM's HTTP connections for it here. */
    private static void routeHere(InetSocketAddress bound, URI... settings) {
        Set<String> addresses = new HashSet<>();
        for (URI uri : settings) {
            if (uri.getPort() != bound.getPort()) addresses.add(uri.getHost() + ":" + uri.getPort());
        }
        if (addresses.isEmpty()) return;
        ProxySelector previous = ProxySelector.getDefault();
        List<Proxy> here = Collections.singletonList(new Proxy(Proxy.Type.HTTP, bound));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (addresses.contains(uri.getHost() + ":" + uri.getPort())) return here;
                return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                if (previous != null) previous.connectFailed(uri, address, e);
            }
        });
    }

    private static void serveParse(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(parsePath.length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Every success gets 200, creates of objects and files included, where Parse Server
        // answers those with 201 Created.
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] answer;
        synchronized (ParseServerStandIn.class) {
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("files/")) {
                // The SDK downloads a file from its url with no Parse headers.
                answer = files.get(path.substring(path.lastIndexOf('/') + 1));
                // Files are always served as application/octet-stream, while Parse Server sends a
                // content type taken from the file's name.
                type = "application/octet-stream";
                if (answer == null) {
                    status = 404;
                    answer = new byte[0];
                }
            } else {
                Object reply;
                try {
                    reply = answer(exchange.getRequestMethod(), path, body, exchange.getRequestHeaders());
                } catch (ParseError e) {
                    status = e.status();
                    reply = errorJson(e);
                } catch (JSONException | RuntimeException e) {
                    status = 400;
                    reply = errorJson(new ParseError(ParseError.INVALID_JSON, e.toString()));
                }
                answer = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        send(exchange, status, type, answer);
    }

    private static Object answer(String method, String path, byte[] body, Headers headers) throws ParseError, JSONException {
        if (!applicationId.equals(headers.getFirst("X-Parse-Application-Id"))
                || !clientKey.equals(headers.getFirst("X-Parse-Client-Key"))) {
            // Parse Server answers a wrong application id or key with 403 and a body of only
            // {"error":"unauthorized"}; this body also carries code 119.
            throw new ParseError(ParseError.OPERATION_FORBIDDEN, "unauthorized: application id or client key differs from the settings");
        }
        if (method.equals("POST") && path.startsWith("files/")) {
            // The body is the file's raw bytes, whatever content type the connection claims.
            String name = Long.toHexString(random.nextLong()) + "_" + path.substring(6).replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(name, body);
            return new JSONObject().put("name", name).put("url", parseUrl + "files/" + applicationId + "/" + name);
        }
        JSONObject request = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
        return route(method, path, request, headers.getFirst("X-Parse-Session-Token"));
    }

    private static Object route(String method, String path, JSONObject request, String sessionToken) throws ParseError, JSONException {
        if (method.equals("POST") && request.has("_method")) method = (String) request.remove("_method");
        if (path.equals("batch")) return batch(request.getJSONArray("requests"), sessionToken);
        if (path.equals("login")) return login(request.optString("username"), request.optString("password"));
        if (sessionToken != null && !sessionTokens.contains(sessionToken)) {
            throw new ParseError(ParseError.INVALID_SESSION_TOKEN, "Invalid session token");
        }
        if (path.startsWith("functions/")) {
            return new JSONObject().put("result", cloudCode.call(path.substring("functions/".length()), request));
        }
        if (path.startsWith("classes/")) return objects.handle(method, path.substring("classes/".length()), request);
        if (path.startsWith("events/")) return new JSONObject();
        // Other routes that Parse Server serves, such as users, sessions, config and schemas, end
        // here with code 102.
        throw new ParseError(ParseError.INVALID_QUERY, "The stand-in has no route " + method + " " + path);
    }

    /** Always a 200 array in request order: each item its own success or error. */
    private static JSONArray batch(JSONArray requests, String sessionToken) throws JSONException {
        JSONArray answers = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            String path = request.getString("path");
            path = path.startsWith(parsePath) ? path.substring(parsePath.length()) : path.replaceFirst("^/", "");
            JSONObject body = request.optJSONObject("body");
            try {
                Object success = route(request.getString("method"), path, body == null ? new JSONObject() : body, sessionToken);
                answers.put(new JSONObject().put("success", success));
            } catch (ParseError e) {
                answers.put(new JSONObject().put("error", errorJson(e)));
            } catch (JSONException | RuntimeException e) {
                answers.put(new JSONObject().put("error", errorJson(new ParseError(ParseError.INVALID_JSON, e.toString()))));
            }
        }
        return answers;
    }

    private static JSONObject login(String username, String password) throws ParseError, JSONException {
        if (!password.equals(passwords.get(username))) {
            throw new ParseError(ParseError.OBJECT_NOT_FOUND, "Invalid username/password.");
        }
        if (!userIds.containsKey(username)) userIds.put(username, newId());
        String token = "r:" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessionTokens.add(token);
        // Unlike Parse Server, the login answer holds no createdAt, updatedAt or other fields of
        // the user.
        return new JSONObject().put("objectId", userIds.get(username)).put("username", username).put("sessionToken", token);
    }

    private static JSONObject errorJson(ParseError error) {
        try {
            return error.toJson();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET <language>/privacypolicy: a plain HTML page in that language's name. */
    private static void servePolicy(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(policyPath.length()).split("/");
        if (!exchange.getRequestMethod().equals("GET") || parts.length != 2
                || !parts[1].equals("privacypolicy") || !parts[0].matches("[a-z]{2,3}(-[a-z0-9]+)?")) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Locale locale = Locale.forLanguageTag(parts[0]);
        String page = "<html lang=\"" + parts[0] + "\"><head><meta charset=\"utf-8\"><title>Privacy policy</title></head><body>\n"
                + "<h1>Privacy policy (" + locale.getDisplayLanguage(locale) + ")</h1>\n"
                + "<p>This page comes from the stand-in for the app's server, which runs inside the app on this device.</p>\n"
                + "<p>The groups, entries and files that the app shares are kept in the stand-in's memory only, "
                + "are sent to no other machine and are gone when the app stops.</p>\n"
                + "</body></html>\n";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
