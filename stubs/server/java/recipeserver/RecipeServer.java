/*
 * Stand-in for the app's recipe server, written for running and testing the app here. The real
 * server is not available, so this plain loopback HTTP server (JDK only, Java 8 source level)
 * answers the same endpoints from a small JSON file of made-up sample recipes
 * (stubs/server/data/recipes.json). Every answer is computed from that file; every image
 * request gets the same placeholder picture (placeholder.png, next to the data file).
 *
 * Run: java recipeserver.RecipeServer <port> [data file]   (default data file:
 * stubs/server/data/recipes.json, relative to the working directory). Tests call
 * RecipeServer.start(port, dataFile) and stop() it afterwards.
 */
package recipeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;

@SuppressWarnings("unchecked")
public final class RecipeServer {

    /** Signals an error answer: HTTP status plus the human-readable message. */
    private static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    private final HttpServer http;
    private final Map<String, Object> data;
    private final byte[] png;
    private final String base;

    private RecipeServer(HttpServer http, Map<String, Object> data, byte[] png) {
        this.http = http; this.data = data; this.png = png;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Binds 127.0.0.1:port (0 picks a free port), starts serving and returns the server. */
    public static RecipeServer start(int port, Path dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        Map<String, Object> data = (Map<String, Object>) new Parser(text).parseDocument();
        byte[] png = Files.readAllBytes(dataFile.resolveSibling("placeholder.png"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        RecipeServer server = new RecipeServer(http, data, png);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: RecipeServer <port> [data file]");
            System.exit(2);
        }
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/data/recipes.json");
        RecipeServer server = start(Integer.parseInt(args[0]), file);
        System.out.println("Recipe server listening on " + server.base + "/");
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", png);
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object answer;
            switch (path) {
                case "/config": answer = config(); break;
                case "/home": answer = page(homeOrder(), q); break;
                case "/categories": answer = categories(); break;
                case "/category": answer = page(inCategory(q.get("id")), q); break;
                case "/detail": answer = detail(q.get("id")); break;
                case "/search": answer = page(search(q.get("q")), q); break;
                case "/filter": answer = page(filter(q), q); break;
                default: throw new HttpError(404, "Not found");
            }
            sendJson(ex, 200, answer);
        } catch (HttpError e) {
            sendJson(ex, e.status, obj("message", e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(ex, 500, obj("message", "Internal error: " + e));
        }
    }

    private static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        writeJson(value, sb);
        send(ex, status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Decodes the raw query (malformed %-escapes never get here: the JDK answers those with 400). */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }

    // ---- endpoints ----

    private List<Map<String, Object>> recipes() { return (List<Map<String, Object>>) data.get("recipes"); }

    private Map<String, Object> config() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("source", base + "/images/");
        out.putAll((Map<String, Object>) data.get("config"));
        return out;
    }

    private List<Map<String, Object>> homeOrder() {
        List<Map<String, Object>> list = new ArrayList<>(recipes());
        Collections.sort(list, (a, b) -> {
            int byDate = str(b, "date").compareTo(str(a, "date"));
            return byDate != 0 ? byDate : Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id")));
        });
        return list;
    }

    private List<Map<String, Object>> categories() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> cat : (List<Map<String, Object>>) data.get("categories")) {
            Set<Object> used = new HashSet<>();
            for (Map<String, Object> r : recipes())
                if (str(r, "category").equals(str(cat, "id"))) used.addAll((List<Object>) r.get("tags"));
            List<Map<String, Object>> group = new ArrayList<>();
            for (Map<String, Object> tag : (List<Map<String, Object>>) data.get("tags"))
                if (used.contains(tag.get("id"))) group.add(obj("id", tag.get("id"), "name", tag.get("name")));
            out.add(obj("id", cat.get("id"), "name", cat.get("name"), "image", "images/cat-" + str(cat, "id") + ".png",
                    "title", cat.get("name"), "list", group));
        }
        return out;
    }

    private List<Map<String, Object>> inCategory(String id) throws HttpError {
        for (Map<String, Object> cat : (List<Map<String, Object>>) data.get("categories")) {
            if (!str(cat, "id").equals(id)) continue;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : recipes()) if (str(r, "category").equals(id)) list.add(r);
            return list;
        }
        throw new HttpError(404, "Category not found");
    }

    private Map<String, Object> detail(String id) throws HttpError {
        for (Map<String, Object> r : recipes()) {
            if (!str(r, "id").equals(id)) continue;
            Map<String, Object> out = summary(r);
            List<Object> ingredients = (List<Object>) r.get("ingredients");
            StringBuilder method = new StringBuilder("<ol>");
            for (Object step : (List<Object>) r.get("steps")) method.append("<li>").append(html(step)).append("</li>");
            StringBuilder nutrition = new StringBuilder("<ul><li>Calories: " + num(r, "calories") + " kcal</li>");
            for (Map.Entry<String, Object> e : ((Map<String, Object>) r.get("nutrition")).entrySet()) {
                String key = e.getKey().substring(0, 1).toUpperCase(Locale.ROOT) + e.getKey().substring(1);
                nutrition.append("<li>").append(html(key)).append(": ").append(html(e.getValue())).append("</li>");
            }
            StringBuilder joined = new StringBuilder();
            for (Object i : ingredients) joined.append(joined.length() == 0 ? "" : ", ").append(i);
            out.put("ingredient", joined.toString());
            out.put("list_ingredient", ingredients);
            out.put("method", method.append("</ol>").toString());
            out.put("time_detail", "Prep " + num(r, "prep") + " mins, Cook " + num(r, "cook") + " mins");
            out.put("nutrition", nutrition.append("</ul>").toString());
            return out;
        }
        throw new HttpError(404, "Recipe not found");
    }

    private List<Map<String, Object>> search(String q) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] words = q == null ? new String[0] : q.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) return list;
        outer:
        for (Map<String, Object> r : recipes()) {
            String name = str(r, "name").toLowerCase(Locale.ROOT);
            for (String w : words) if (!name.contains(w)) continue outer;
            list.add(r);
        }
        return list;
    }

    private List<Map<String, Object>> filter(Map<String, String> q) throws HttpError {
        double min = number(q.get("min"), "min"), max = number(q.get("max"), "max");
        Set<String> ids = new HashSet<>();
        for (String s : q.getOrDefault("ids", "").replace("[", "").replace("]", "").split(","))
            if (!s.trim().isEmpty()) ids.add(s.trim());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : recipes()) {
            double cal = ((Number) r.get("calories")).doubleValue();
            if (min > cal || cal > max) continue;
            for (Object tag : (List<Object>) r.get("tags")) if (ids.contains(tag)) { list.add(r); break; }
        }
        return list;
    }

    /** {"list": the requested page as summaries, "toTal": size of the whole list}. */
    private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> q) throws HttpError {
        int limit = count(q.get("limit"), 20, "limit"), offset = count(q.get("offset"), 0, "offset");
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < all.size() && i - offset < limit; i++) page.add(summary(all.get(i)));
        return obj("list", page, "toTal", all.size());
    }

    private static Map<String, Object> summary(Map<String, Object> r) {
        StringBuilder info = new StringBuilder("<ul>");
        info.append(infoItem("total-time", num(r, "prep") + num(r, "cook") + " mins"));
        info.append(infoItem("skill-level", html(r.get("skill"))));
        if (Boolean.TRUE.equals(r.get("vegetarian"))) info.append(infoItem("vegetarian", "Vegetarian"));
        if (Boolean.TRUE.equals(r.get("healthy"))) info.append(infoItem("healthy", "Healthy"));
        return obj("id", r.get("id"), "name", r.get("name"), "image", "images/r" + str(r, "id") + ".png",
                "des", r.get("des"), "info", info.append("</ul>").toString());
    }

    private static String infoItem(String kind, String text) {
        return "<li class=\"teaser-item__info-item teaser-item__info-item--" + kind + "\">" + text + "</li>";
    }

    // ---- small helpers ----

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String str(Map<String, Object> m, String key) { return String.valueOf(m.get(key)); }
    private static long num(Map<String, Object> m, String key) { return ((Number) m.get(key)).longValue(); }

    private static int count(String s, int fallback, String name) throws HttpError {
        if (s == null) return fallback;
        try {
            int n = Integer.parseInt(s.trim());
            if (n >= 0) return n;
        } catch (NumberFormatException ignored) { }
        throw new HttpError(400, "Invalid " + name + ": " + s);
    }

    private static double number(String s, String name) throws HttpError {
        if (s == null) throw new HttpError(400, "Missing " + name);
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Invalid " + name + ": " + s);
        }
    }

    private static String html(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void writeJson(Object v, StringBuilder sb) {
        if (v instanceof Map || v instanceof List) {
            boolean isMap = v instanceof Map;
            sb.append(isMap ? '{' : '[');
            String sep = "";
            for (Object item : isMap ? ((Map<String, Object>) v).entrySet() : (List<Object>) v) {
                sb.append(sep);
                sep = ", ";
                if (!isMap) { writeJson(item, sb); continue; }
                writeJson(((Map.Entry<String, Object>) item).getKey(), sb);
                writeJson(((Map.Entry<String, Object>) item).getValue(), sb.append(": "));
            }
            sb.append(isMap ? '}' : ']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            sb.append(((Double) v).longValue());
        } else {
            sb.append(v); // other numbers, booleans, null
        }
    }

    /** Minimal recursive-descent JSON reader: objects, arrays, strings, numbers, true/false/null. */
    private static final class Parser {
        private final String s;
        private int i;

        Parser(String s) { this.s = s; }

        Object parseDocument() {
            Object v = value();
            if (skip() != s.length()) throw error("trailing text");
            return v;
        }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        private Object value() {
            skip();
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (skip() < s.length() && s.charAt(i) == '}') { i++; return m; }
                do {
                    skip();
                    String key = string();
                    expect(':');
                    m.put(key, value());
                } while (next(',', '}'));
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (skip() < s.length() && s.charAt(i) == ']') { i++; return l; }
                do l.add(value()); while (next(',', ']'));
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : word.equals("true"); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw error("unexpected character '" + c + "'");
            return Double.valueOf(s.substring(start, i));
        }

        /** Consumes either separator (returns true) or terminator (returns false). */
        private boolean next(char separator, char terminator) {
            skip();
            char c = i < s.length() ? s.charAt(i++) : 0;
            if (c == separator) return true;
            if (c == terminator) return false;
            throw error("expected '" + separator + "' or '" + terminator + "'");
        }

        private void expect(char c) {
            if (skip() >= s.length() || s.charAt(i++) != c) throw error("expected '" + c + "'");
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                int k = "nrtbf".indexOf(e);
                if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : e); // otherwise \" \\ or \/
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("Bad JSON at offset " + i + ": " + what);
        }
    }
}
