/*
 * Drives the app's four analysis screens from the rows of the home screen's 应用 tab and checks that
 * their charts and tables show the figures the test fetches itself from the same server paths with
 * the same enc. open taps a row and waits until the chart's WebView got a javascript: call and the
 * progress bar is gone; stand fetches the expected data; keys and series rebuild the exact array
 * text a chart call must contain. The electricity, energy, water and gas tests cover switching
 * kinds, curves, monitors and dates, and the last tests cover day clamping, the cached monitor
 * lists and the offline case.
 */
package com.cn95598.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.cn95598.enterprise.activity.ElectrAnlsActivity;
import com.cn95598.enterprise.activity.EnergyAnlsActivity;
import com.cn95598.enterprise.activity.GasAnlsActivity;
import com.cn95598.enterprise.activity.IndexActivity;
import com.cn95598.enterprise.activity.WaterAnlsActivity;
import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.entity.MonitorInfo;
import com.cn95598.enterprise.popupwindow.bean.ChildBean;
import com.cn95598.enterprise.util.ACache;
import com.cn95598.enterprise.util.ActivityController;
import com.cn95598.enterprise.web.BaseWebService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jobs 6 to 10: the 应用 tab opens the four analysis screens; each shows what the stand-in
 * computes from its data files (expected figures are asked of the stand-in, keyed as the
 * contract says: yyyyMMddHHmm00 per 10 minutes, yyyyMMdd per day, yyyyMM per month).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AnalysisTest {
    /**
     * The tab's rows in screen order electricity, energy, water, gas, used by the tests that visit
     * every screen.
     */
    private static final int[] ROWS = {R.id.rly_body_elctric_anls, R.id.rly_body_energy_anls,
            R.id.rly_body_water_anls, R.id.rly_body_gas_anls};
    private final LocalDate today = LocalDate.now();
    private Activity index;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a home activity got after AppDriver.standIn, and open always taps
        // its rows from this activity.
        AppDriver.standIn();
        index = AppDriver.home().get();
    }

    /** Taps a row of the 应用 tab; with a chart id, waits until the screen has drawn it. */
    private Activity open(int row, int chart) throws Exception {
        index.findViewById(row).performClick();
        Activity a = AppDriver.follow(index);
        // Without a chart id nothing is awaited; with one, the screen counts as drawn only once
        // its last loaded URL is a javascript: call and the progress bar is gone.
        if (chart != 0) AppDriver.waitFor(() -> url(a, chart).startsWith("javascript:") && idle(a));
        return a;
    }

    private static boolean idle(Activity a) {
        // Only GONE counts as idle; INVISIBLE or VISIBLE means a load may still be running.
        return a.findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    /** Clicks a view and waits for any load it starts. */
    private static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        AppDriver.waitFor(() -> idle(a));
    }

    /** Picks a date in the screen's date picker and loads it. */
    private static void pickDate(Activity a, LocalDate d) throws InterruptedException {
        click(a, R.id.btn_date);
        ((DatePicker) a.findViewById(R.id.datePicker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        click(a, R.id.btn_finish);
    }

    private static String url(Activity a, int webView) {
        String u = shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
        // A WebView that has loaded nothing gives null, turned into "" so startsWith and contains
        // checks don't throw.
        return u == null ? "" : u;
    }

    private String date(String cycle, LocalDate d) {
        // Day gives yyyy-MM-dd, Month gives yyyy-MM, any other cycle gives yyyy: the Month date of
        // 2026-01-31 is "2026-01".
        return d.format(DateTimeFormatter.ofPattern(cycle.equals("Day") ? "yyyy-MM-dd" : cycle.equals("Month") ? "yyyy-MM" : "yyyy"));
    }

    /** The stand-in's data for a path; enc is over the values in the order given. */
    private static Object stand(String path, String... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        // kv alternates names and values; values keeps every second item, so stand(path, "id",
        // "1", "date", "2026-01-01") hashes the text "12026-01-01".
        String[] values = new String[kv.length / 2];
        for (int i = 0; i < kv.length; i += 2) {
            q.append(kv[i]).append('=').append(kv[i + 1]).append('&');
            values[i / 2] = kv[i + 1];
        }
        // enc is appended after the query's trailing &, as the last parameter.
        URL u = new URL(EnterpriseApplication.BigIP + path + "?" + q + "enc=" + BaseWebService.getInstance().getEnc(values));
        // Only the data member is returned; callers cast it to JSONObject or JSONArray depending
        // on the path.
        return new JSONObject(new String(u.openStream().readAllBytes(), StandardCharsets.UTF_8)).get("data");
    }

    /** Chart keys of a cycle: one per 10 minutes of the day, per day of the month, per month. */
    private static List<String> keys(String cycle, LocalDate d) {
        List<String> keys = new ArrayList<>();
        String ym = d.format(DateTimeFormatter.ofPattern("yyyyMM"));
        // A day has 24 × 6 = 144 ten-minute slots, a month one key per day of that month, a year
        // 12 keys.
        int n = cycle.equals("Day") ? 144 : cycle.equals("Month") ? d.lengthOfMonth() : 12;
        for (int i = 0; i < n; i++) {
            // Slot i is hour i/6 and minute i%6*10: on 2026-01-05 slot 13 is 02:10, key
            // "20260105021000".
            keys.add(cycle.equals("Day") ? ym + String.format("%02d%02d%02d00", d.getDayOfMonth(), i / 6, i % 6 * 10)
                    : cycle.equals("Month") ? ym + String.format("%02d", i + 1) : d.getYear() + String.format("%02d", i + 1));
        }
        return keys;
    }

    /** The data array a chart must get: per key the point's value (2 decimals, or as sent) or ''. */
    private static String series(JSONArray points, String time, String field, List<String> keys, boolean asSent) throws Exception {
        Map<String, Double> byKey = new HashMap<>();
        for (int i = 0; i < points.length(); i++) {
            // Points are keyed by the text of their time field so numeric and string times both
            // match the keys; a later point with the same time overwrites an earlier one.
            byKey.put(String.valueOf(points.getJSONObject(i).get(time)), points.getJSONObject(i).getDouble(field));
        }
        StringBuilder sb = new StringBuilder("[");
        for (String k : keys) {
            Double v = byKey.get(k);
            // A missing slot becomes '' in the array; a present one is written as Double text (1.5
            // → "1.5") or with two decimals (1.5 → "1.50"), and every element, the last too, is
            // followed by a comma.
            sb.append(v == null ? "''" : asSent ? String.valueOf(v) : String.format("%.2f", v)).append(',');
        }
        return sb.append(']').toString();
    }

    private static void assertDrawn(String url, String series) {
        // Requires at least one digit, so a series of only '' slots cannot pass by matching an
        // empty chart.
        assertTrue("no point in " + series, series.matches(".*\\d.*"));
        assertTrue(url + " lacks " + series, url.contains(series));
    }

    /** A peak time yyyyMMddHHmm or "yyyy-MM-dd HH:mm:ss" as the screens show it. */
    private static String time(String t, String pattern) {
        // A dash in the time picks the dashed input format, otherwise the 12-digit one.
        String p = t.contains("-") ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmm";
        return LocalDateTime.parse(t, DateTimeFormatter.ofPattern(p)).format(DateTimeFormatter.ofPattern(pattern));
    }

    // ------------------------------------------------------------------ electricity

    @Test
    public void electricitySwitchesQuantityAndCostPieAndBars() throws Exception {
        Activity a = open(R.id.rly_body_elctric_anls, R.id.wbv_pie_elec);
        assertEquals(ElectrAnlsActivity.class, a.getClass());
        // Expected day figures for monitor 1, the one the electricity screen loads first.
        JSONObject day = (JSONObject) stand("/mobile/anal/data/getDay.json", "id", "1", "type", "monitor", "date", date("Day", today));
        // The screen opens with quantity (Tpe) in both the pie and the table.
        assertPieAndTable(a, day, "Tpe", "Tpe");
        click(a, R.id.btn_price_tpe);
        click(a, R.id.btn_temp); // 电费: the pie switches, the table keeps its own button
        assertPieAndTable(a, day, "Price", "Tpe");
        click(a, R.id.btn_tablePrice);
        assertPieAndTable(a, day, "Price", "Price");
        // The header of the first table column follows the table's kind.
        assertEquals("电费（元）", AppDriver.text(a, R.id.tbr_01));

        click(a, R.id.lly_month_Anls);
        // The month cycle hides the pie and shows the column chart.
        assertEquals(View.GONE, a.findViewById(R.id.ll_piechart).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_columnChart).getVisibility());
        JSONObject month = (JSONObject) stand("/mobile/anal/data/getMonth.json", "id", "1", "type", "monitor", "date", date("Month", today));
        // The month view keeps the cost choice, so its total row shows totalPrice and its bars are
        // cost.
        assertEquals(String.format("%.2f", month.getDouble("totalPrice")), AppDriver.text(a, R.id.tbr_51));
        assertBars(a, "Month", "Price");
        click(a, R.id.btn_accumulated); // 电量
        assertBars(a, "Month", "Tpe");
        click(a, R.id.lly_year_Anls);
        // The year view keeps the quantity choice made on the month view.
        assertBars(a, "Year", "Tpe");
    }

    private void assertPieAndTable(Activity a, JSONObject d, String pie, String table) throws Exception {
        String u = url(a, R.id.wbv_pie_elec);
        // Rows 1 to 4 hold the value and ratio of each period; the total goes in tbr_51.
        int[][] cells = {{R.id.tbr_11, R.id.tbr_12}, {R.id.tbr_21, R.id.tbr_22}, {R.id.tbr_31, R.id.tbr_32}, {R.id.tbr_41, R.id.tbr_42}};
        for (int i = 0; i < 4; i++) {
            // Letter i of "fpgj" pairs with character i of "峰平谷尖": i = 2 checks gTpe under the
            // name '谷电量'.
            String p = "fpgj".substring(i, i + 1);
            // The pie value is the JSON text as sent, not reformatted.
            assertTrue(u, u.contains("{value:" + d.get(p + pie) + ", name:'" + "峰平谷尖".charAt(i) + (pie.equals("Tpe") ? "电量'}" : "电费'}")));
            assertEquals(String.format("%.2f", d.getDouble(p + table)), AppDriver.text(a, cells[i][0]));
            // The ratio must read exactly as the server sent it.
            assertEquals(d.getString(p + table + "Ratio"), AppDriver.text(a, cells[i][1]));
        }
        assertEquals(String.format("%.2f", d.getDouble("total" + table)), AppDriver.text(a, R.id.tbr_51));
    }

    private void assertBars(Activity a, String cycle, String kind) throws Exception {
        JSONArray points = (JSONArray) stand("/mobile/anal/chart/get" + cycle + ".json", "id", "1", "type", "monitor", "date", date(cycle, today));
        String u = url(a, R.id.wbv_bar_elec);
        // All four period series must appear in the call; their order in the URL is not checked.
        for (char p : "fgpj".toCharArray()) {
            String s = series(points, "getDate", p + kind, keys(cycle, today), false);
            assertTrue(u + " lacks " + s, u.contains(s));
        }
        // Only the p series must also hold at least one number.
        assertDrawn(u, series(points, "getDate", "p" + kind, keys(cycle, today), false));
        assertTrue(u.contains(kind.equals("Tpe") ? "'电量'" : "'电费'"));
    }

    // ------------------------------------------------------------------ energy

    @Test
    public void energyCurvesAndRowsFollowTheWiringWay() throws Exception {
        Activity a = open(R.id.rly_body_energy_anls, R.id.wbv_energy);
        assertEquals(EnergyAnlsActivity.class, a.getClass());
        JSONArray day = (JSONArray) stand("/mobile/energy/chart/getDay.json", "monitorId", "1", "date", date("Day", today));
        List<String> slots = keys("Day", today);
        // The default curve is total load alone.
        assertTrue(url(a, R.id.wbv_energy).startsWith("javascript:createChart(['总负荷',]"));
        assertDrawn(url(a, R.id.wbv_energy), series(day, "getTime", "p", slots, false));
        JSONObject max = ((JSONObject) stand("/mobile/energy/data/getDay.json", "monitorId", "1", "date", date("Day", today))).getJSONObject("max");
        assertRows(a, 1, 1, 1, 1, 0, 0); // wiring way 1: total and three phases
        // The peak value is shown exactly as sent.
        assertEquals(max.getString("pcMax"), AppDriver.text(a, R.id.tbr_42));
        // Day peak times show as HH:mm.
        assertEquals(time(max.getString("pMaxTime"), "HH:mm"), AppDriver.text(a, R.id.tbr_13));

        click(a, R.id.btn_curve);
        // Wiring way 1 offers phase curves in every group; the list is read group by group through
        // the picker.
        assertEquals("[[A相, B相, C相, 总负荷], [A相, B相, C相, 总无功功率], [总功率因数], [A相, B相, C相, 零线电流], "
                + "[A相, B相, C相, Uab, Ubc, Uca]]", curves(a));
        pick(a, 0, 0);
        pick(a, 0, 1); // A相 and B相 of 负荷 join 总负荷
        click(a, R.id.btn_finish);
        String u = url(a, R.id.wbv_energy);
        // The picked curves come before 总负荷 in the legend, in the order they were picked.
        assertTrue(u, u.startsWith("javascript:createChart(['A相','B相','总负荷',]"));
        for (String f : new String[] {"pa", "pb", "p"}) assertDrawn(u, series(day, "getTime", f, slots, false));
        click(a, R.id.btn_curve);
        pick(a, 3, 0); // A相 of 电流 replaces them
        click(a, R.id.btn_finish);
        u = url(a, R.id.wbv_energy);
        // A current curve is drawn with the unit label A.
        assertTrue(u, u.startsWith("javascript:createChart(['A相',]") && u.contains("'单位:A'"));
        assertDrawn(u, series(day, "getTime", "ia", slots, false));
        click(a, R.id.btn_curve);
        // Cancel resets the picker: the button label returns to its default and the first curve is
        // no longer checked.
        click(a, R.id.btn_cancle);
        assertEquals("曲线选择", AppDriver.text(a, R.id.btn_curve));
        assertFalse(((ChildBean) ((ListView) a.findViewById(R.id.lv_children_category)).getAdapter().getItem(0)).getCheck());
        click(a, R.id.btn_finish);
        // Finishing with nothing picked only shows a toast; the chart keeps its last URL.
        assertEquals("您未选择曲线", ShadowToast.getTextOfLatestToast());
        assertEquals(u, url(a, R.id.wbv_energy));

        click(a, R.id.btn_monitor);
        ListView tree = a.findViewById(R.id.lv_monitor);
        tree.performItemClick(null, 0, 0); // the root opens
        tree.performItemClick(null, 2, 2); // 二号车间, wiring way 2
        click(a, R.id.btn_finish);
        // The monitor button takes the name of the node picked in the tree.
        assertEquals("二号车间", AppDriver.text(a, R.id.btn_monitor));
        click(a, R.id.btn_curve);
        // Wiring way 2 offers fewer curves: no per-phase power and only phases A and C of current.
        assertEquals("[[总负荷], [总无功功率], [总功率因数], [A相, C相], [Uab, Ubc, Uca]]", curves(a));
        assertRows(a, 1, 0, 0, 0, 0, 0);
        click(a, R.id.btn_I);
        assertRows(a, 1, 0, 1, 0, 0, 0);
        click(a, R.id.btn_U);
        assertRows(a, 0, 0, 0, 1, 1, 1);

        click(a, R.id.lly_year_Anls);
        // Figures now come for monitorId 3, the monitor picked in the tree.
        JSONArray year = (JSONArray) stand("/mobile/energy/chart/getYear.json", "monitorId", "3", "date", date("Year", today));
        assertDrawn(url(a, R.id.wbv_energy), series(year, "getTime", "p", keys("Year", today), false));
        max = ((JSONObject) stand("/mobile/energy/data/getYear.json", "monitorId", "3", "date", date("Year", today))).getJSONObject("max");
        // Year peak times show as MM/dd HH:mm.
        assertEquals(time(max.getString("uabMaxTime"), "MM/dd HH:mm"), AppDriver.text(a, R.id.tbr_43));

        click(a, R.id.lly_day_Anls);
        pickDate(a, LocalDate.of(2020, 1, 1)); // no readings: the peak times come empty and show so
        JSONObject avg = ((JSONObject) stand("/mobile/energy/data/getDay.json", "monitorId", "3", "date", "2020-01-01")).getJSONObject("avg");
        // The average is compared with its JSON text, so 220.5 must read "220.5".
        assertEquals(avg.get("ucaAvg") + "", AppDriver.text(a, R.id.tbr_61));
        // Joining both cells checks in one assert that both peak times are empty.
        assertEquals("", AppDriver.text(a, R.id.tbr_43) + AppDriver.text(a, R.id.tbr_63));
    }

    private static void assertRows(Activity a, int... shown) {
        int[] rows = {R.id.tr_1, R.id.tr_2, R.id.tr_3, R.id.tr_4, R.id.tr_5, R.id.tr_6};
        for (int i = 0; i < rows.length; i++) {
            assertEquals("row " + (i + 1), shown[i] == 1 ? View.VISIBLE : View.GONE, a.findViewById(rows[i]).getVisibility());
        }
    }

    /** The curve picker's groups, each as the names of its curves. */
    private static String curves(Activity a) {
        ListView parents = a.findViewById(R.id.lv_parent_category);
        ListView children = a.findViewById(R.id.lv_children_category);
        List<List<String>> groups = new ArrayList<>();
        for (int i = 0; i < parents.getAdapter().getCount(); i++) {
            // Clicking each group fills the child list, so the names are read after each click;
            // the last group stays selected.
            parents.performItemClick(null, i, i);
            List<String> names = new ArrayList<>();
            for (int j = 0; j < children.getAdapter().getCount(); j++) {
                names.add(((ChildBean) children.getAdapter().getItem(j)).getName());
            }
            groups.add(names);
        }
        return groups.toString();
    }

    /**
     * Selects a group on the left, then clicks the curve at that position in the right list; both
     * indexes are positions as currently shown.
     */
    private static void pick(Activity a, int group, int curve) {
        ((ListView) a.findViewById(R.id.lv_parent_category)).performItemClick(null, group, group);
        ((ListView) a.findViewById(R.id.lv_children_category)).performItemClick(null, curve, curve);
    }

    // ------------------------------------------------------------------ water and gas

    @Test
    public void waterCurvesReloadOnlyTheChartAndTheDatePickerReloadsBoth() throws Exception {
        Activity a = open(R.id.rly_body_water_anls, R.id.wbv_water);
        assertEquals(WaterAnlsActivity.class, a.getClass());
        String path = "/mobile/water/analyze/";
        // The water screen loads monitor 101; its table data is asked for with type 50.
        JSONObject flow = ((JSONObject) stand(path + "data/getDay.json", "id", "101", "type", "50", "date", date("Day", today))).getJSONObject("flowData");
        assertEquals(flow.get("total") + "m³", AppDriver.text(a, R.id.tv_table_flow));
        assertEquals(flow.get("price") + "元", AppDriver.text(a, R.id.tv_table_price));
        // Each entry is a button id name, the chart type it asks for and the field holding its
        // values; the id is looked up by name.
        String[][] curves = {{"btn_flow", "50", "accumulated"}, {"btn_temp", "52", "temp"}, {"btn_pressure", "53", "pressure"}};
        for (String[] c : curves) {
            click(a, R.id.btn_curve);
            click(a, a.getResources().getIdentifier(c[0], "id", a.getPackageName()));
            JSONObject values = (JSONObject) stand(path + "chart/getDay.json", "id", "101", "type", c[1], "date", date("Day", today));
            assertDrawn(url(a, R.id.wbv_water), series(values.getJSONArray("values"), "getTime", c[2], keys("Day", today), false));
            // Switching curves reloads only the chart: the flow total stays the one loaded for
            // today.
            assertEquals(flow.get("total") + "m³", AppDriver.text(a, R.id.tv_table_flow));
        }
        JSONObject other = ((JSONObject) stand(path + "data/getDay.json", "id", "101", "type", "50", "date", date("Day", today))).getJSONObject("otherData");
        click(a, R.id.btn_table_temp);
        // The table row reads label, average, maximum and peak time as HH:mm.
        assertEquals(Arrays.asList("温度", other.get("cavg") + "", other.get("cmax") + "", time(other.getString("cmaxTime"), "HH:mm")), tableRow(a));
        click(a, R.id.btn_table_pressure);
        assertEquals(Arrays.asList("压力", other.get("paavg") + "", other.get("pamax") + "", time(other.getString("pamaxTime"), "HH:mm")), tableRow(a));
        click(a, R.id.btn_table_flow);
        // The flow table and the temperature/pressure table are shown one at a time.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_flow).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tbl_temp_presure).getVisibility());

        LocalDate yesterday = today.minusDays(1);
        pickDate(a, yesterday);
        // The date button shows no zero padding: 2026-02-05 reads "2026-2-5".
        assertEquals(yesterday.getYear() + "-" + yesterday.getMonthValue() + "-" + yesterday.getDayOfMonth(), AppDriver.text(a, R.id.btn_date));
        flow = ((JSONObject) stand(path + "data/getDay.json", "id", "101", "type", "50", "date", date("Day", yesterday))).getJSONObject("flowData");
        assertEquals(flow.get("total") + "m³", AppDriver.text(a, R.id.tv_table_flow));
        // Type 53 because pressure was the last curve picked in the loop and survives the date
        // change.
        JSONObject values = (JSONObject) stand(path + "chart/getDay.json", "id", "101", "type", "53", "date", date("Day", yesterday));
        assertDrawn(url(a, R.id.wbv_water), series(values.getJSONArray("values"), "getTime", "pressure", keys("Day", yesterday), false));
        // The monitor list loaded for the water screen is cached under the key WATER.
        assertTrue(ACache.get(a).getAsObject("WATER") != null);

        click(a, R.id.btn_table_temp);
        pickDate(a, LocalDate.of(2020, 1, 1)); // no readings: the peak time comes empty and shows so
        other = ((JSONObject) stand(path + "data/getDay.json", "id", "101", "type", "50", "date", "2020-01-01")).getJSONObject("otherData");
        assertEquals(Arrays.asList("温度", other.get("cavg") + "", other.get("cmax") + "", ""), tableRow(a));
    }

    private static List<String> tableRow(Activity a) {
        return Arrays.asList(AppDriver.text(a, R.id.tbr_10), AppDriver.text(a, R.id.tbr_11), AppDriver.text(a, R.id.tbr_12), AppDriver.text(a, R.id.tbr_13));
    }

    @Test
    public void gasPressurePeakTimeShowsForMonthAndYear() throws Exception {
        Activity a = open(R.id.rly_body_gas_anls, R.id.wbv_gas);
        assertEquals(GasAnlsActivity.class, a.getClass());
        String path = "/mobile/gases/analyze/";
        click(a, R.id.btn_table_pressure);
        click(a, R.id.btn_curve);
        click(a, R.id.btn_pressure);
        for (String cycle : new String[] {"Month", "Year"}) {
            click(a, cycle.equals("Month") ? R.id.lly_month_Anls : R.id.lly_year_Anls);
            // The gas screen loads monitor 201; table data uses type 60, the pressure chart type
            // 63.
            JSONObject other = ((JSONObject) stand(path + "data/get" + cycle + ".json", "id", "201", "type", "60", "date", date(cycle, today))).getJSONObject("otherData");
            // Month peaks show as MM/dd HH:mm, year peaks as MM-dd HH:mm.
            String peak = time(other.getString("pmaxTime"), cycle.equals("Month") ? "MM/dd HH:mm" : "MM-dd HH:mm");
            assertEquals(Arrays.asList("压力", other.get("paavg") + "", other.get("pamax") + "", peak), tableRow(a));
            JSONObject values = (JSONObject) stand(path + "chart/get" + cycle + ".json", "id", "201", "type", "63", "date", date(cycle, today));
            // year points are drawn as sent, month points with two decimals
            assertDrawn(url(a, R.id.wbv_gas), series(values.getJSONArray("values"), "getTime", "pressure", keys(cycle, today), cycle.equals("Year")));
        }
        pickDate(a, LocalDate.of(2020, 1, 1)); // the year 2020, without readings: the peak time comes empty
        JSONObject other = ((JSONObject) stand(path + "data/getYear.json", "id", "201", "type", "60", "date", "2020")).getJSONObject("otherData");
        // With the year view still active, the picked date asks for the whole year 2020.
        assertEquals(Arrays.asList("压力", other.get("paavg") + "", other.get("pamax") + "", ""), tableRow(a));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void aDayTheMonthLacksIsNotAskedFor() throws Exception {
        for (int[] screen : new int[][] {{R.id.rly_body_water_anls, R.id.wbv_water}, {R.id.rly_body_gas_anls, R.id.wbv_gas}}) {
            Activity a = open(screen[0], screen[1]);
            // January 31 is picked first, so the day kept behind the month view is 31.
            pickDate(a, LocalDate.of(2026, 1, 31));
            click(a, R.id.lly_month_Anls);
            pickDate(a, LocalDate.of(2026, 2, 28)); // February: the month spinner keeps the hidden day within it
            click(a, R.id.lly_day_Anls);
            // Back on the day view the date reads February 28, so no February 31 is shown or asked
            // for.
            assertEquals("2026-2-28", AppDriver.text(a, R.id.btn_date));
        }
    }

    @Test
    public void anEmptyMonitorListIsNotKept() throws Exception {
        // Restarts with another data folder in which both screens load an empty monitor list.
        AppDriver.standIn(new File("stubs/server/data-forced-update")); // no monitors
        index = AppDriver.home().get();
        for (int row : new int[] {R.id.rly_body_water_anls, R.id.rly_body_gas_anls}) {
            Activity a = open(row, 0);
            AppDriver.waitFor(() -> idle(a));
            // A second opening must still show the default label, so the empty list from the first
            // opening did not fill the monitor button.
            assertEquals("监测点", AppDriver.text(open(row, 0), R.id.btn_monitor));
        }
    }

    @Test
    public void eachRowReadsTheTitleOfTheScreenItOpens() throws Exception {
        // With no active network the screens load nothing, so only their titles are compared.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null); // nothing loads
        for (int row : ROWS) {
            // The first text found under a row is its label.
            String label = AppDriver.texts(index.findViewById(row)).get(0);
            assertEquals(label, AppDriver.text(open(row, 0), R.id.actionbar_title));
        }
    }

    @Test
    public void withoutNetworkEachScreenSaysSoAndStays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int row : ROWS) {
            ShadowToast.reset();
            Activity a = open(row, 0);
            assertEquals("当前没有网络", ShadowToast.getTextOfLatestToast());
            assertEquals("监测点", AppDriver.text(a, R.id.btn_monitor));
            // The screen stays open without network instead of finishing.
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void monitorListIsReusedUntilItExpires() throws Exception {
        Activity a = open(R.id.rly_body_gas_anls, R.id.wbv_gas);
        // After the first opening the gas monitor list is cached under the key GAS.
        List<?> cached = (List<?>) ACache.get(a).getAsObject("GAS");
        open(R.id.rly_body_gas_anls, R.id.wbv_gas); // from the cache, the first monitor's data loads at once
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline, the monitor button still shows the first cached monitor, so the list came from
        // the cache.
        Activity offline = open(R.id.rly_body_gas_anls, 0);
        assertEquals(((MonitorInfo) cached.get(0)).getText(), AppDriver.text(offline, R.id.btn_monitor));

        // Rewritten with a 1-second life; after sleeping 1.1 seconds the entry has expired, so the
        // offline screen finds no list and shows the default label.
        ACache.get(a).put("GAS", (Serializable) cached, 1);
        Thread.sleep(1100);
        Activity expired = open(R.id.rly_body_gas_anls, 0);
        assertEquals("监测点", AppDriver.text(expired, R.id.btn_monitor));
    }
}
