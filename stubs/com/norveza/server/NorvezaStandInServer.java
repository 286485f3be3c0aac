/*
 * Stand-in for the app's web service (the real one is not to be had): a small local HTTP server
 * on 127.0.0.1 that does the work NorvezaWebService expects, in memory.
 *   POST   /api/auth/token/      {"accessToken": "<Google account token>"} -> {"key": "<API token>"}
 *   GET    /api/articles/        the account's saved articles
 *   POST   /api/articles/        saves an article under a new id (a URL already saved keeps its id)
 *   DELETE /api/articles/{id}/   removes one
 *   POST   /api/issues/          {"url": "<page URL>"} records an article issue report
 * The article calls need "Authorization: Token <key>"; an unknown key gets 401. Account tokens
 * come from the GoogleAuthUtil stand-in ("<TOKEN_PREFIX><e-mail>"); each e-mail has its own list.
 * Start: java -cp <classes and gson> com.norveza.server.NorvezaStandInServer [port] (default 8321).
 * It is plain JDK (com.sun.net.httpserver) and gson, no Android class.
 */
package com.norveza.server;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class NorvezaStandInServer implements HttpHandler {
    public static final int DEFAULT_PORT = 8321;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final Gson gson = new Gson();
    /* API token -> account e-mail */
    private final Map<String, String> accountsByKey = new HashMap<String, String>();
    /* account e-mail -> its saved articles by id */
    private final Map<String, Map<Integer, JsonObject>> articlesByAccount = new HashMap<String, Map<Integer, JsonObject>>();
    private final List<String> reportedIssues = new ArrayList<String>();
    private int lastId;

    private NorvezaStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/api/", this);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static NorvezaStandInServer start(int port) throws IOException {
        NorvezaStandInServer standIn = new NorvezaStandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app's ApiEndpoint setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    /** The page URLs of the issue reports received, oldest first. */
    public synchronized List<String> getReportedIssues() {
        return new ArrayList<String>(reportedIssues);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api".length());
            if (!path.endsWith("/")) path += "/";
            String method = exchange.getRequestMethod();
            String body = readBody(exchange.getRequestBody());
            System.out.println(method + " /api" + path);
            synchronized (this) {
                if (path.equals("/auth/token/") && method.equals("POST")) {
                    issueToken(exchange, body);
                } else if (path.equals("/issues/") && method.equals("POST")) {
                    reportIssue(exchange, body);
                } else if (path.startsWith("/articles/")) {
                    String account = accountsByKey.get(apiKey(exchange));
                    if (account == null) {
                        send(exchange, 401, error("Invalid token."));
                        return;
                    }
                    Map<Integer, JsonObject> articles = articlesByAccount.get(account);
                    if (articles == null) {
                        articles = new LinkedHashMap<Integer, JsonObject>();
                        articlesByAccount.put(account, articles);
                    }
                    String rest = path.substring("/articles/".length());
                    if (rest.isEmpty() && method.equals("GET")) {
                        listArticles(exchange, articles);
                    } else if (rest.isEmpty() && method.equals("POST")) {
                        addArticle(exchange, articles, body);
                    } else if (rest.matches("\\d+/") && method.equals("DELETE")) {
                        JsonObject removed = articles.remove(Integer.valueOf(rest.substring(0, rest.length() - 1)));
                        send(exchange, removed != null ? 204 : 404, removed != null ? null : error("Not found."));
                    } else {
                        send(exchange, 404, error("Not found."));
                    }
                } else {
                    send(exchange, 404, error("Not found."));
                }
            }
        } catch (RuntimeException e) {
            // a body that is not the expected JSON
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private void issueToken(HttpExchange exchange, String body) throws IOException {
        JsonObject credentials = gson.fromJson(body, JsonObject.class);
        String googleToken = credentials == null ? null : string(credentials, "accessToken");
        String email = googleToken != null && googleToken.startsWith(GoogleAuthUtil.TOKEN_PREFIX)
                ? googleToken.substring(GoogleAuthUtil.TOKEN_PREFIX.length()) : "";
        if (email.indexOf('@') <= 0) {
            send(exchange, 401, error("Invalid Google token."));
            return;
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        accountsByKey.put(key, email);
        JsonObject token = new JsonObject();
        token.addProperty("key", key);
        send(exchange, 200, token);
    }

    private void listArticles(HttpExchange exchange, Map<Integer, JsonObject> articles) throws IOException {
        JsonArray results = new JsonArray();
        for (JsonObject article : articles.values()) {
            results.add(article);
        }
        JsonObject page = new JsonObject();
        page.add("previous", null);
        page.add("next", null);
        page.add("results", results);
        send(exchange, 200, page);
    }

    private void addArticle(HttpExchange exchange, Map<Integer, JsonObject> articles, String body) throws IOException {
        JsonObject posted = gson.fromJson(body, JsonObject.class);
        String url = posted == null ? null : string(posted, "url");
        if (url == null || url.isEmpty()) {
            send(exchange, 400, error("url is required."));
            return;
        }
        for (JsonObject saved : articles.values()) {
            if (url.equals(string(saved, "url"))) {
                send(exchange, 200, saved);
                return;
            }
        }
        JsonObject article = new JsonObject();
        article.addProperty("id", ++lastId);
        article.addProperty("url", url);
        article.addProperty("title", string(posted, "title"));
        article.addProperty("article", posted.has("article") && posted.get("article").getAsBoolean());
        article.addProperty("thumbnailUrl", string(posted, "thumbnailUrl"));
        String savedAt = string(posted, "savedAt");
        if (savedAt == null) {
            savedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).format(new Date());
        }
        article.addProperty("savedAt", savedAt);
        articles.put(lastId, article);
        send(exchange, 201, article);
    }

    private void reportIssue(HttpExchange exchange, String body) throws IOException {
        JsonObject request = gson.fromJson(body, JsonObject.class);
        String url = request == null ? null : string(request, "url");
        if (url == null || url.isEmpty()) {
            send(exchange, 400, error("url is required."));
            return;
        }
        reportedIssues.add(url);
        JsonObject issue = new JsonObject();
        issue.addProperty("id", reportedIssues.size());
        issue.addProperty("url", url);
        send(exchange, 201, issue);
    }

    private static String apiKey(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Token ") ? header.substring("Token ".length()) : null;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("detail", detail);
        return error;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }

    private void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = gson.toJson(json).getBytes(UTF8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        NorvezaStandInServer standIn = start(port);
        System.out.println("Norveza web-service stand-in listening on " + standIn.url());
    }
}
