// Stands in for the franchise-finder app's backend (the host behind MainActivity.urlPrefix), which
// cannot be reached from here: a JDK HttpServer on 127.0.0.1:18080 answering every path the app
// calls, computed from the JSON files in stubs/backend/data and from the requests received. The
// outside services are stood in for on the same port: the trends host (Catalog), the geo lookup and
// Google's reverse geocoding (Geo), and the api.ai voice-search query service (Voice). The same
// handler also answers over TLS on the next port, with a self-signed key that the run trusts, for
// the franchise logos the app asks for over https.
package backend;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;
import org.json.*;

public final class Backend {
    /** The port of the app's url_prefix setting, where the app looks for its backend. */
    public static final int PORT = Integer.getInteger("backend.port", settingsPort());
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /** The TLS port of the same handler, where GraphicPath in data/catalog.json points the app's https logos. */
    public static final int TLS_PORT = PORT + 1;
    static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private static HttpServer server;
    /** The paths that answer a page that is not JSON, and the requests each path had, since the last reset. */
    private static final Set<String> garbled = new HashSet<>();
    private static final Map<String, Integer> hits = new HashMap<>();

    record Reply(int code, String type, byte[] body) {
        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(UTF8));
        }
    }

    /** Starts the one shared server of this JVM, or finds one already answering on the port. */
    public static synchronized String start() {
        if (server != null) return BASE;
        ServerSocket front;
        try {
            front = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            if (call("version.php")) return BASE;
            throw new IllegalStateException("port " + PORT + " is taken", e);
        }
        try {
            init();
            HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 50);
            tls.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
            tls.setExecutor(POOL);
            tls.createContext("/", Backend::exchange);
            tls.start();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
            server.setExecutor(POOL);
            server.createContext("/", Backend::exchange);
            server.start();
        } catch (Exception e) {
            try {
                front.close();
            } catch (IOException ignored) {
                // already failing
            }
            throw new IllegalStateException("backend did not start", e);
        }
        POOL.execute(() -> {
            while (true) try {
                Socket c = front.accept();
                POOL.execute(() -> relay(c, server.getAddress().getPort()));
            } catch (IOException e) {
                return;
            }
        });
        return BASE;
    }

    public static void main(String[] args) {
        System.out.println("backend listening on " + start());
    }

    /** Forgets what was received (leads, carts, alerts, voice sessions...) and reloads the data. */
    public static void reset() {
        call("_stub/reset");
    }

    /** Sets the newest app version version.php compares against, until the next reset. */
    public static void setNewestVersion(String version) {
        call("_stub/version?latest=" + version);
    }

    /** Makes path answer an HTML page with status 200, as a proxy or a failing host may, until the next reset. */
    public static void garble(String path) {
        call("_stub/garble?path=" + path);
    }

    /** How many requests path has had since the last reset. */
    public static int hits(String path) {
        try (InputStream in = new URL(BASE + "_stub/hits?path=" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF8)).getInt("hits");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("the backend does not answer", e);
        }
    }

    // Over HTTP, so that it reaches the server even when another class loader started it.
    private static boolean call(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /** A TLS context with a key and self-signed certificate that the JDK's keytool makes into a temporary file. */
    private static SSLContext selfSigned() throws Exception {
        File store = File.createTempFile("backend", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] pass = "backend".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "backend", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "backend").redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (keytool.waitFor() != 0) throw new IOException("keytool could not make a key");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        // The run's device trusts this key, as a device with the backend's certificate installed would.
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    private static int settingsPort() {
        try {
            String settings = Files.readString(Paths.get("src/main/res/values/settings.xml"));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"url_prefix\">[^<]*:(\\d+)/").matcher(settings);
            return m.find() ? Integer.parseInt(m.group(1)) : 18080;
        } catch (IOException e) {
            return 18080;
        }
    }

    static void init() {
        garbled.clear();
        hits.clear();
        Catalog.init();
        Leads.init();
        Pages.init();
        Geo.init();
        Voice.init();
    }

    // The JDK server refuses what the app sends ("//version.php", raw spaces, quotes or bars in
    // query values), so connections come through here: the request line is made a valid URI (one
    // leading slash, unsafe bytes percent-encoded) and passed on with "Connection: close".
    private static void relay(Socket client, int port) {
        try (client; Socket up = new Socket("127.0.0.1", port)) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            StringBuilder head = new StringBuilder(fixRequestLine(readLine(in)));
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in))
                if (!h.regionMatches(true, 0, "connection:", 0, 11)) head.append("\r\n").append(h);
            OutputStream upOut = up.getOutputStream();
            upOut.write((head + "\r\nConnection: close\r\n\r\n").getBytes(ISO));
            POOL.execute(() -> {
                try {
                    in.transferTo(upOut); // a body, until the client closes
                } catch (IOException e) {
                    // closed once answered
                }
            });
            up.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    static String fixRequestLine(String line) {
        int a = line.indexOf(' '), b = line.lastIndexOf(" HTTP/");
        if (a < 0 || b < a) return line;
        String target = line.substring(a + 1, b).replaceFirst("^/+", "/");
        StringBuilder t = new StringBuilder(line.substring(0, a + 1));
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            boolean lonePercent = c == '%' && !target.substring(i + 1, Math.min(target.length(), i + 3)).matches("\\p{XDigit}{2}");
            t.append(c <= ' ' || c > '~' || "\"<>\\^`{|}[]".indexOf(c) >= 0 || lonePercent ? String.format("%%%02X", (int) c) : c);
        }
        return t + line.substring(b);
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            String body = new String(ex.getRequestBody().readAllBytes(), UTF8);
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
                q.putAll(params(body));
            synchronized (Backend.class) {
                r = route(path, q, body);
            }
        } catch (Exception e) {
            r = new Reply(500, JSON, obj("error", String.valueOf(e)).toString());
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    private static Reply route(String path, Map<String, String> q, String body) throws Exception {
        JSONObject o;
        if (!path.startsWith("_stub/")) hits.merge(path, 1, Integer::sum);
        if (garbled.contains(path)) return new Reply(200, HTML, "<html><body><p>Service unavailable</p></body></html>");
        switch (path) {
            case "searchservices_new.php": o = Catalog.services(q); break;
            case "searchservices_num.php": o = Catalog.count(q); break;
            case "return_visit.php": o = Catalog.returnVisit(q); break;
            case "getLeadform.php": o = obj("results", obj("destinationID", Catalog.destinations())); break;
            case "webservices/sbs_trends.php": o = Catalog.trends(); break;
            case "quiz/quiz_response.php": // JSON from the app (SearchClass.reportQuiz), a form from the quiz page
                if (!body.trim().startsWith("{")) return Pages.quizAnswer(q);
                o = Catalog.quiz(new JSONObject(body).optJSONArray("quiz_answers"));
                break;
            case "scripts/helped_last_month.php": o = obj("count", String.valueOf(Catalog.helpedLastMonth())); break;
            case "days_to_wait.php": o = obj("days", Pages.data.optString("days_to_wait")); break;
            case "cart.php": o = Leads.cart(q); break;
            case "form-validator.php": o = Leads.validate(q); break;
            case "leadmanagement2.php": o = Leads.submit(q); break;
            case "addressCheck.php": o = Leads.addressCheck(q); break;
            case "personalize.php": case "device_ip_dataservices.php": o = Leads.device(q); break;
            case "newsletter.php": o = Leads.newsletter(q); break;
            case "feedback.php": o = Leads.feedback(q); break;
            case "alerts.php": o = Leads.alerts(q); break;
            case "version.php": o = Pages.version(q); break;
            case "news.php": o = results(Pages.news(arg(q, "type"))); break;
            case "geo": case "netacuity": o = Geo.geo(q); break;
            case "webservice/query": q.put("key", arg(q, "u")); o = Geo.geo(q); break; // SearchClass.getIPLocation
            case "maps/api/geocode/json": o = Geo.reverse(q); break;
            case "apiai/query": o = Voice.query(q, body); break;
            case "_stub/reset": init(); o = obj("status", "ok"); break;
            case "_stub/version": Pages.newest = arg(q, "latest"); o = obj("status", "ok"); break;
            case "_stub/garble": garbled.add(arg(q, "path")); o = obj("status", "ok"); break;
            case "_stub/hits": o = obj("hits", hits.getOrDefault(arg(q, "path"), 0)); break;
            default: return Pages.page(path, q);
        }
        return new Reply(200, JSON, o.toString());
    }

    // ---- helpers for the other classes ----

    static final java.nio.charset.Charset UTF8 = java.nio.charset.StandardCharsets.UTF_8, ISO = java.nio.charset.StandardCharsets.ISO_8859_1;

    static JSONObject read(String file) {
        try {
            return new JSONObject(Files.readString(Paths.get(System.getProperty("backend.data", "stubs/backend/data"), file)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file + " (start from the project root)", e);
        }
    }

    /** Query or form values, decoded leniently (the app sends raw values). */
    static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replaceAll("%(?!\\p{XDigit}{2})", "%25"), UTF8);
    }

    /** A parameter, trimmed; missing and the literal "null" (an unselected spinner) give "". */
    static String arg(Map<String, String> q, String key) {
        String v = q.getOrDefault(key, "").trim();
        return v.equalsIgnoreCase("null") ? "" : v;
    }

    /** The digits of a value ("$25,000" gives 25000), or -1 when it has none. */
    static long num(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.isEmpty() || d.length() > 15 ? -1 : Long.parseLong(d);
    }

    static List<String> csv(String s) {
        Set<String> out = new LinkedHashSet<>();
        for (String p : s.split(",")) if (!p.isBlank() && !p.trim().equals("null")) out.add(p.trim());
        return new ArrayList<>(out);
    }

    static boolean yes(String s) {
        return s.matches("(?i)1|y|yes|true|on");
    }

    static JSONObject obj(Object... kv) {
        return put(new JSONObject(), kv);
    }

    /** JSONObject.put without the checked exception of Android's org.json. */
    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject results(Collection<?> items) {
        return obj("results", new JSONArray(items));
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }
}
