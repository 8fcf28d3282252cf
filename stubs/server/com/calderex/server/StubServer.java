/*
 * Stand-in for the app's backend, which cannot be had: a small working server (the JDK's
 * com.sun.net.httpserver and Gson) that answers every path of app.core.data.net.api.ApiService
 * from one data file, stubs/server/data.json, and keeps what users change in memory.
 * Every request is a POST of a JSON object (a multipart upload comes as "_raw" bytes); every
 * answer a JSON object with "code" (0 = ok). GET serves the pages and files that the app builds on
 * the base URL. The routes of each part of the app are in the *Routes classes beside this one.
 * Run: java com.calderex.server.StubServer [port]   (tests start it in-process on a free port)
 */
package com.calderex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

public class StubServer {
    public static final String DATA_FILE = "stubs/server/data.json";

    /** For the JSON texts inside answers, which the app parses again. */
    static final Gson GSON = new Gson();
    private final Gson gson = new GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /** POST paths: (request body, session token) -> answer. */
    public final Map<String, BiFunction<Map<String, Object>, String, Map<String, Object>>> routes = new HashMap<>();
    /** GET path prefixes: (rest of the path) -> page or file, null if there is none. */
    public final Map<String, Function<String, byte[]>> pages = new HashMap<>();
    private HttpServer server;

    /** The data file, read once; changes (tracks, bookmarks, sectors ...) stay in memory. */
    public final Map<String, Object> data;
    /** Tokens issued by user/token, and the user each one has logged in as (null: not yet). */
    public final Map<String, Map<String, Object>> sessions = new LinkedHashMap<>();
    /** Device tokens uploaded, by session token. */
    public final Map<String, String> deviceTokens = new LinkedHashMap<>();

    public StubServer() throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8),
                new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        routes.put("user/token", (body, token) -> issueToken());
        routes.put("user/wx-login", this::wxLogin);
        routes.put("user/device-token", this::uploadDeviceToken);
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        SearchRoutes.register(this);
        DetailRoutes.register(this);
        IndustryRoutes.register(this);
        TopicRoutes.register(this);
        MessageRoutes.register(this);
        MyRoutes.register(this);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer();
        int port = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://localhost:" + port);
    }

    /** Starts on the port (0: a free one) of this machine and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String token = exchange.getRequestHeaders().getFirst("token");
        if ("GET".equals(exchange.getRequestMethod())) {
            servePage(exchange, path);
            return;
        }
        Map<String, Object> answer;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] raw = in.readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, Object> body = new HashMap<>();
            if (type.startsWith("multipart/")) {
                body.put("_raw", raw);
            } else if (raw.length > 0) {
                body = gson.fromJson(new String(raw, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() { }.getType());
            }
            BiFunction<Map<String, Object>, String, Map<String, Object>> route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "{\"code\":-404}");
                return;
            }
            synchronized (this) {
                answer = route.apply(body, token);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "{\"code\":-500}");
            return;
        }
        send(exchange, 200, gson.toJson(answer));
    }

    private void servePage(HttpExchange exchange, String path) throws IOException {
        byte[] page = null;
        String prefix = "";
        for (String p : pages.keySet()) {
            if (path.startsWith(p) && p.length() >= prefix.length()) {
                prefix = p;
            }
        }
        if (pages.containsKey(prefix)) {
            synchronized (this) {
                page = pages.get(prefix).apply(path.substring(prefix.length()));
            }
        }
        if (page == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, path.endsWith(".pdf") || path.startsWith("file/") ? "application/octet-stream" : "text/html; charset=utf-8", page);
        }
    }

    private void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A plain HTML page (title and paragraphs), as the web pages of the app are served. */
    public static byte[] html(String title, String... paragraphs) {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        for (String paragraph : paragraphs) {
            page.append("<p>").append(paragraph).append("</p>");
        }
        return page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** One page of rows by the request's "start" and "limit" (defaults 0 and 20). */
    public static <T> List<T> page(List<T> rows, Map<String, Object> body) {
        int start = (int) number(body, "start", 0);
        int limit = (int) number(body, "limit", 20);
        return new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
    }

    public static double number(Map<String, Object> body, String key, double otherwise) {
        Object value = body.get(key);
        return value instanceof Number ? ((Number) value).doubleValue()
                : value == null || String.valueOf(value).isEmpty() ? otherwise : Double.parseDouble(String.valueOf(value));
    }

    public static String text(Map<String, Object> body, String key) {
        Object value = body.get(key);
        return value == null ? "" : value instanceof Double && (Double) value % 1 == 0
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
    }

    /** The first row of a table whose field has this value (compared as text), or null. */
    public Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (text(row, field).equals(String.valueOf(value).replaceAll("\\.0$", ""))) {
                return row;
            }
        }
        return null;
    }

    public static Map<String, Object> answer(int code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        return answer;
    }

    /** code 0 and one more key, as in with("list", rows). */
    public static Map<String, Object> with(String key, Object value) {
        Map<String, Object> answer = answer(0);
        answer.put(key, value);
        return answer;
    }

    /** A row of these keys and values, in this order. */
    public static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return row;
    }

    /** A list kept on a user row (tracked codes, sectors, feedback ...), made when it is missing. */
    @SuppressWarnings("unchecked")
    public static List<Object> list(Map<String, Object> user, String field) {
        return (List<Object>) user.computeIfAbsent(field, k -> new ArrayList<>());
    }

    /** That list of the logged-in user; empty when nobody is logged in. */
    public List<Object> tracked(String token, String field) {
        Map<String, Object> user = user(token);
        return user == null ? new ArrayList<>() : list(user, field);
    }

    /** Sorts the rows newest first by a time field (ms); equal times keep their order. */
    public static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, String field) {
        rows.sort(Comparator.comparingDouble(r -> -number(r, field, 0)));
        return rows;
    }

    /** A time (ms) as text in China's time zone. */
    public static String date(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(millis));
    }

    /** The news of these companies (companyCode), in the table's order. */
    public List<Map<String, Object>> newsOf(Collection<?> companyCodes) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> news : table("news")) {
            if (companyCodes.contains(news.get("companyCode"))) {
                rows.add(news);
            }
        }
        return rows;
    }

    /** The company's newest funding, or null. */
    public Map<String, Object> latestFunding(Map<String, Object> company) {
        Map<String, Object> latest = null;
        for (Map<String, Object> funding : table("fundings")) {
            if (text(funding, "companyCode").equals(text(company, "code"))
                    && (latest == null || number(funding, "fundingDate", 0) > number(latest, "fundingDate", 0))) {
                latest = funding;
            }
        }
        return latest;
    }

    /**
     * A funding's fundingDesc, the JSON text that the screens parse again: money ("未披露" when not
     * disclosed), roundBrief, investorStr (a JSON text [{text, id, code}] whose texts, joined, read
     * "A、B") and investorList [{id, name, code}].
     */
    public String fundingDesc(Map<String, Object> funding) {
        List<Map<String, Object>> texts = new ArrayList<>();
        List<Map<String, Object>> investors = new ArrayList<>();
        Object codes = funding.get("investorCodes");
        for (Object code : codes instanceof List ? (List<?>) codes : List.of()) {
            Map<String, Object> investor = find("investors", "code", code);
            if (investor != null) {
                texts.add(row("text", (texts.isEmpty() ? "" : "、") + investor.get("name"), "id", investor.get("id"), "code", investor.get("code")));
                investors.add(row("id", investor.get("id"), "name", investor.get("name"), "code", investor.get("code")));
            }
        }
        String money = Boolean.FALSE.equals(funding.get("disclosed")) ? "未披露" : text(funding, "money");
        return GSON.toJson(row("money", money, "roundBrief", funding.get("roundName") + " " + money,
                "investorStr", GSON.toJson(texts), "investorList", investors));
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private Map<String, Object> issueToken() {
        String token = UUID.randomUUID().toString();
        sessions.put(token, null);
        return with("token", token);
    }

    /** The user a session has logged in as, or null. */
    public Map<String, Object> user(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** WeChat codes of the data file name a user by unionid; a unionid no user has is a new user (-203). */
    private Map<String, Object> wxLogin(Map<String, Object> body, String token) {
        if (!sessions.containsKey(token)) {
            return answer(-2);
        }
        Object unionid = ((Map<?, ?>) data.get("wxCodes")).get(String.valueOf(body.get("code")));
        if (unionid == null) {
            return answer(-3);
        }
        for (Map<String, Object> user : table("users")) {
            if (unionid.equals(user.get("unionid"))) {
                sessions.put(token, user);
                return with("unionid", unionid);
            }
        }
        Map<String, Object> answer = answer(-203);
        answer.put("unionid", unionid);
        return answer;
    }

    private Map<String, Object> uploadDeviceToken(Map<String, Object> body, String token) {
        if (user(token) == null) {
            return answer(-1);
        }
        deviceTokens.put(token, String.valueOf(body.get("deviceToken")));
        return answer(0);
    }
}
