/*
 * Builds a water-use analysis screen in which a monitor-point tree, a date picker and a day, month
 * or year cycle choose what to load. A background task fetches chart and summary-table data from
 * web services, and the results are drawn as a line chart inside a WebView page and as flow or
 * temperature and pressure table text. On start the monitor list comes from ACache, or from the
 * network when the cache has none; the first tree node is then selected and loaded. Every load
 * goes through GetWebServiceData, which reads the shared fields cycle, waterType, YEAR, MONTH, DAY
 * and monitorSelected on a background thread and writes monitors, chartData and tableData for
 * onPostExecute to render. Opening the tree or date panel only changes state; data is reloaded by
 * Finish, a cycle tab or a curve-type button, while table tabs redraw from the data already held.
 */
package com.cn95598.enterprise.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.actionbar.ActionBar;
import com.cn95598.enterprise.actionbar.ActionItem;
import com.cn95598.enterprise.base.BaseActivity;
import com.cn95598.enterprise.entity.Cycle;
import com.cn95598.enterprise.entity.MonitorInfo;
import com.cn95598.enterprise.entity.MonitorType;
import com.cn95598.enterprise.entity.WaterType;
import com.cn95598.enterprise.treeview.bean.MonitorBean;
import com.cn95598.enterprise.treeview.tree.bean.Node;
import com.cn95598.enterprise.treeview.tree.bean.SimpleTreeAdapter;
import com.cn95598.enterprise.treeview.tree.bean.TreeListViewAdapter;
import com.cn95598.enterprise.util.ACache;
import com.cn95598.enterprise.util.ActivityController;
import com.cn95598.enterprise.util.CommonUtils;
import com.cn95598.enterprise.util.DateHelper;
import com.cn95598.enterprise.util.Formatter;
import com.cn95598.enterprise.util.ToastUtil;
import com.cn95598.enterprise.web.MonitorWebService;
import com.cn95598.enterprise.web.WaterAnlsWebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 用水分析
 */
public class WaterAnlsActivity extends BaseActivity {
    /**
     * Selected date. MONTH runs 1 to 12, one more than the Calendar and DatePicker month, and all
     * three are read to build the request time and the chart's lookup keys.
     */
    private int YEAR;
    private int MONTH;
    private int DAY;
    private ActionBar mActionBar;
    /**
     * Chosen period. It picks the picker columns shown, the request time format, the x-axis slots
     * and the lookup key format.
     */
    private Cycle cycle;
    /**
     * Which measurement the curve shows; its lower-cased name is also the chartData key whose list
     * is plotted.
     */
    private WaterType waterType;
    /**
     * Table tab index: 0 flow, 1 temperature, 2 pressure, as read by generateTable.
     */
    private int currentTable;
    /**
     * Monitor list, from the cache or the "MONITOR" fetch; null until either supplies it.
     */
    private List<MonitorInfo> monitors;
    /**
     * Tree node whose id is sent to the web services; the load paths check it for null before
     * starting a chart load.
     */
    private Node monitorSelected;
    ProgressBar progressBar;

    DatePicker datePicker;
    Button btn_date;
    LinearLayout ll_curve;
    Button btn_curve;
    Button btn_flow;
    Button btn_temp;
    Button btn_pressure;
    ListView mTreeMonitor;
    Button btn_monitor;
    Button btn_finish;

    Button btn_table_flow;
    Button btn_table_temp;
    Button btn_table_pressure;
    //表格----流量
    RelativeLayout ll_flow;
    TextView tv_table_flow;
    TextView tv_table_price;
    //表格----温度压力
    TableLayout tbl_temp_presure;
    TextView tbr_10;
    TextView tbr_11;
    TextView tbr_12;
    TextView tbr_13;

    WebView wbv_water;

    Calendar calendar;
    /**
     * Chart result: "getTime" holds the timestamps and each lower-cased water-type name holds
     * values at the same positions.
     */
    HashMap<Object, ArrayList> chartData;
    /**
     * Summary values read by key in setFlowTable, setTempTable and setPresureTable.
     */
    HashMap<String, Object> tableData;
    LinearLayout lly_day_Anls;
    LinearLayout lly_month_Anls;
    LinearLayout lly_year_Anls;
    TextView tv_day_Anls;
    TextView tv_month_Anls;
    TextView tv_year_Anls;
    ImageView img_day_Anls;
    ImageView img_month_Anls;
    ImageView img_year_Anls;

    /**
     * Tree adapter built from mDataMonitor in setMonitorData; doFirstTask reads its first node.
     */
    private TreeListViewAdapter mAdapterMonitor;
    private List<MonitorBean> mDataMonitor;

    @Override
    public void initView(Bundle savedInstanceState) {
        // The layout must be set before initWidget, because every findViewById there looks up a
        // view from it.
        setContentView(R.layout.activity_water_anls);
        initWidget();
    }

    @Override
    public void initData() {
        try {
            // initStatus uses the views and calendar set up in initWidget, so initView has to run
            // first; any exception is only printed.
            initStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWidget() {
        btn_date = (Button) findViewById(R.id.btn_date);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        // Keeps the picker's inner fields from taking focus, so values change by scrolling the
        // columns.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        calendar = Calendar.getInstance();
        ll_curve = (LinearLayout) findViewById(R.id.ll_curve);
        btn_curve = (Button) findViewById(R.id.btn_curve);
        btn_flow = (Button) findViewById(R.id.btn_flow);
        btn_temp = (Button) findViewById(R.id.btn_temp);
        btn_pressure = (Button) findViewById(R.id.btn_pressure);
        mTreeMonitor = (ListView) findViewById(R.id.lv_monitor);
        btn_monitor = (Button) findViewById(R.id.btn_monitor);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        wbv_water = (WebView) findViewById(R.id.wbv_water);
        // JavaScript is needed because generateLineChart draws by calling createChart in the asset
        // page loaded here once; later charts go into this same page.
        wbv_water.getSettings().setJavaScriptEnabled(true);
        wbv_water.getSettings().setAllowFileAccess(true);
        wbv_water.loadUrl("file:///android_asset/echart/line_chart_water.html");

        btn_table_flow = (Button) findViewById(R.id.btn_table_flow);
        btn_table_temp = (Button) findViewById(R.id.btn_table_temp);
        btn_table_pressure = (Button) findViewById(R.id.btn_table_pressure);

        ll_flow = (RelativeLayout) findViewById(R.id.ll_flow);
        tv_table_flow = (TextView) findViewById(R.id.tv_table_flow);
        tv_table_price = (TextView) findViewById(R.id.tv_table_price);
        tbl_temp_presure = (TableLayout) findViewById(R.id.tbl_temp_presure);
        tbr_10 = (TextView) findViewById(R.id.tbr_10);
        tbr_11 = (TextView) findViewById(R.id.tbr_11);
        tbr_12 = (TextView) findViewById(R.id.tbr_12);
        tbr_13 = (TextView) findViewById(R.id.tbr_13);

        lly_day_Anls = (LinearLayout) findViewById(R.id.lly_day_Anls);
        lly_month_Anls = (LinearLayout) findViewById(R.id.lly_month_Anls);
        lly_year_Anls = (LinearLayout) findViewById(R.id.lly_year_Anls);
        tv_day_Anls = (TextView) findViewById(R.id.tv_day_Anls);
        tv_month_Anls = (TextView) findViewById(R.id.tv_month_Anls);
        tv_year_Anls = (TextView) findViewById(R.id.tv_year_Anls);
        img_year_Anls = (ImageView) findViewById(R.id.img_year_Anls);
        img_month_Anls = (ImageView) findViewById(R.id.img_month_Anls);
        img_day_Anls = (ImageView) findViewById(R.id.img_day_Anls);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setActionbarTitle("用水分析");
        // The back arrow in the action bar closes the activity.
        mActionBar.setHomeAction(new ActionItem(R.mipmap.titlebar_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
    }

    private void initStatus() {
        // Progress runs 0 to 100 to match the 50, 70 and 100 steps the task publishes; the bar
        // stays hidden until a task starts.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);

        YEAR = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to keep MONTH as 1 to 12.
        MONTH = calendar.get(Calendar.MONTH) + 1;
        DAY = calendar.get(Calendar.DATE);
        btn_date.setText(YEAR + "-" + MONTH + "-" + DAY);
        cycle = Cycle.DAY;
        // Shows the picker columns for DAY and sets its start date and listener from the values
        // just read.
        setDataPicker();

        monitors = null;
        monitorSelected = null;
        mDataMonitor = new ArrayList<>();
        mAdapterMonitor = null;
        // Set before any load starts: a cached list starts one at once, and it reads waterType.
        chartData = null;
        waterType = WaterType.ACCUMULATED;
        tableData = null;
        currentTable = 0;
        // The monitor list is cached under the WATER type name; a cache hit skips the network
        // fetch entirely.
        ACache aCache = ACache.get(this);
        if (aCache.getAsObject(MonitorType.WATER.name()) == null) {
            // Without a network the method returns with monitors null and no tree, so nothing
            // loads until the screen starts again.
            if (!CommonUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
                return;
            } else {
                GetWebServiceData getWebServiceData = new GetWebServiceData();
                // "MONITOR" makes the task fetch only the list; its onPostExecute then builds the
                // tree and loads the first node.
                getWebServiceData.execute("MONITOR");
            }
        } else {
            // The cached list goes straight to the tree; an empty list is never cached, which is
            // what doFirstTask's get(0) depends on.
            monitors = (List<MonitorInfo>) aCache.getAsObject(MonitorType.WATER.name());
            //生成监测树
            setMonitorData();
            //选中第一个监测点并加载数据
            doFirstTask();
        }
    }

    //选中第一个监测点并加载数据
    private void doFirstTask() {
        // Selects the first node; an empty monitor list is neither cached nor passed here.
        monitorSelected = mAdapterMonitor.getAllNodes().get(0);
        monitorSelected.setCheck(true);
        // Names over five characters are cut to five plus "..."; a seven-character name shows its
        // first five and the dots.
        btn_monitor.setText(monitorSelected.getName().length() > 5 ? monitorSelected.getName().substring(0, 5) + "..." : monitorSelected.getName());
        // Starts a full chart and table load for the node just selected.
        monitorSetFinished();
    }

    private void setDataPicker() {
        if (datePicker != null) {
            // Relies on the picker's internal view layout, where the first child's first child
            // holds the columns: DAY shows indexes 1 and 2, MONTH hides index 2, YEAR hides 1 and
            // 2.
            switch (cycle) {
                case DAY: {
                    ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
                    ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
                    btn_date.setText(YEAR + "-" + MONTH + "-" + DAY);
                }
                break;
                case MONTH: {
                    ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                    ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
                    btn_date.setText(YEAR + "-" + MONTH);
                }
                break;
                case YEAR: {
                    ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                    ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                    btn_date.setText(YEAR + "");
                }
                break;
            }
        }
        // DatePicker months start at 0, hence MONTH - 1; each call replaces the listener set by
        // the one before.
        datePicker.init(YEAR, MONTH - 1, DAY, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the fields the current cycle shows are updated, and DAY, which the picker
                // keeps within the month picked. In YEAR mode MONTH keeps its earlier value.
                switch (cycle) {
                    case DAY: {
                        btn_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        YEAR = year;
                        MONTH = monthOfYear + 1;
                        DAY = dayOfMonth;
                    }
                    break;
                    case MONTH: {
                        btn_date.setText(year + "-" + (monthOfYear + 1));
                        YEAR = year;
                        MONTH = monthOfYear + 1;
                        DAY = dayOfMonth;
                    }
                    break;
                    case YEAR: {
                        btn_date.setText(year + "");
                        YEAR = year;
                        DAY = dayOfMonth;
                    }
                    break;
                }
            }
        });
    }

    private void setMonitorData() {
        try {
            // Each MonitorInfo becomes a MonitorBean carrying its id, parent id, text and wiring
            // way, which the tree adapter uses to nest nodes.
            for (int i = 0; i < monitors.size(); i++) {
                mDataMonitor.add(new MonitorBean(monitors.get(i).getID(), monitors.get(i).getParentId(), monitors.get(i).getText(), monitors.get(i).getWiringWay()));
            }
            // The adapter constructor can throw IllegalAccessException, caught below; in that case
            // mAdapterMonitor is not set and no listener or adapter is attached.
            mAdapterMonitor = new SimpleTreeAdapter<MonitorBean>(mTreeMonitor, this, mDataMonitor, 0, true);
            mAdapterMonitor.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Keeps one checked node: the earlier selection is unchecked before the new
                    // one takes its place.
                    if (monitorSelected == null) {
                        monitorSelected = node;
                    } else {
                        monitorSelected.setCheck(false);
                        monitorSelected = node;
                    }
                    node.setCheck(true);
                    // A tap only changes the selection and label; data for the new node loads when
                    // Finish is pressed.
                    btn_monitor.setText(node.getName().length() > 5 ? node.getName().substring(0, 5) + "..." : node.getName());
                }
            });
            mTreeMonitor.setAdapter(mAdapterMonitor);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the value cells of the temperature and pressure table; the row label and the flow
     * texts keep what they showed.
     */
    private void clearTableData() {
        tbr_11.setText("");
        tbr_12.setText("");
        tbr_13.setText("");
    }

    private void generateTable() {
        try {
            // An index other than 0, 1 or 2 draws nothing. A null tableData or a missing key
            // throws inside the setters, which is printed here and leaves the views as they were.
            switch (currentTable) {
                case 0:
                    setFlowTable();
                    break;
                case 1:
                    setTempTable();
                    break;
                case 2:
                    setPresureTable();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFlowTable() {
        tbl_temp_presure.setVisibility(View.GONE);
        ll_flow.setVisibility(View.VISIBLE);
        // Shows the flow panel in place of the table, with units appended to the service values.
        tv_table_flow.setText(tableData.get("total").toString() + "m³");
        tv_table_price.setText(tableData.get("price").toString() + "元");
    }

    private void setTempTable() {
        tbl_temp_presure.setVisibility(View.VISIBLE);
        ll_flow.setVisibility(View.GONE);
        tbr_10.setText("温度");
        // Average, maximum and the time of the maximum fill cells 11 to 13; the time is
        // reformatted for the current cycle.
        tbr_11.setText(tableData.get("cavg").toString());
        tbr_12.setText(tableData.get("cmax").toString());
        tbr_13.setText(getMaxTime(tableData.get("cmaxTime").toString()));
    }

    private void setPresureTable() {
        tbl_temp_presure.setVisibility(View.VISIBLE);
        ll_flow.setVisibility(View.GONE);
        tbr_10.setText("压力");
        tbr_11.setText(tableData.get("paavg").toString());
        tbr_12.setText(tableData.get("pamax").toString());
        tbr_13.setText(getMaxTime(tableData.get("pamaxTime").toString()));
    }

    /**
     * DAY reads positions 8 to 12 as hour and minute, as in a compact yyyyMMddHHmm string. MONTH
     * and YEAR read positions 5 to 16, as in "yyyy-MM-dd HH:mm". A source "yyyy-MM-dd HH:mm:ss"
     * becomes "MM/dd HH:mm" for MONTH and "MM-dd HH:mm" for YEAR. A shorter string (the empty time
     * of a period without readings) is returned as it came.
     */
    private String getMaxTime(String maxtime) {
        // DAY reads up to index 12 and the other cycles up to index 16, so these are the shortest
        // lengths the substrings below can take.
        if (maxtime.length() < (cycle == Cycle.DAY ? 12 : 16)) {
            return maxtime;
        }
        switch (cycle) {
            case DAY:
                maxtime = maxtime.substring(8, 10) + ":" + maxtime.substring(10, 12);
                break;
            case MONTH:
                maxtime = maxtime.substring(5, 7) + "/" + maxtime.substring(8, 10) + " " + maxtime.substring(11, 16);
                break;
            case YEAR:
                maxtime = maxtime.substring(5, 16);
                break;
        }
        return maxtime;
    }

    /**
     * Runs one load, chosen by its string parameter: "MONITOR" fetches the monitor list, "CURVE"
     * fetches chart data only, and any other value (the empty string from the finish paths)
     * fetches chart and table. Results go into the activity's fields, which onPostExecute reads on
     * the UI thread.
     */
    private class GetWebServiceData extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            //第一步执行方法
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            //第二步执行方法,onPreExecute()执行完后执行
            try {
                // Progress goes 50 before the first request, 70 after the chart request and 100 at
                // the end; each value reaches onProgressUpdate on the UI thread.
                publishProgress(50);
                WaterAnlsWebService waterAnlsWebService = new WaterAnlsWebService();
                String time = null;
                if (params[0].equals("MONITOR")) {
                    monitors = new MonitorWebService().getMonitorDataList(MonitorType.WATER);
                    publishProgress(100);
                } else {
                    switch (cycle) {
                        case DAY:
                            // Zero-pads month and day: MONTH 3 and DAY 7 give YEAR followed by
                            // "-03-07"; MONTH gives "YEAR-03" and YEAR the bare year.
                            time = YEAR + "-" + (MONTH < 10 ? "0" + MONTH : MONTH) + "-" + (DAY < 10 ? "0" + DAY : DAY);
                            break;
                        case MONTH:
                            time = YEAR + "-" + (MONTH < 10 ? "0" + MONTH : MONTH);
                            break;
                        case YEAR:
                            time = YEAR + "";
                            break;
                    }
                    // waterType is sent with the request, so the chart matches the curve button
                    // pressed last.
                    chartData = waterAnlsWebService.getWaterChartData(String.valueOf(monitorSelected.getId()), waterType, time, cycle);
                    publishProgress(70);
                    // A "CURVE" load leaves tableData holding its earlier value, so the table
                    // keeps describing the last full load.
                    if (!params[0].equals("CURVE")) {
                        tableData = waterAnlsWebService.getWaterTableData(String.valueOf(monitorSelected.getId()), time, cycle);
                    }
                    publishProgress(100);
                }
                // Pauses 500 ms before returning, so onPostExecute runs at least that long after
                // the requests finish.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // 更新进度,由publishProgress()触发
            progressBar.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String param) {
            //第三步，执行完doInBackground()后,根据返回的值执行相应的操作
            super.onPostExecute(param);
            try {
                // Only on a successful fetch is the tree built, cached and the first node loaded.
                // A null or empty list leaves the screen without a tree.
                if (param.equals("MONITOR")) {
                    if (monitors != null && !monitors.isEmpty()) {
                        //生成监测树
                        setMonitorData();
                        //写入缓存
                        ACache aCache = ACache.get(WaterAnlsActivity.this);
                        aCache.put(MonitorType.WATER.name(), (Serializable) monitors, 172800);
                        //选中第一个监测点并加载数据
                        doFirstTask();
                    }
                } else {
                    if (chartData == null) {
                        Toast.makeText(getApplicationContext(), "暂无图表数据", Toast.LENGTH_SHORT).show();
                        wbv_water.reload(); // the page again, without the last selection's curve
                    } else {
                        //生成图表
                        generateLineChart();
                    }
                    // For "CURVE" this test is always false, so generateTable redraws from the
                    // tableData already held; if that is null, generateTable catches the
                    // exception.
                    if (tableData == null && !param.equals("CURVE")) {
                        Toast.makeText(getApplicationContext(), "暂无表格数据", Toast.LENGTH_SHORT).show();
                        clearTableData();
                    } else {
                        //生成表格
                        generateTable();
                    }
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void generateLineChart() {
        // The view is shown first and hidden again when there is no chart data.
        wbv_water.setVisibility(View.VISIBLE);
        if (chartData == null) {
            wbv_water.setVisibility(View.GONE);
        } else {
            try {
                String unit = "";
                // The unit is chosen from the curve button's label and wrapped in single quotes so
                // it goes into the JavaScript call as a string literal.
                switch (btn_curve.getText().toString()) {
                    case "流量":
                        unit = "'" + "单位:m³" + "'";
                        break;
                    case "温度":
                        unit = "'" + "单位:℃" + "'";
                        break;
                    case "压力":
                        unit = "'" + "单位:Pa" + "'";
                        break;
                }
                // A per-cycle value passed to createChart as its fourth argument.
                String interval = "0";
                switch (cycle) {
                    case DAY:
                        interval = "35";
                        break;
                    case MONTH:
                        interval = "3";
                        break;
                    case YEAR:
                        interval = "0";
                        break;
                }
                String xData = "[";
                int dataNum = 0;
                switch (cycle) {
                    case DAY:
                        // DAY has 144 slots of ten minutes each. j = 7 gives h = 70 / 60 = 1 and m
                        // = 70 % 60 = 10, so "01:10"; the last slot, j = 143, is "23:50".
                        dataNum = 24 * 6;
                        for (int j = 0; j < dataNum; j++) {
                            // 时间
                            int h = j * 10 / 60;
                            String hh = h < 10 ? "0" + h : h + "";
                            int m = j * 10 % 60;
                            String mm = m < 10 ? "0" + m : m + "";
                            xData += "'" + hh + ":" + mm + "',";
                        }
                        break;
                    case MONTH:
                        // The day count for the chosen month comes from DateHelper with a
                        // zero-padded "yyyy-MM" string, giving labels '1' up to that count.
                        dataNum = DateHelper.getDayOfMonth(YEAR + "-" + (MONTH < 10 ? "0" + MONTH : MONTH));
                        for (int j = 0; j < dataNum; j++) {
                            xData += "'" + (j + 1) + "'" + ",";
                        }
                        break;
                    case YEAR:
                        dataNum = 12;
                        for (int j = 0; j < dataNum; j++) {
                            xData += "'" + (j + 1) + "'" + ",";
                        }
                        break;
                }
                // Each label ends with a comma, so the array closes after a trailing comma, which
                // JavaScript array literals accept.
                xData += "]";

                int maxlen = 5;
                String series = "[";
                series += "{";
                series += "name:'" + btn_curve.getText().toString() + "',";
                series += "type:'line',";
                series += "data:[";
                // Goes over the same slots as xData, so the value at each position lines up with
                // its axis label.
                for (int j = 0; j < dataNum; j++) {
                    switch (cycle) {
                        case DAY:
                            int h = j * 10 / 60;
                            String hh = h < 10 ? "0" + h : h + "";
                            int m = j * 10 % 60;
                            String mm = m < 10 ? "0" + m : m + "";
                            // Key form yyyyMMddHHmm plus "00". At 14 digits it exceeds int, so it
                            // is parsed as Long, and contains() matches only Long elements of the
                            // "getTime" list.
                            String dateDay = YEAR + "" + (MONTH < 10 ? "0" + MONTH : MONTH) + "" + (DAY < 10 ? "0" + DAY : DAY) + "" + hh + mm + "" + "00";
                            boolean hasDay = chartData.get("getTime").contains(Long.parseLong(dateDay));
                            if (hasDay) {
                                int position = chartData.get("getTime").indexOf(Long.parseLong(dateDay));
                                // The value list is read at the position where the timestamp was
                                // found, then formatted by Formatter.DoubleToStr_2; the element is
                                // cast to Double.
                                String data = Formatter.DoubleToStr_2((Double) chartData.get(waterType.name().toLowerCase()).get(position));
                                series = series + data + ",";
                                int len = data.length();
                                if (len > maxlen) {
                                    maxlen = len;
                                }
                            } else {
                                // A missing slot becomes an empty string, so the line has a gap
                                // there while later values keep their positions.
                                series += "'',";
                            }
                            break;
                        case MONTH:
                            int day = j + 1;
                            String dateMonth = YEAR + "" + (MONTH < 10 ? "0" + MONTH : MONTH) + "" + (day < 10 ? "0" + day : day) + "";
                            // MONTH keys are yyyyMMdd and YEAR keys yyyyMM, parsed as Integer, so
                            // they match only Integer elements of "getTime".
                            boolean hasMonth = chartData.get("getTime").contains(Integer.parseInt(dateMonth));
                            if (hasMonth) {
                                int position = chartData.get("getTime").indexOf(Integer.parseInt(dateMonth));
                                String data = Formatter.DoubleToStr_2((Double) chartData.get(waterType.name().toLowerCase()).get(position));
                                series = series + data + ",";
                                int len = data.length();
                                if (len > maxlen) {
                                    maxlen = len;
                                }
                            } else {
                                series += "'',";
                            }
                            break;
                        case YEAR:
                            int month = j + 1;
                            String dateYear = YEAR + "" + (month < 10 ? "0" + month : month) + "";
                            boolean hasYear = chartData.get("getTime").contains(Integer.parseInt(dateYear));
                            if (hasYear) {
                                int position = chartData.get("getTime").indexOf(Integer.parseInt(dateYear));
                                // Unlike DAY and MONTH, YEAR values are written as their own
                                // string form, without DoubleToStr_2.
                                String data = chartData.get(waterType.name().toLowerCase()).get(position) + "";
                                series = series + data + ",";
                                int len = data.length();
                                if (len > maxlen) {
                                    maxlen = len;
                                }
                            } else {
                                series += "'',";
                            }
                            break;
                    }
                }
                // Closes the data array and the one series object; the result is a one-element
                // array ending in a trailing comma.
                series += "]";
                series += "}";
                series += ",";
                series += "]";

                String xGrid = "'";
                // The longest value string sets the width passed as the fifth argument, with a
                // minimum of 5. Length 5 gives 3, then 3 + 1 = 4, so "8%"; length 9 gives 7, then
                // 7 + 2 = 9, so "18%".
                maxlen = maxlen - 2;
                maxlen += (maxlen / 3);
                xGrid += (maxlen * 2) + "%";
                xGrid += "'";
                Log.d("zhongdian", "series=" + series + "xData=" + xData + "unit=" + unit + "interval=" + interval + "xGrid=" + xGrid);
                // Calls createChart in the page loaded by initWidget, passing axis labels, series,
                // unit, interval and width as JavaScript literals in that order.
                wbv_water.loadUrl("javascript:createChart(" + xData + ", " + series + ", " + unit + "," + interval + "," + xGrid + ");");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 返回
     *
     * @param v
     */
    public void onBtnBackClick(View v) {
        // The back button leaves through ActivityController rather than calling finish() directly.
        ActivityController.getInstance().removeActivity();
    }

    /*
    显示datepicker
     */
    public void onBtnDateClick(View v) {
        // The date, curve and tree panels share the screen, so opening one closes the others; the
        // Finish button is shown along with the picker.
        ll_curve.setVisibility(View.GONE);
        mTreeMonitor.setVisibility(View.GONE);
        if (datePicker.getVisibility() == View.GONE) {
            datePicker.setVisibility(View.VISIBLE);
            btn_finish.setVisibility(View.VISIBLE);
        } else {
            datePicker.setVisibility(View.GONE);
            btn_finish.setVisibility(View.GONE);
        }
    }

    /*
    显示或隐藏曲线类型选项
     */
    public void onBtnCurveClick(View v) {
        datePicker.setVisibility(View.GONE);
        mTreeMonitor.setVisibility(View.GONE);
        btn_finish.setVisibility(View.GONE);
        // Toggles the curve-type choices and hides the Finish button, since choosing a curve type
        // loads data by itself.
        if (ll_curve.getVisibility() == View.GONE) {
            ll_curve.setVisibility(View.VISIBLE);
        } else {
            ll_curve.setVisibility(View.GONE);
        }
    }

    /*
    显示流量图表
     */
    public void onBtnFlowClick(View v) {
        // waterType is set before the monitor check, so it takes effect on the next load even when
        // no monitor is chosen yet.
        waterType = WaterType.ACCUMULATED;
        ll_curve.setVisibility(View.GONE);
        if (monitorSelected == null) {
            Toast.makeText(getApplicationContext(), "请选择监测点", Toast.LENGTH_SHORT).show();
        } else {
            btn_curve.setText("流量");
            //加载流量数据
            if (!CommonUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
                return;
            } else {
                GetWebServiceData getWebServiceData = new GetWebServiceData();
                // "CURVE" refetches only the chart; the table keeps the data from the last full
                // load.
                getWebServiceData.execute("CURVE");
            }
        }
    }

    /*
    显示温度图表
     */
    public void onBtnTempClick(View v) {
        waterType = WaterType.TEMP;
        ll_curve.setVisibility(View.GONE);
        if (monitorSelected == null) {
            Toast.makeText(getApplicationContext(), "请选择监测点", Toast.LENGTH_SHORT).show();
        } else {
            btn_curve.setText("温度");
            //加载温度数据
            if (!CommonUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
                return;
            } else {
                GetWebServiceData getWebServiceData = new GetWebServiceData();
                getWebServiceData.execute("CURVE");
            }
        }
    }

    /*
    显示压力图表
     */
    public void onBtnPressureClick(View v) {
        waterType = WaterType.PRESSURE;
        ll_curve.setVisibility(View.GONE);
        if (monitorSelected == null) {
            Toast.makeText(getApplicationContext(), "请选择监测点", Toast.LENGTH_SHORT).show();
        } else {
            btn_curve.setText("压力");
            //加载压力图
            if (!CommonUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
                return;
            } else {
                GetWebServiceData getWebServiceData = new GetWebServiceData();
                getWebServiceData.execute("CURVE");
            }
        }
    }

    /*
    选择监测点
     */
    public void onBtnMonitorClick(View v) {
        // Toggles the monitor tree along with the Finish button, closing the date and curve
        // panels.
        datePicker.setVisibility(View.GONE);
        ll_curve.setVisibility(View.GONE);
        if (mTreeMonitor.getVisibility() == View.GONE) {
            mTreeMonitor.setVisibility(View.VISIBLE);
            btn_finish.setVisibility(View.VISIBLE);
        } else {
            mTreeMonitor.setVisibility(View.GONE);
            btn_finish.setVisibility(View.GONE);
        }
    }

    /*
    完成选项
     */
    public void onBtnFinishClick(View v) {
        // The handlers that open the picker and the tree each hide the other, so normally only one
        // of these branches runs and starts one load.
        if (datePicker.getVisibility() == View.VISIBLE) {
            datePicker.setVisibility(View.GONE);
            btn_finish.setVisibility(View.GONE);
            //加载图表
            dateSetFinished();
        }
        if (mTreeMonitor.getVisibility() == View.VISIBLE) {
            mTreeMonitor.setVisibility(View.GONE);
            btn_finish.setVisibility(View.GONE);
            //加载新的监测点的图表
            monitorSetFinished();
        }
    }

    private void dateSetFinished() {
        //重新加载图表和表格
        if (monitorSelected == null) {
            // Unlike monitorSetFinished, this path shows a toast when no monitor is selected.
            Toast.makeText(getApplicationContext(), "请选择监测点", Toast.LENGTH_SHORT).show();
        } else {
            if (!CommonUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
            } else {
                GetWebServiceData getWebServiceData = new GetWebServiceData();
                // The empty string makes the task fetch both chart and table for the current date
                // and cycle.
                getWebServiceData.execute("");
            }
        }
    }

    private void monitorSetFinished() {
        //读取并展示当前监测点的图表和表格
        if (monitorSelected != null) {
            if (!CommonUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
            } else {
                GetWebServiceData getWebServiceData = new GetWebServiceData();
                getWebServiceData.execute("");
            }
        }
    }

    /*
    显示流量表格
     */
    public void onBtnFlowShowClick(View v) {
        // Switching table tabs redraws from the tableData already held, with no network request.
        currentTable = 0;
        btn_table_flow.setBackgroundResource(R.drawable.buttonstyle_boder_on);
        btn_table_temp.setBackgroundResource(R.drawable.buttonstyle_boder_top);
        btn_table_pressure.setBackgroundResource(R.drawable.buttonstyle_boder_top);
        generateTable();
    }

    /*
    显示温度表格
     */
    public void onBtnTempShowClick(View v) {
        currentTable = 1;
        btn_table_flow.setBackgroundResource(R.drawable.buttonstyle_boder_top);
        btn_table_temp.setBackgroundResource(R.drawable.buttonstyle_boder_on);
        btn_table_pressure.setBackgroundResource(R.drawable.buttonstyle_boder_top);
        generateTable();
    }

    /*
    显示压力表格
     */
    public void onBtnPressureShowClick(View v) {
        currentTable = 2;
        btn_table_flow.setBackgroundResource(R.drawable.buttonstyle_boder_top);
        btn_table_temp.setBackgroundResource(R.drawable.buttonstyle_boder_top);
        btn_table_pressure.setBackgroundResource(R.drawable.buttonstyle_boder_on);
        generateTable();
    }

    /*
    按天显示图表
     */
    public void onDayClick(View v) {
        // The cycle tab updates the tab colors, closes the open panels, reformats the date button,
        // then reloads chart and table for the new period.
        cycle = Cycle.DAY;
        img_day_Anls.setImageResource(R.mipmap.tab_icon_day_p);
        tv_day_Anls.setTextColor(Color.parseColor("#65ce29"));
        img_month_Anls.setImageResource(R.mipmap.tab_icon_month_n);
        tv_month_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
        img_year_Anls.setImageResource(R.mipmap.tab_icon_year_n);
        tv_year_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
        datePicker.setVisibility(View.GONE);
        btn_finish.setVisibility(View.GONE);
        ll_curve.setVisibility(View.GONE);
        mTreeMonitor.setVisibility(View.GONE);
        // MONTH and DAY keep their values across cycle changes, so going back to DAY shows the
        // same date it had before.
        setDataPicker();
        dateSetFinished();
    }

    /*
    按月显示图表
     */
    public void onMonthClick(View v) {
        cycle = Cycle.MONTH;
        img_day_Anls.setImageResource(R.mipmap.tab_icon_day_n);
        tv_day_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
        img_month_Anls.setImageResource(R.mipmap.tab_icon_month_p);
        tv_month_Anls.setTextColor(Color.parseColor("#65ce29"));
        img_year_Anls.setImageResource(R.mipmap.tab_icon_year_n);
        tv_year_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
        setDataPicker();
        datePicker.setVisibility(View.GONE);
        btn_finish.setVisibility(View.GONE);
        ll_curve.setVisibility(View.GONE);
        mTreeMonitor.setVisibility(View.GONE);
        setDataPicker();
        dateSetFinished();
    }

    /*
    按年显示图表
     */
    public void onYearClick(View v) {
        cycle = Cycle.YEAR;
        img_day_Anls.setImageResource(R.mipmap.tab_icon_day_n);
        tv_day_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
        img_month_Anls.setImageResource(R.mipmap.tab_icon_month_n);
        tv_month_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
        img_year_Anls.setImageResource(R.mipmap.tab_icon_year_p);
        tv_year_Anls.setTextColor(Color.parseColor("#65ce29"));
        setDataPicker();
        datePicker.setVisibility(View.GONE);
        btn_finish.setVisibility(View.GONE);
        ll_curve.setVisibility(View.GONE);
        mTreeMonitor.setVisibility(View.GONE);
        setDataPicker();
        dateSetFinished();
    }

}
