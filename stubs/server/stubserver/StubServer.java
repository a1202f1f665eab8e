/*
 * A small stand-in for the app's two servers (the data server and the news server), for tests
 * and local runs. One HTTP server (plain JDK, com.sun.net.httpserver, behind a small socket front
 * door that percent-encodes raw UTF-8 in request lines) answers both sets of paths, so both app
 * addresses may point at it. Every answer is computed from the files of a data folder
 * (see data/*.txt: each file describes its format in its first lines); the contract is
 * shared/PROTOCOL.md, with the app's web/*WebService callers deciding where it is vague.
 *
 * Run:   java -cp OUT stubserver.StubServer <port> <dataDir>   (port 0 picks a free port; prints "listening on PORT")
 * Tests: StubServer s = StubServer.start(0, dataDir); ... s.port() ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each public connection is taken by accept, rewritten by relay and piped to the internal
 * HttpServer, whose single handler serves a file from a data subfolder if one matches and
 * otherwise asks answer for the endpoint's data. answer checks the enc MD5 for each endpoint and
 * reads the Data loaded once at construction, with today fixed at that moment. A returned value is
 * wrapped as status 1; a Fail or any other runtime exception becomes status 0 with a message, and
 * a null answer becomes a 404. The analysis endpoints take a monitor subtree's readings for one
 * day, month or year, bucket them by Data.slot and, for charts, by the cycle's key, before json
 * writes the ordered maps.
 */
public final class StubServer {
    private static final Pattern ANALYSIS = Pattern.compile(
            "/mobile/(anal|energy|water/analyze|gases/analyze)/(chart|data)/get(Day|Month|Year)\\.json");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("uuuu-MM").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final DateTimeFormatter LONG_STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool;
    private final Data data;

    /** A request that gets {"status":0,"msg":...}. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    private StubServer(int port, File dataDir) throws IOException {
        data = new Data(dataDir, LocalDate.now());
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        pool.execute(this::accept);
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one) with the data of dataDir. */
    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public int port() {
        return front.getLocalPort();
    }

    /** "http://127.0.0.1:PORT", the value for both app addresses. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java -cp OUT stubserver.StubServer <port> <dataDir>");
            System.exit(2);
        }
        StubServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("listening on " + s.port());
        System.out.flush();
    }

    // ---------------------------------------------------------------- front door

    /*
     * com.sun.net.httpserver answers 400 to raw UTF-8 in a request line, which is what a JDK
     * HttpURLConnection sends for an unencoded URL. So the public
     * port is a plain socket: each connection's request line gets such bytes (and a stray '%')
     * percent-encoded and "Connection: close", and is relayed to the HttpServer on its own port.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int nl = 0, b = 0; nl < 2 && (b = in.read()) >= 0; ) {
                head.write(b);
                nl = b == '\n' ? nl + 1 : b == '\r' ? nl : 0;
            }
            if (head.size() == 0) return;
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r?\n");
            String line = lines[0];
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < line.length(); i++) {
                char ch = line.charAt(i);
                boolean escape = ch == '%' && !line.substring(i).matches("%[0-9A-Fa-f]{2}.*");
                if (ch >= 0x7f || escape || "\"<>\\^`{|}".indexOf(ch) >= 0) out.append(String.format("%%%02X", (int) ch));
                else out.append(ch);
            }
            out.append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty() && !lines[i].toLowerCase(Locale.ROOT).startsWith("connection:")) out.append(lines[i]).append("\r\n");
            }
            out.append("Connection: close\r\n\r\n");
            OutputStream toInner = inner.getOutputStream();
            toInner.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            toInner.flush();
            pool.execute(() -> pipe(in, toInner));
            pipe(inner.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[8192];
            for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // a side closed
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            File file = staticFile(path);
            if (file != null) {
                send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                return;
            }
            Object answer;
            try {
                Object result = answer(path, q, ex.getRequestHeaders().getFirst("Host"));
                answer = result == null ? null : map("status", 1, "data", result);
            } catch (Fail f) {
                answer = map("status", 0, "msg", f.getMessage());
            } catch (RuntimeException e) {
                answer = map("status", 0, "msg", "error: " + e);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                StringBuilder sb = new StringBuilder();
                json(sb, answer);
                send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A file in a subfolder of the data folder (news pages, the download), or null. */
    private File staticFile(String path) throws IOException {
        if (path.indexOf('/', 1) < 0 || path.startsWith("/mobile/") || path.startsWith("/open/")) return null;
        File f = new File(data.dir, decode(path.substring(1))).getCanonicalFile();
        File dir = data.dir.getCanonicalFile();
        return f.isFile() && !f.getParentFile().equals(dir) && f.getPath().startsWith(dir.getPath() + File.separator) ? f : null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** The query's parameters, each decoded whether it came percent-encoded or raw. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) q.put(decode(part), "");
            else q.put(decode(part.substring(0, eq)), decode(part.substring(eq + 1)));
        }
        return q;
    }

    /**
     * Percent-decodes s as UTF-8 ('+' stays '+': the app encodes a space as %20). The front door
     * has percent-encoded any raw bytes, so s is ASCII.
     */
    static String decode(String s) {
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    // ---------------------------------------------------------------- endpoints

    /** The data of the answer, or null for a path that is not an endpoint. */
    private Object answer(String path, Map<String, String> q, String host) {
        switch (path) {
            case "/mobile/login.json": {
                checkEnc(q, "username", "pwd");
                String[] user = data.users.get(q.getOrDefault("username", ""));
                if (user == null || !user[0].equals(q.get("pwd"))) throw new Fail("用户名或密码错误");
                return map("user", map("name", q.get("username"), "realName", user[1], "userType", user[2]));
            }
            case "/mobile/setting/getVersion.json": {
                checkEnc(q, "type");
                if (!"aos_ps".equals(q.get("type"))) throw new Fail("unknown type");
                Map<String, String> v = data.version;
                String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
                return map("version", v.get("version"), "download", base + "/" + v.getOrDefault("file", ""),
                        "log_version", v.getOrDefault("log_version", ""),
                        "his_log_version", v.getOrDefault("his_log_version", ""),
                        "impose_update", v.getOrDefault("impose_update", "0"));
            }
            case "/mobile/getMonitoRenergy.json":
                checkEnc(q);
                return map("power", overview(1), "water", overview(2), "steam", overview(3));
            case "/mobile/getMonitorTree.json":
                checkEnc(q, "type");
                return tree(q.getOrDefault("type", ""));
            case "/open/news/getMore.json":
                checkEnc(q, "lastId");
                return news(q.getOrDefault("lastId", ""), q.getOrDefault("pageSize", ""));
            default:
                Matcher m = ANALYSIS.matcher(path);
                if (!m.matches()) return null;
                boolean chart = m.group(2).equals("chart");
                String cycle = m.group(3);
                switch (m.group(1)) {
                    case "anal":
                        checkEnc(q, "id", "type", "date");
                        if (!Arrays.asList("monitor", "company").contains(q.get("type"))) throw new Fail("unknown type");
                        return electricity(q.get("id"), q.get("date"), cycle, chart);
                    case "energy":
                        checkEnc(q, "monitorId", "date");
                        return energy(q.get("monitorId"), q.get("date"), cycle, chart);
                    default:
                        checkEnc(q, "id", "type", "date");
                        boolean water = m.group(1).startsWith("water");
                        return flow(water ? 2 : 3, q.get("id"), q.get("type"), q.get("date"), cycle, chart);
                }
        }
    }

    /** enc must be the lowercase hex MD5 of the named parameters' values joined, UTF-8. */
    private static void checkEnc(Map<String, String> q, String... names) {
        StringBuilder joined = new StringBuilder();
        for (String n : names) joined.append(q.getOrDefault(n, ""));
        if (!md5(joined.toString()).equalsIgnoreCase(q.getOrDefault("enc", ""))) throw new Fail("enc 校验失败");
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> overview(int tree) {
        Set<Integer> ids = new HashSet<>();
        for (Data.Monitor m : data.monitors.values()) if (m.tree == tree) ids.add(m.id);
        LocalDate today = data.today;
        List<Data.Reading> year = data.readings(tree, ids, today.withDayOfYear(1).atStartOfDay(),
                today.withDayOfYear(1).plusYears(1).atStartOfDay());
        Set<Integer> online = new HashSet<>();
        double day = 0, month = 0, total = 0;
        for (Data.Reading r : year) {
            total += r.v[0];
            if (r.time.getMonthValue() == today.getMonthValue()) month += r.v[0];
            if (r.time.toLocalDate().equals(today)) {
                day += r.v[0];
                online.add(r.id);
            }
        }
        return map("online", online.size(), "offline", ids.size() - online.size(),
                "day-quantity", r2(day), "month-quantity", r2(month), "year-quantity", r2(total));
    }

    private List<Object> tree(String type) {
        if (!type.matches("[123]")) throw new Fail("unknown type");
        int tree = Integer.parseInt(type);
        List<Object> out = new ArrayList<>();
        for (Data.Monitor m : data.monitors.values()) {
            if (m.tree != tree) continue;
            if (tree != 1) {
                out.add(map("id", m.id, "parentId", m.parentId, "text", m.name, "wiringWay", m.wiringWay));
            } else if (!data.monitors.containsKey(m.parentId) || data.monitors.get(m.parentId).tree != 1) {
                out.add(node(m));
            }
        }
        return out;
    }

    private static Map<String, Object> node(Data.Monitor m) {
        List<Object> children = new ArrayList<>();
        for (Data.Monitor c : m.children) children.add(node(c));
        return map("id", m.id, "parentId", m.parentId, "text", m.name,
                "attribute", map("wiringWay", m.wiringWay), "children", children);
    }

    private List<Object> news(String lastId, String pageSize) {
        int start = 0;
        if (!lastId.isEmpty()) {
            while (start < data.news.size() && !data.news.get(start).originalId.equals(lastId)) start++;
            if (start == data.news.size()) throw new Fail("unknown lastId");
            start++;
        }
        int size;
        try {
            size = pageSize.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(pageSize);
        } catch (NumberFormatException e) {
            throw new Fail("bad pageSize");
        }
        List<Object> out = new ArrayList<>();
        for (int i = start; i < data.news.size() && out.size() < size; i++) {
            Data.News n = data.news.get(i);
            out.add(map("id", n.id, "originalId", n.originalId, "title", n.title, "textContent", n.text,
                    "createTime", n.createTime, "url", n.url, "cover", n.cover));
        }
        return out;
    }

    // ---------------------------------------------------------------- analyses

    /** Subtree readings of a monitor of the tree in the period named by cycle (Day|Month|Year) and date. */
    private List<Data.Reading> readings(int tree, String id, String cycle, String date) {
        Data.Monitor m = id != null && id.matches("\\d{1,9}") ? data.monitors.get(Integer.parseInt(id)) : null;
        if (m == null || m.tree != tree) throw new Fail("unknown monitor");
        LocalDate from;
        LocalDate to;
        try {
            if (cycle.equals("Day")) {
                from = LocalDate.parse(date, DAY);
                to = from.plusDays(1);
            } else if (cycle.equals("Month")) {
                from = YearMonth.parse(date, MONTH).atDay(1);
                to = from.plusMonths(1);
            } else if (date.matches("\\d{4}")) {
                from = LocalDate.of(Integer.parseInt(date), 1, 1);
                to = from.plusYears(1);
            } else {
                throw new Fail("bad date");
            }
        } catch (RuntimeException e) {
            throw new Fail("bad date");
        }
        return data.readings(tree, Data.subtree(m, new HashSet<>()), from.atStartOfDay(), to.atStartOfDay());
    }

    /**
     * Chart key of a time: Long yyyyMMddHHmm00 per slot (Day), Integer yyyyMMdd (Month), Integer
     * yyyyMM (Year).
     */
    private static Function<LocalDateTime, Object> chartKey(String cycle) {
        if (cycle.equals("Day")) return t -> Long.parseLong(t.format(STAMP) + "00");
        if (cycle.equals("Month")) return t -> t.getYear() * 10000 + t.getMonthValue() * 100 + t.getDayOfMonth();
        return t -> t.getYear() * 100 + t.getMonthValue();
    }

    /** 峰平谷尖 kWh and cost: a list per day or month (chart) or the period's totals with ratios (data). */
    private Object electricity(String id, String date, String cycle, boolean chart) {
        List<Data.Reading> rs = readings(1, id, cycle, date);
        Function<LocalDateTime, Object> key = chart ? chartKey(cycle) : t -> "all";
        LinkedHashMap<Object, double[]> kwh = new LinkedHashMap<>();
        for (Data.Reading r : rs) {
            kwh.computeIfAbsent(key.apply(Data.slot(r.time)), k -> new double[4])[data.periodOfHour[r.time.getHour()]] += r.v[0];
        }
        if (chart) {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Object, double[]> e : kwh.entrySet()) {
                Map<String, Object> point = map("getDate", e.getKey());
                putTariff(point, e.getValue());
                out.add(point);
            }
            return out;
        }
        double[] sums = kwh.getOrDefault("all", new double[4]);
        Map<String, Object> out = new LinkedHashMap<>();
        double totalTpe = putTariff(out, sums);
        double totalPrice = 0;
        for (int i = 0; i < 4; i++) totalPrice += sums[i] * data.tariff[i];
        out.put("totalTpe", r2(totalTpe));
        out.put("totalPrice", r2(totalPrice));
        for (int i = 0; i < 4; i++) {
            char p = Data.PERIODS.charAt(i);
            out.put(p + "TpeRatio", percent(sums[i], totalTpe));
            out.put(p + "PriceRatio", percent(sums[i] * data.tariff[i], totalPrice));
        }
        return out;
    }

    /** Puts xTpe and xPrice for the four periods; returns the kWh total. */
    private double putTariff(Map<String, Object> into, double[] kwh) {
        double total = 0;
        for (int i = 0; i < 4; i++) {
            into.put(Data.PERIODS.charAt(i) + "Tpe", r2(kwh[i]));
            into.put(Data.PERIODS.charAt(i) + "Price", r2(kwh[i] * data.tariff[i]));
            total += kwh[i];
        }
        return total;
    }

    private static String percent(double part, double total) {
        return String.format(Locale.ROOT, "%.2f%%", total == 0 ? 0 : 100 * part / total);
    }

    /** Electric quantities per 10-minute slot (summed over monitors; pf and u averaged). */
    private Object energy(String id, String date, String cycle, boolean chart) {
        boolean[] averaged = new boolean[Data.POWER.length];
        for (int i = 0; i < averaged.length; i++) averaged[i] = Data.POWER[i].startsWith("pf") || Data.POWER[i].startsWith("u");
        Collection<Data.Reading> slots = Data.group(readings(1, id, cycle, date), Data::slot, averaged).values();
        if (chart) {
            boolean[] all = new boolean[Data.POWER.length];
            Arrays.fill(all, true);
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Object, Data.Reading> e : Data.group(new ArrayList<>(slots), chartKey(cycle), all).entrySet()) {
                Map<String, Object> point = map("getTime", e.getKey());
                for (int i = 1; i < Data.POWER.length; i++) point.put(Data.POWER[i], r2(e.getValue().v[i]));
                out.add(point);
            }
            return out;
        }
        Map<String, Object> avg = new LinkedHashMap<>(), max = new LinkedHashMap<>(), min = new LinkedHashMap<>();
        for (int i = 1; i < Data.POWER.length; i++) {
            String f = Data.POWER[i];
            Data.Reading hi = null, lo = null;
            double sum = 0;
            for (Data.Reading r : slots) {
                sum += r.v[i];
                if (hi == null || r.v[i] > hi.v[i]) hi = r;
                if (lo == null || r.v[i] < lo.v[i]) lo = r;
            }
            avg.put(f + "Avg", r2(slots.isEmpty() ? 0 : sum / slots.size()));
            max.put(f + "Max", r2(hi == null ? 0 : hi.v[i]));
            max.put(f + "MaxTime", hi == null ? "" : hi.time.format(STAMP));
            min.put(f + "Min", r2(lo == null ? 0 : lo.v[i]));
            min.put(f + "MinTime", lo == null ? "" : lo.time.format(STAMP));
        }
        return map("avg", avg, "max", max, "min", min);
    }

    /** Water (tree 2, types 50/52/53) or gas (tree 3, types 60/62/63): flow summed, temp and pressure averaged. */
    private Object flow(int tree, String id, String type, String date, String cycle, boolean chart) {
        int base = tree == 2 ? 50 : 60;
        int field = Arrays.asList(base, base + 2, base + 3).indexOf(type != null && type.matches("\\d{2}") ? Integer.parseInt(type) : -1);
        if (field < 0 || !chart && field != 0) throw new Fail("unknown type");
        boolean[] averaged = {false, true, true};
        Collection<Data.Reading> slots = Data.group(readings(tree, id, cycle, date), Data::slot, averaged).values();
        if (chart) {
            List<Object> values = new ArrayList<>();
            for (Map.Entry<Object, Data.Reading> e : Data.group(new ArrayList<>(slots), chartKey(cycle), averaged).entrySet()) {
                values.add(map("getTime", e.getKey(), Data.FLOW[field], r2(e.getValue().v[field])));
            }
            return map("values", values);
        }
        DateTimeFormatter timeFormat = cycle.equals("Day") ? STAMP : LONG_STAMP;
        Map<String, Object> other = new LinkedHashMap<>();
        // c: temperature (the screens show cavg/cmax as 温度), pa: pressure
        String[][] keys = {{"cavg", "cmax", "cmaxTime"}, {"paavg", "pamax", tree == 2 ? "pamaxTime" : "pmaxTime"}};
        double total = 0;
        for (Data.Reading r : slots) total += r.v[0];
        for (int k = 0; k < 2; k++) {
            Data.Reading hi = null;
            double sum = 0;
            for (Data.Reading r : slots) {
                sum += r.v[k + 1];
                if (hi == null || r.v[k + 1] > hi.v[k + 1]) hi = r;
            }
            other.put(keys[k][0], r2(slots.isEmpty() ? 0 : sum / slots.size()));
            other.put(keys[k][1], r2(hi == null ? 0 : hi.v[k + 1]));
            other.put(keys[k][2], hi == null ? "" : hi.time.format(timeFormat));
        }
        double price = tree == 2 ? data.waterPrice : data.gasPrice;
        return map("otherData", other, "flowData", map("total", r2(total), "price", r2(total * price)));
    }

    // ---------------------------------------------------------------- JSON

    private static double r2(double x) {
        return Math.round(x * 100) / 100.0;
    }

    /** An ordered map of key, value, key, value... */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Writes JSON; doubles as Double.toString, so 12.0 stays 12.0. */
    static void json(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Double) {
            double d = (Double) o;
            sb.append(Double.isFinite(d) ? Double.toString(d) : "0.0");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object x : (Collection<?>) o) {
                sb.append(sep);
                json(sb, x);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
