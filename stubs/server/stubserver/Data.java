/*
 * Part of the stand-in for the app's two servers (StubServer.java describes it; see also
 * README.md): the data folder's files, from which StubServer computes every answer.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The stand-in's data, read once from the data folder. Every file is plain text: lines starting
 * with '#' describe it, the other lines hold fields separated by tabs. A file the folder lacks
 * holds nothing (a folder for one answer, such as a forced update, has just its file).
 */
final class Data {
    /** Value columns of power.txt, in order. */
    static final String[] POWER = {"kwh", "p", "pa", "pb", "pc", "q", "qa", "qb", "qc", "pf", "pfa",
            "pfb", "pfc", "ia", "ib", "ic", "iz", "ua", "ub", "uc", "uab", "ubc", "uca"};
    /** Value columns of flow.txt, in order. */
    static final String[] FLOW = {"accumulated", "temp", "pressure"};
    /** Tariff periods: 峰 f, 平 p, 谷 g, 尖 j. */
    static final String PERIODS = "fpgj";

    static final class Monitor {
        int tree, id, parentId, wiringWay;
        String name;
        final List<Monitor> children = new ArrayList<>();
    }

    static final class Reading {
        final int id;
        final LocalDateTime time;
        final double[] v;

        Reading(int id, LocalDateTime time, double[] v) {
            this.id = id;
            this.time = time;
            this.v = v;
        }
    }

    static final class News {
        int id;
        String originalId, title, text, url, cover;
        long createTime;
    }

    final File dir;
    final LocalDate today;
    /** name to {password, realName, userType}. */
    final Map<String, String[]> users = new HashMap<>();
    final Map<Integer, Monitor> monitors = new LinkedHashMap<>();
    final List<Reading> power = new ArrayList<>();
    final List<Reading> flow = new ArrayList<>();
    /** Index into PERIODS for each hour of the day. */
    final int[] periodOfHour = new int[24];
    final double[] tariff = new double[4];
    double waterPrice, gasPrice;
    /** Newest first. */
    final List<News> news = new ArrayList<>();
    final Map<String, String> version = new HashMap<>();

    Data(File dir, LocalDate today) throws IOException {
        if (!dir.isDirectory()) throw new IOException("no data folder " + dir);
        this.dir = dir;
        this.today = today;
        for (String[] r : rows("users.txt")) users.put(r[0], new String[] {r[1], r[2], r[3]});
        for (String[] r : rows("monitors.txt")) {
            Monitor m = new Monitor();
            m.tree = Integer.parseInt(r[0]);
            m.id = Integer.parseInt(r[1]);
            m.parentId = Integer.parseInt(r[2]);
            m.name = r[3];
            m.wiringWay = Integer.parseInt(r[4]);
            monitors.put(m.id, m);
        }
        for (Monitor m : monitors.values()) {
            Monitor parent = monitors.get(m.parentId);
            if (parent != null && parent.tree == m.tree) parent.children.add(m);
        }
        readings("power.txt", POWER.length, power);
        readings("flow.txt", FLOW.length, flow);
        java.util.Arrays.fill(periodOfHour, PERIODS.indexOf('p'));
        for (String[] r : rows("prices.txt")) {
            double price = Double.parseDouble(r[2]);
            if (r[0].equals("water")) waterPrice = price;
            else if (r[0].equals("gas")) gasPrice = price;
            else {
                int period = PERIODS.indexOf(r[0]);
                if (r[0].length() != 1 || period < 0) throw new IOException("prices.txt: unknown period " + r[0]);
                tariff[period] = price;
                for (String range : r[1].split(",")) {
                    String[] fromTo = range.split("-");
                    for (int h = Integer.parseInt(fromTo[0].trim()); h < Integer.parseInt(fromTo[1].trim()); h++) {
                        periodOfHour[h] = period;
                    }
                }
            }
        }
        for (String[] r : rows("news.txt")) {
            News n = new News();
            n.id = Integer.parseInt(r[0]);
            n.originalId = r[1];
            n.createTime = when(r[2], today).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            n.title = r[3];
            n.text = r[4];
            n.url = r[5];
            n.cover = r.length > 6 ? r[6] : "";
            news.add(n);
        }
        news.sort(Comparator.comparingLong((News n) -> n.createTime).reversed());
        for (String[] r : rows("version.txt")) version.put(r[0], r[1].replace("\\n", "\n"));
    }

    /** The non-comment, non-blank lines of a data file, split at tabs. */
    private List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File file = new File(dir, name);
        if (!file.exists()) return rows;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] r = line.split("\t", -1);
            for (int i = 0; i < r.length; i++) r[i] = r[i].trim();
            rows.add(r);
        }
        return rows;
    }

    private void readings(String name, int fields, List<Reading> into) throws IOException {
        for (String[] r : rows(name)) {
            if (r.length != fields + 2) throw new IOException(name + ": expected " + (fields + 2) + " fields: " + String.join(" ", r));
            double[] v = new double[fields];
            for (int i = 0; i < fields; i++) v[i] = Double.parseDouble(r[i + 2]);
            into.add(new Reading(Integer.parseInt(r[0]), when(r[1], today), v));
        }
        into.sort(Comparator.comparing((Reading x) -> x.time));
    }

    /**
     * A time of the data files: "dN HH:mm" (N days from today), "mN D HH:mm" (day D, cut to the
     * month's length, of the month N months from this one), "yN M-D HH:mm" (month M, day D of the
     * year N years from this one) or "yyyy-MM-dd HH:mm".
     */
    static LocalDateTime when(String s, LocalDate today) {
        String[] p = s.trim().split("\\s+");
        LocalTime time = LocalTime.parse(p[p.length - 1]);
        char c = p[0].charAt(0);
        if (c == 'd') return today.plusDays(Integer.parseInt(p[0].substring(1))).atTime(time);
        if (c == 'm' || c == 'y') {
            int n = Integer.parseInt(p[0].substring(1));
            String[] md = p[1].split("-");
            YearMonth ym = c == 'm' ? YearMonth.from(today).plusMonths(n)
                    : YearMonth.of(today.getYear() + n, Integer.parseInt(md[0]));
            int day = Integer.parseInt(md[md.length - 1]);
            return ym.atDay(Math.min(day, ym.lengthOfMonth())).atTime(time);
        }
        return LocalDate.parse(p[0]).atTime(time);
    }

    /** Ids of a monitor and all its descendants. */
    static Set<Integer> subtree(Monitor m, Set<Integer> into) {
        into.add(m.id);
        for (Monitor c : m.children) subtree(c, into);
        return into;
    }

    /** Readings of the given monitors with from <= time < to, oldest first. */
    List<Reading> readings(int tree, Set<Integer> ids, LocalDateTime from, LocalDateTime to) {
        List<Reading> out = new ArrayList<>();
        for (Reading r : tree == 1 ? power : flow) {
            if (ids.contains(r.id) && !r.time.isBefore(from) && r.time.isBefore(to)) out.add(r);
        }
        return out;
    }

    /**
     * Readings (oldest first) combined per key: the fields marked in averaged are averaged, the
     * others summed. Each result keeps the time of the first reading of its key.
     */
    static LinkedHashMap<Object, Reading> group(List<Reading> rs, Function<LocalDateTime, Object> key, boolean[] averaged) {
        LinkedHashMap<Object, Reading> out = new LinkedHashMap<>();
        Map<Object, Integer> count = new HashMap<>();
        for (Reading r : rs) {
            Object k = key.apply(r.time);
            Reading sum = out.computeIfAbsent(k, x -> new Reading(0, r.time, new double[r.v.length]));
            for (int i = 0; i < r.v.length; i++) sum.v[i] += r.v[i];
            count.merge(k, 1, Integer::sum);
        }
        for (Map.Entry<Object, Reading> e : out.entrySet()) {
            double[] v = e.getValue().v;
            for (int i = 0; i < v.length; i++) if (averaged[i]) v[i] /= count.get(e.getKey());
        }
        return out;
    }

    /** The 10-minute slot a time falls in. */
    static LocalDateTime slot(LocalDateTime t) {
        return t.withSecond(0).withNano(0).withMinute(t.getMinute() / 10 * 10);
    }
}
