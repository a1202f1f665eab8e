/*
 * Shows electricity analysis for one monitoring point. The user picks a point from a tree, a day,
 * month or year period, and energy (电量) or cost (电费); the screen then fills a table and draws
 * charts in two WebViews. The monitor list comes from an ACache entry or, on a cache miss, from
 * MonitorWebService through GetWebServiceData, which then selects the first node and runs the
 * first query. Every query runs the same AsyncTask with the cycle name: the background step turns
 * YEAR, MONTH and DAY into a time string and stores chartData and tableData in activity fields,
 * and onPostExecute renders them on the UI thread. Month and year draw a bar chart, day draws a
 * pie chart, and the table is filled in all three; cycle, elecShowType and monitorSelected are
 * shared state read by every step.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.actionbar.ActionBar;
import com.cn95598.enterprise.actionbar.ActionItem;
import com.cn95598.enterprise.base.BaseActivity;
import com.cn95598.enterprise.entity.Cycle;
import com.cn95598.enterprise.entity.ElecIdType;
import com.cn95598.enterprise.entity.ElecShowType;
import com.cn95598.enterprise.entity.MonitorInfo;
import com.cn95598.enterprise.entity.MonitorType;
import com.cn95598.enterprise.treeview.bean.MonitorBean;
import com.cn95598.enterprise.treeview.tree.bean.Node;
import com.cn95598.enterprise.treeview.tree.bean.SimpleTreeAdapter;
import com.cn95598.enterprise.treeview.tree.bean.TreeListViewAdapter;
import com.cn95598.enterprise.util.ACache;
import com.cn95598.enterprise.util.CommonUtils;
import com.cn95598.enterprise.util.DateHelper;
import com.cn95598.enterprise.util.Formatter;
import com.cn95598.enterprise.util.ToastUtil;
import com.cn95598.enterprise.web.ElectricAnlsWebService;
import com.cn95598.enterprise.web.MonitorWebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 电量分析
 */

public class ElectrAnlsActivity extends BaseActivity {

    /**
     * Wraps the bar-chart WebView; onMonthClick and onYearClick show it and hide ll_piechart, and
     * onDayClick does the reverse.
     */
    LinearLayout ll_columnChart;
    LinearLayout ll_piechart;
    WebView wbv_bar_elec;
    WebView wbv_pie_elec;
    Button btn_date;
    LinearLayout ll_price_tpe;
    Button btn_price_tpe;
    Button btn_tpe;
    Button btn_price;
    Button btn_finish;
    ProgressBar progressBar;
    /**
     * The selected period. It decides which picker fields show, the format of the query time,
     * whether chart data is requested, and whether the bar or the pie chart is drawn.
     */
    private Cycle cycle;
    private ActionBar mActionBar;


    @Override
    public void initView(Bundle savedInstanceState) {
        // The layout has to be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_electr_anls);
        btn_date = (Button)findViewById(R.id.btn_date);
        datePicker = (DatePicker)findViewById(R.id.datePicker);
        // Blocks focus on the picker's inner fields, so dates are changed with the spinners and
        // not by typing.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        calendar = Calendar.getInstance();
        ll_price_tpe = (LinearLayout)findViewById(R.id.ll_curve);
        btn_price_tpe = (Button)findViewById(R.id.btn_price_tpe);
        btn_tpe = (Button)findViewById(R.id.btn_accumulated);
        btn_price = (Button)findViewById(R.id.btn_temp);

        mTreeMonitor = (ListView)findViewById(R.id.lv_monitor);
        btn_monitor = (Button)findViewById(R.id.btn_monitor);
        btn_finish = (Button)findViewById(R.id.btn_finish);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        ll_piechart = (LinearLayout)findViewById(R.id.ll_piechart);
        wbv_pie_elec = (WebView)findViewById(R.id.wbv_pie_elec);
        // Both charts are drawn by scripts in bundled HTML pages, so JavaScript has to be on. The
        // pie page is loaded once, here; the bar page is loaded later by onMonthClick or
        // onYearClick, because each period uses its own page.
        wbv_pie_elec.getSettings().setJavaScriptEnabled(true);
        wbv_pie_elec.getSettings().setAllowFileAccess(true);
        wbv_pie_elec.loadUrl("file:///android_asset/echart/pie_chart_elec.html");

        ll_columnChart = (LinearLayout)findViewById(R.id.ll_columnChart);
        wbv_bar_elec = (WebView)findViewById(R.id.wbv_bar_elec);
        wbv_bar_elec.getSettings().setJavaScriptEnabled(true);
        wbv_bar_elec.getSettings().setAllowFileAccess(true);

        btn_tableElec = (Button)findViewById(R.id.btn_tableElec);
        btn_tablePrice = (Button)findViewById(R.id.btn_tablePrice);
        tbr_01 = (TextView)findViewById(R.id.tbr_01);
        tbr_11 = (TextView)findViewById(R.id.tbr_11);
        tbr_12 = (TextView)findViewById(R.id.tbr_12);
        tbr_21 = (TextView)findViewById(R.id.tbr_21);
        tbr_22 = (TextView)findViewById(R.id.tbr_22);
        tbr_31 = (TextView)findViewById(R.id.tbr_31);
        tbr_32 = (TextView)findViewById(R.id.tbr_32);
        tbr_41 = (TextView)findViewById(R.id.tbr_41);
        tbr_42 = (TextView)findViewById(R.id.tbr_42);
        tbr_51 = (TextView)findViewById(R.id.tbr_51);
        tbr_52 = (TextView)findViewById(R.id.tbr_52);

        lly_day_Anls= (LinearLayout) findViewById(R.id.lly_day_Anls);
        lly_month_Anls= (LinearLayout) findViewById(R.id.lly_month_Anls);
        lly_year_Anls= (LinearLayout) findViewById(R.id.lly_year_Anls);

        tv_day_Anls= (TextView) findViewById(R.id.tv_day_Anls);
        tv_month_Anls= (TextView) findViewById(R.id.tv_month_Anls);
        tv_year_Anls= (TextView) findViewById(R.id.tv_year_Anls);

        img_year_Anls= (ImageView) findViewById(R.id.img_year_Anls);
        img_month_Anls= (ImageView) findViewById(R.id.img_month_Anls);
        img_day_Anls= (ImageView) findViewById(R.id.img_day_Anls);

        mActionBar = (ActionBar)findViewById(R.id.actionbar);
        mActionBar.setActionbarTitle("电量分析");
        // The back icon in the action bar only finishes the activity.
        mActionBar.setHomeAction(new ActionItem(R.mipmap.titlebar_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
    }

    @Override
    public void initData() {
        // The range 0..100 matches the 50, 70 and 100 steps that doInBackground publishes.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        // Calendar months are zero-based, so 1 is added to keep MONTH one-based; for July,
        // calendar.get returns 6 and MONTH becomes 7.
        YEAR = calendar.get(Calendar.YEAR);
        MONTH = calendar.get(Calendar.MONTH) + 1;
        DAY = calendar.get(Calendar.DAY_OF_MONTH);
        btn_date.setText(YEAR + "-" + MONTH + "-" + DAY);
        // cycle has to be set before setDataPicker, which switches on it to pick the visible
        // picker fields and the button text.
        cycle = Cycle.DAY;
        setDataPicker();
        monitors = null;
        monitorSelected = null;
        mDataMonitor = new ArrayList<MonitorBean>();
        mAdapterMonitor = null;
        // The monitor list is cached under MonitorType.ELECTRICITY.name(). On a hit the tree is
        // built at once and the first query starts. On a miss a network check comes first, then a
        // "MONITOR" task whose onPostExecute builds the tree, stores the list and starts the first
        // query.
        ACache aCache = ACache.get(ElectrAnlsActivity.this);
        if(aCache.getAsObject(MonitorType.ELECTRICITY.name())==null) {
            if (!CommonUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
                // Without a network this return also skips the resets at the end of the method.
                return;
            }
            GetWebServiceData getWebServiceData = new GetWebServiceData();
            getWebServiceData.execute("MONITOR");
        }else{
            monitors = (List<MonitorInfo>) aCache.getAsObject(MonitorType.ELECTRICITY.name());
            setMonitorData();
            doFirstTask();
        }




        // Initial display state: energy for the charts and table 0 (electricity) for the table,
        // matching the currentTable comment.
        chartData = null;
        elecShowType = ElecShowType.TPE;
        tableData = null;
        currentTable = 0;
    }

    /**
     * Needs mAdapterMonitor built by setMonitorData with at least one node; both callers run it
     * only after the monitor list was loaded.
     */
    private void doFirstTask(){
        monitorSelected = mAdapterMonitor.getAllNodes().get(0);
        monitorSelected.setCheck(true);
        // Names longer than five characters are cut and given "..."; a seven-character name shows
        // its first five characters followed by "...".
        btn_monitor.setText(monitorSelected.getName().length() > 5
                ? monitorSelected.getName().substring(0, 5) + "..." : monitorSelected.getName());
        // Starts the first data query for the current cycle, which is DAY after initData.
        monitorSetFinished();
    }

    DatePicker datePicker;
    Calendar calendar;
    /**
     * The picked date, written by the picker listener and read by the background task and
     * generateBarChart to build time strings and date keys.
     */
    private int YEAR;
    private int MONTH;
    private int DAY;

    /**
     * Sets the picker's visible fields and the date button's text for the current cycle, then
     * re-binds the change listener. The nested children at index 1 and 2 of the picker's first
     * inner group are shown or hidden: DAY shows both, MONTH hides index 2, YEAR hides both.
     */
    private void setDataPicker(){
        if(datePicker!=null){
            switch (cycle){
                case DAY:
                    ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
                    ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
                    btn_date.setText(YEAR + "-" + MONTH + "-" + DAY);
                    break;
                case MONTH:
                    ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                    ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
                    btn_date.setText(YEAR + "-" + MONTH);
                    break;
                case YEAR:
                    ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                    ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                    btn_date.setText(YEAR + "");
                    break;
            }
        }

        // DatePicker months are zero-based while MONTH is kept one-based, hence MONTH - 1 here and
        // monthOfYear + 1 in the listener. Only the fields the current cycle uses are updated, so
        // in YEAR mode MONTH keeps its last value; DAY follows the picker, which keeps it within
        // the month picked.
        datePicker.init(YEAR, MONTH - 1,DAY, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                switch (cycle){
                    case DAY:
                        btn_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        YEAR = year;
                        MONTH = monthOfYear + 1;
                        DAY = dayOfMonth;
                        break;
                    case MONTH:
                        btn_date.setText(year + "-" + (monthOfYear + 1));
                        YEAR = year;
                        MONTH = monthOfYear + 1;
                        DAY = dayOfMonth;
                        break;
                    case YEAR:
                        btn_date.setText(year + "");
                        YEAR = year;
                        DAY = dayOfMonth;
                        break;
                }

            }
        });
    }

    /**
     * 监测点树
     */
    private List<MonitorInfo> monitors;
    /**
     * Tree rows built from monitors. Each call to setMonitorData appends to this list, and
     * initData gives it a fresh list.
     */
    private List<MonitorBean> mDataMonitor;
    /**
     * The checked tree node whose ID every data query sends; null until doFirstTask runs or a row
     * is clicked.
     */
    private Node monitorSelected;
    private TreeListViewAdapter mAdapterMonitor;
    ListView mTreeMonitor;
    Button btn_monitor;

    /**
     * Turns each MonitorInfo into a MonitorBean (ID, parent ID, text, wiring way) so the tree
     * adapter can nest the rows by parent. It then attaches the click listener and the adapter to
     * the list view. If the adapter constructor throws IllegalAccessException, mAdapterMonitor
     * stays null.
     */
    private void setMonitorData() {
        try {
            for (int i = 0; i < monitors.size(); i++) {
                mDataMonitor.add(new MonitorBean(monitors.get(i).getID(), monitors.get(i).getParentId(),
                        monitors.get(i).getText(), monitors.get(i).getWiringWay()));
            }
            mAdapterMonitor = new SimpleTreeAdapter<MonitorBean>(mTreeMonitor, ElectrAnlsActivity.this, mDataMonitor, 0, true);
            mAdapterMonitor.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Only one node is checked at a time: the previous node is unchecked before
                    // the new one is checked. A click only selects the node; data is fetched when
                    // the finish button is pressed.
                    if (monitorSelected == null) {
                        monitorSelected = node;
                    } else {
                        monitorSelected.setCheck(false);
                        monitorSelected = node;
                    }
                    monitorSelected.setCheck(true);
                    btn_monitor.setText(node.getName().length() > 5
                            ? node.getName().substring(0, 5) + "..." : node.getName());
                }
            });
            mTreeMonitor.setAdapter(mAdapterMonitor);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图表
     */
    HashMap<Object, ArrayList> chartData;
    /**
     * TPE shows energy and PRICE shows cost; it picks which series the bar and pie charts read.
     */
    ElecShowType elecShowType;

    /**
     * Builds JavaScript array literals from chartData and passes them to createChart in the page
     * loaded into wbv_bar_elec. chartData holds a "getDate" list of Integer dates and per-series
     * lists aligned with it by index. With no chartData the WebView is hidden instead. Exceptions
     * are caught and printed, so a bad entry leaves the chart as it was.
     */
    private void generateBarChart(){
        wbv_bar_elec.setVisibility(View.VISIBLE);
        if(chartData==null){
            wbv_bar_elec.setVisibility(View.GONE);
        }else{
            try {
                // Both values are quoted JavaScript strings picked from the label of
                // btn_price_tpe; any other label leaves them as the empty literal ''.
                String unit = "''";
                String type = "''";
                switch (btn_price_tpe.getText().toString()){
                    case "电费":
                        type = "'电费'";
                        unit = "'单位:元'";
                        break;
                    case "电量":
                        type = "'电量'";
                        unit = "'单位:kw.h'";
                        break;
                }

                // Passed as createChart's third argument: "3" for MONTH and "0" for DAY and YEAR.
                String interval = "0";
                switch (cycle){
                    case DAY:
                        break;
                    case MONTH:
                        interval = "3";
                        break;
                    case YEAR:
                        interval = "0";
                        break;
                }

                // The x labels are '1'..'n' with a trailing comma before the bracket, for example
                // ['1','2',...,'12',] for a year. DAY leaves dataNum at 0, so every array comes
                // out as [].
                String xData = "[";
                int dataNum = 0;
                switch (cycle){
                    case DAY:
                        break;
                    case MONTH:
                        // The count comes from DateHelper.getDayOfMonth, given a zero-padded
                        // year-month: YEAR 2023 and MONTH 7 give "2023-07".
                        dataNum = DateHelper.getDayOfMonth(YEAR + "-" + (MONTH < 10 ? "0" + MONTH : MONTH));
                        for (int j=0;j<dataNum;j++) {
                            xData = xData + "'" + (j + 1) + "',";
                        }
                        break;
                    case YEAR:
                        dataNum = 12;
                        for(int j=0;j<dataNum;j++){
                            xData = xData + "'" + (j + 1) + "',";
                        }
                        break;
                }
                xData = xData + "]";

                // The longest formatted value seen, starting at 5; later it sets the grid width
                // for the y-axis labels.
                int maxlen = 5; //最大数据长度
                String jData = "[";
                String pData = jData;
                String gData = jData;
                String fData = jData;
                // One entry per x label in each of the four series, so the bars stay aligned with
                // the labels.
                for (int i=0;i<dataNum;i++) {
                    String date = "";
                    switch (cycle){
                        case MONTH:
                            int day = i +1;
                            // The key matches the Integer dates in chartData: for YEAR 2023, MONTH
                            // 7 and i 4 the day is 5, giving "20230705". In YEAR mode, month 3
                            // gives "202303".
                            date = "" + YEAR + (MONTH < 10 ? "0" + MONTH : MONTH) + (day < 10 ? "0" + day : day);
                            break;
                        case YEAR:
                            int month = i + 1;
                            date = "" + YEAR + (month < 10 ? "0" + month : month);
                            break;
                    }


                    // The date's index in "getDate" is used to read the same position in the
                    // series lists for the chosen show type.
                    boolean hasDate = chartData.get("getDate").contains(Integer.parseInt(date));
                    if(hasDate) {
                        int position = chartData.get("getDate").indexOf(Integer.parseInt(date));

                        if (elecShowType == ElecShowType.PRICE) {
                            String fdata = Formatter.DoubleToStr_2((Double) chartData.get("fPrice").get(position));
                            String gdata = Formatter.DoubleToStr_2((Double) chartData.get("gPrice").get(position));
                            String pdata = Formatter.DoubleToStr_2((Double) chartData.get("pPrice").get(position));
                            String jdata = Formatter.DoubleToStr_2((Double) chartData.get("jPrice").get(position));
                            fData = fData + fdata + ",";
                            gData = gData + gdata + ",";
                            pData = pData + pdata + ",";
                            jData = jData + jdata + ",";

                            if(fdata.length()>maxlen) maxlen = fdata.length();
                            if(gdata.length()>maxlen) maxlen = gdata.length();
                            if(pdata.length()>maxlen) maxlen = pdata.length();
                            if(jdata.length()>maxlen) maxlen = jdata.length();

                        } else if (elecShowType == ElecShowType.TPE) {
                            String fdata = Formatter.DoubleToStr_2((Double) chartData.get("fTpe").get(position));
                            String gdata = Formatter.DoubleToStr_2((Double) chartData.get("gTpe").get(position));
                            String pdata = Formatter.DoubleToStr_2((Double) chartData.get("pTpe").get(position));
                            String jdata = Formatter.DoubleToStr_2((Double) chartData.get("jTpe").get(position));
                            fData = fData + fdata + ",";
                            gData = gData + gdata + ",";
                            pData = pData + pdata + ",";
                            jData = jData + jdata + ",";

                            if(fdata.length()>maxlen) maxlen = fdata.length();
                            if(gdata.length()>maxlen) maxlen = gdata.length();
                            if(pdata.length()>maxlen) maxlen = pdata.length();
                            if(jdata.length()>maxlen) maxlen = jdata.length();
                        }

                    }else {
                        // A date with no entry in chartData gets '' in each series, which keeps
                        // its slot so later values do not shift left.
                        fData = fData + "'',";
                        gData = gData + "'',";
                        pData = pData + "'',";
                        jData = jData + "'',";
                    }
                }
                fData = fData + "]";
                gData = gData + "]";
                pData = pData + "]";
                jData = jData + "]";

                //计算X轴grid的width
                String xGrid = "'";
                // Grid width in percent from the longest value: the default 5 gives 3 + 1 = 4 and
                // '8%'; a value of 8 characters such as "12345.67" gives 6 + 2 = 8 and '16%'.
                maxlen = maxlen - 2;
                maxlen = maxlen + maxlen / 3;
                xGrid = xGrid + maxlen * 2 + "%"; //百分比
                xGrid = xGrid + "'";

                // The arguments go in this order: labels, unit, interval, then the f, g, p and j
                // series, type and grid width. Strings are already quoted above, so the call is
                // valid JavaScript when concatenated.
                wbv_bar_elec.loadUrl("javascript:" +
                        "createChart(" + xData + ", " + unit + ", " + interval + ", "+
                        fData + "," + gData + "," + pData + "," + jData + "," + type+","+xGrid + ");");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the day pie from the four parts in tableData for the show type, in the order f, p, g,
     * j, labelled 峰, 平, 谷, 尖. Each value is written into the object literal through string
     * concatenation, and the WebView is hidden when tableData is null.
     */
    private void generatePieChart(){
        wbv_pie_elec.setVisibility(View.VISIBLE);
        if(tableData==null){
            wbv_pie_elec.setVisibility(View.GONE);
        }else{
            try{
                String datas = "[";
                String legends = "[";
                switch (elecShowType){
                    case PRICE:
                        datas = datas + "{value:"+tableData.get("fPrice")+", name:'峰电费'},";
                        datas = datas + "{value:"+tableData.get("pPrice")+", name:'平电费'},";
                        datas = datas + "{value:"+tableData.get("gPrice")+", name:'谷电费'},";
                        datas = datas + "{value:"+tableData.get("jPrice")+", name:'尖电费'},";
                        legends = legends + "{name:'峰电费',icon : 'bar',},";
                        legends = legends + "{name:'平电费',icon : 'bar',},";
                        legends = legends + "{name:'谷电费',icon : 'bar',},";
                        legends = legends + "{name:'尖电费',icon : 'bar',},";
                        break;
                    case TPE:
                        datas = datas + "{value:"+tableData.get("fTpe")+", name:'峰电量'},";
                        datas = datas + "{value:"+tableData.get("pTpe")+", name:'平电量'},";
                        datas = datas + "{value:"+tableData.get("gTpe")+", name:'谷电量'},";
                        datas = datas + "{value:"+tableData.get("jTpe")+", name:'尖电量'},";
                        legends = legends + "{name:'峰电量',icon : 'bar',},";
                        legends = legends + "{name:'平电量',icon : 'bar',},";
                        legends = legends + "{name:'谷电量',icon : 'bar',},";
                        legends = legends + "{name:'尖电量',icon : 'bar',},";
                        break;
                }
                datas = datas + "]";
                legends = legends + "]";
                // Calls createChart in the pie page loaded in initView, with the data array and
                // the legend array.
                wbv_pie_elec.loadUrl("javascript:" +
                        "createChart(" + datas + ","  + legends + ");");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the other two pop-up panels, then toggles the picker together with the finish button.
     */
    public void onBtnDateClick(View v){
        ll_price_tpe.setVisibility(View.GONE);
        mTreeMonitor.setVisibility(View.GONE);
        if(datePicker.getVisibility()==View.GONE){
            datePicker.setVisibility(View.VISIBLE);
            btn_finish.setVisibility(View.VISIBLE);
        }else{
            datePicker.setVisibility(View.GONE);
            btn_finish.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the energy/cost chooser and hides the picker, the tree and the finish button; it
     * starts no query.
     */
    public void onBtnPriceTpeClick(View v){
        datePicker.setVisibility(View.GONE);
        mTreeMonitor.setVisibility(View.GONE);
        btn_finish.setVisibility(View.GONE);
        if(ll_price_tpe.getVisibility()==View.GONE){
            ll_price_tpe.setVisibility(View.VISIBLE);
        }else{
            ll_price_tpe.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws from data already fetched, without a new request. The pie is used only in DAY with
     * table data; otherwise the bar chart is redrawn, which hides itself when chartData is null.
     */
    public void onBtnTpeShowClick(View v){
        elecShowType = ElecShowType.TPE;
        btn_price_tpe.setText("电量");
        ll_price_tpe.setVisibility(View.GONE);
        if(tableData==null || cycle!=Cycle.DAY)
            generateBarChart();
        else
            generatePieChart();
    }

    public void onBtnPriceShowClick(View v){
        elecShowType = ElecShowType.PRICE;
        btn_price_tpe.setText("电费");
        ll_price_tpe.setVisibility(View.GONE);
        if(tableData==null || cycle!=Cycle.DAY)
            generateBarChart();
        else
            generatePieChart();
    }

    /**
     * Toggles the monitor tree together with the finish button and hides the picker and the
     * chooser.
     */
    public void onBtnMonitorClick(View v){
        datePicker.setVisibility(View.GONE);
        ll_price_tpe.setVisibility(View.GONE);
        if(mTreeMonitor.getVisibility()==View.GONE){
            mTreeMonitor.setVisibility(View.VISIBLE);
            btn_finish.setVisibility(View.VISIBLE);
        }else{
            mTreeMonitor.setVisibility(View.GONE);
            btn_finish.setVisibility(View.GONE);
        }
    }

    /**
     * Confirms whichever panel is open: a visible picker leads to a query for the new date, and a
     * visible tree to a query for the new monitor. The two branches are checked separately.
     */
    public void onBtnFinishClick(View v){
        if(datePicker.getVisibility()==View.VISIBLE) {
            datePicker.setVisibility(View.GONE);
            btn_finish.setVisibility(View.GONE);
            dateSetFinished();
        }
        if(mTreeMonitor.getVisibility()==View.VISIBLE) {
            mTreeMonitor.setVisibility(View.GONE);
            btn_finish.setVisibility(View.GONE);
            monitorSetFinished();
        }
    }
    /**
     * Queries data for the selected monitor and the current cycle. Unlike monitorSetFinished, it
     * shows a "select a monitor" toast when none is chosen. Without a network it only shows a
     * toast and starts no task.
     */
    private void dateSetFinished(){
        if(monitorSelected==null) {
            Toast.makeText(getApplicationContext(), "请选择监测点", Toast.LENGTH_SHORT).show();
        }else{
            if (!CommonUtils.isNetWorkConnected(ElectrAnlsActivity.this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
                return;
            }
            // The cycle name passed here comes back to onPostExecute, which uses it to tell a data
            // query from the "MONITOR" load.
            GetWebServiceData getWebServiceData = new GetWebServiceData();
            switch (cycle){
                case DAY:
                    getWebServiceData.execute("DAY");
                    break;
                case MONTH:
                    getWebServiceData.execute("MONTH");
                    break;
                case YEAR:
                    getWebServiceData.execute("YEAR");
                    break;
            }
        }
    }

    /**
     * Runs the same query as dateSetFinished, but does nothing when no monitor is selected.
     */
    private void monitorSetFinished(){
        if(monitorSelected!=null) {
            if (!CommonUtils.isNetWorkConnected(ElectrAnlsActivity.this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
                return;
            }
            GetWebServiceData getWebServiceData = new GetWebServiceData();
            switch (cycle){
                case DAY:
                    getWebServiceData.execute("DAY");
                    break;
                case MONTH:
                    getWebServiceData.execute("MONTH");
                    break;
                case YEAR:
                    getWebServiceData.execute("YEAR");
                    break;
            }
        }

    }

    /**
     * 表格数据
     */
    HashMap<String,Object> tableData;
    Button btn_tableElec;
    Button btn_tablePrice;
    TextView tbr_01;
    TextView tbr_11;
    TextView tbr_12;
    TextView tbr_21;
    TextView tbr_22;
    TextView tbr_31;
    TextView tbr_32;
    TextView tbr_41;
    TextView tbr_42;
    TextView tbr_51;
    TextView tbr_52;

    /**
     * Blanks the ten value cells but keeps the tbr_01 header and the show-type buttons.
     */
    private void clearTableData(){
        tbr_11.setText("");
        tbr_12.setText("");
        tbr_21.setText("");
        tbr_22.setText("");
        tbr_31.setText("");
        tbr_32.setText("");
        tbr_41.setText("");
        tbr_42.setText("");
        tbr_51.setText("");
        tbr_52.setText("");
    }

    private int currentTable;  //当前表格 0 - 电量， 1 - 电费
    /**
     * Fills the cells from tableData with the table chosen by currentTable. A missing key or a
     * non-Double value throws in the setter; that exception is caught here, and the cells set
     * before it keep their new values.
     */
    private void generateTable(){
        try {
            switch (currentTable) {
                case 0:
                    setTpeTable();
                    break;
                case 1:
                    setPriceTable();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Highlights the energy button, dims the cost button and redraws the table from the data
     * already held.
     */
    public void onBtnTpeClick(View v){
        currentTable = 0;
        btn_tableElec.setBackgroundResource(R.drawable.buttonstyle_boder_on);
        btn_tablePrice.setBackgroundResource(R.drawable.buttonstyle_boder_top);
        generateTable();
    }

    public void onBtnPriceClick(View v){
        currentTable = 1;
        btn_tableElec.setBackgroundResource(R.drawable.buttonstyle_boder_top);
        btn_tablePrice.setBackgroundResource(R.drawable.buttonstyle_boder_on);
        generateTable();
    }

    /**
     * Each row holds a formatted amount and its ratio, shown as given. The last row holds the
     * total, with its ratio cell blank.
     */
    private void setTpeTable(){
        tbr_01.setText("电量（kw.h）");
        tbr_11.setText(Formatter.DoubleToStr_2((Double)tableData.get("fTpe")));
        tbr_12.setText(tableData.get("fTpeRatio").toString());
        tbr_21.setText(Formatter.DoubleToStr_2((Double)tableData.get("pTpe")));
        tbr_22.setText(tableData.get("pTpeRatio").toString());
        tbr_31.setText(Formatter.DoubleToStr_2((Double)tableData.get("gTpe")));
        tbr_32.setText(tableData.get("gTpeRatio").toString());
        tbr_41.setText(Formatter.DoubleToStr_2((Double)tableData.get("jTpe")));
        tbr_42.setText(tableData.get("jTpeRatio").toString());
        tbr_51.setText(Formatter.DoubleToStr_2((Double)tableData.get("totalTpe")));
        tbr_52.setText("");
    }

    private void setPriceTable(){
        tbr_01.setText("电费（元）");
        tbr_11.setText(Formatter.DoubleToStr_2((Double)tableData.get("fPrice")));
        tbr_12.setText(tableData.get("fPriceRatio").toString());
        tbr_21.setText(Formatter.DoubleToStr_2((Double)tableData.get("pPrice")));
        tbr_22.setText(tableData.get("pPriceRatio").toString());
        tbr_31.setText(Formatter.DoubleToStr_2((Double)tableData.get("gPrice")));
        tbr_32.setText(tableData.get("gPriceRatio").toString());
        tbr_41.setText(Formatter.DoubleToStr_2((Double)tableData.get("jPrice")));
        tbr_42.setText(tableData.get("jPriceRatio").toString());
        tbr_51.setText(Formatter.DoubleToStr_2((Double)tableData.get("totalPrice")));
        tbr_52.setText("");
    }

    //LinearLayout布局
    LinearLayout lly_day_Anls;
    LinearLayout lly_month_Anls;
    LinearLayout lly_year_Anls;

    //按钮布局
    TextView tv_day_Anls;
    TextView tv_month_Anls;
    TextView tv_year_Anls;

    //图标按钮
    ImageView img_year_Anls;
    ImageView img_month_Anls;
    ImageView img_day_Anls;

    //日
    public void onDayClick(View v){

        // 将日的图标和文字的颜色设为绿色，否则设为灰色
        cycle = Cycle.DAY;

        // The selected tab gets the _p icon and green text; the other two get the _n icon and grey
        // text.
        img_day_Anls.setImageResource(R.mipmap.tab_icon_day_p);
        tv_day_Anls.setTextColor(Color.parseColor("#65ce29"));

        img_month_Anls.setImageResource(R.mipmap.tab_icon_month_n);
        tv_month_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));

        img_year_Anls.setImageResource(R.mipmap.tab_icon_year_n);
        tv_year_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));

        datePicker.setVisibility(View.GONE);
        btn_finish.setVisibility(View.GONE);
        ll_price_tpe.setVisibility(View.GONE);
        mTreeMonitor.setVisibility(View.GONE);

        // Day shows the pie container. The pie page stays the one loaded in initView, so it is not
        // reloaded here.
        ll_piechart.setVisibility(View.VISIBLE);
        ll_columnChart.setVisibility(View.GONE);

        // setDataPicker relabels the date button for the new cycle before the query that uses the
        // same date fields.
        setDataPicker();
        dateSetFinished();

    }
    //月
    public void onMonthClick(View v){

        img_day_Anls.setImageResource(R.mipmap.tab_icon_day_n);
        tv_day_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));

        cycle = Cycle.MONTH;

        img_month_Anls.setImageResource(R.mipmap.tab_icon_month_p);
        tv_month_Anls.setTextColor(Color.parseColor("#65ce29"));

        img_year_Anls.setImageResource(R.mipmap.tab_icon_year_n);
        tv_year_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));

        datePicker.setVisibility(View.GONE);
        btn_finish.setVisibility(View.GONE);
        ll_price_tpe.setVisibility(View.GONE);
        mTreeMonitor.setVisibility(View.GONE);

        ll_piechart.setVisibility(View.GONE);
        ll_columnChart.setVisibility(View.VISIBLE);

        // Loads the month bar page, so the createChart call made later by onPostExecute runs
        // against the month layout.
        wbv_bar_elec.loadUrl("file:///android_asset/echart/bar_chart_elec_month.html");

        setDataPicker();
        dateSetFinished();

    }
    //年
    public void onYearClick(View v){

        img_day_Anls.setImageResource(R.mipmap.tab_icon_day_n);
        tv_day_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));

        img_month_Anls.setImageResource(R.mipmap.tab_icon_month_n);
        tv_month_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));

        cycle = Cycle.YEAR;
        img_year_Anls.setImageResource(R.mipmap.tab_icon_year_p);
        tv_year_Anls.setTextColor(Color.parseColor("#65ce29"));

        datePicker.setVisibility(View.GONE);
        btn_finish.setVisibility(View.GONE);
        ll_price_tpe.setVisibility(View.GONE);
        mTreeMonitor.setVisibility(View.GONE);

        ll_piechart.setVisibility(View.GONE);
        ll_columnChart.setVisibility(View.VISIBLE);

        // Loads the year page; the year bars use 12 labels and interval "0".
        wbv_bar_elec.loadUrl("file:///android_asset/echart/bar_chart_elec_year.html");

        setDataPicker();
        dateSetFinished();

    }


    /**
     * 后台执行
     */
    private class GetWebServiceData extends AsyncTask<String,Integer,String>{
        @Override
        protected void onPreExecute() {
            // Shown at 0 and hidden by onPostExecute after rendering.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The progress steps are 50 at start, 70 after the chart request and 100 when
                // done; the "MONITOR" load jumps from 50 to 100.
                publishProgress(50);
                ElectricAnlsWebService electricAnlsWebService = new ElectricAnlsWebService();
                String time = null;
                // The task has two uses: "MONITOR" loads the monitor list into monitors, and any
                // cycle name queries data for monitorSelected.
                if(params[0].equals("MONITOR")) {
                    monitors = new MonitorWebService().getMonitor(MonitorType.ELECTRICITY);
                    publishProgress(100);
                }
                else {
                    // Zero-padded time strings: for 2023, 7 and 5, DAY gives "2023-07-05", MONTH
                    // gives "2023-07" and YEAR gives "2023".
                    switch (params[0]) {
                        case "DAY":
                            time = "" + YEAR + "-" + (MONTH < 10 ? "0" + MONTH : MONTH) + "-" + (DAY < 10 ? "0" + DAY : DAY);
                            break;
                        case "MONTH":
                            time = "" + YEAR + "-" + (MONTH < 10 ? "0" + MONTH : MONTH);
                            break;
                        case "YEAR":
                            time = "" + YEAR;
                            break;
                    }
                    // Chart data is requested only for month and year; in DAY chartData keeps its
                    // previous value, and onPostExecute does not use it then.
                    if (cycle != Cycle.DAY) {
                        chartData = electricAnlsWebService.getELECChartData(String.valueOf(monitorSelected.getId()), ElecIdType.monitor, time, cycle);
                    }
                    Log.d("zhongdian","数值"+String.valueOf(monitorSelected.getId()));

                    publishProgress(70);
                    // tableData is fetched for every cycle and stored in the field, which
                    // onPostExecute reads on the UI thread.
                    tableData = electricAnlsWebService.getELECTableData(String.valueOf(monitorSelected.getId()), ElecIdType.monitor, time, cycle);
                    publishProgress(100);
                }
                // A fixed 500 ms pause before the result is handed to onPostExecute.
                Thread.sleep(500);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            // The task's argument is returned unchanged, so onPostExecute can branch on it.
            return params[0];
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the values passed to publishProgress.
            progressBar.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String param) {
            super.onPostExecute(param);
            try {
                if (param.equals("MONITOR")) {
                    // A failed monitor request leaves monitors null, or empty. Then nothing is
                    // cached and no first query runs.
                    if (monitors != null && !monitors.isEmpty()) {
                        setMonitorData();
                        // 监测点列表保存到本地缓存，下次进入时直接从缓存获取
                        ACache aCache = ACache.get(ElectrAnlsActivity.this);
                        aCache.put(MonitorType.ELECTRICITY.name(), (Serializable) monitors, 172800); // 缓存两天
                        doFirstTask();
                    }
                }
                else {
                    // Bars are drawn only for month and year, matching the chart request in
                    // doInBackground.
                    if(cycle!=Cycle.DAY) {
                        if (chartData == null) {
                            Toast.makeText(getApplicationContext(), "暂无图表数据", Toast.LENGTH_SHORT).show();
                            wbv_bar_elec.reload(); // the page again, without the last selection's bars
                        } else {
                            generateBarChart();
                        }
                    }
                    // With no table data the cells are blanked and the pie page is loaded again,
                    // empty.
                    if(tableData==null){
                        Toast.makeText(getApplicationContext(), "暂无表格数据", Toast.LENGTH_SHORT).show();
                        clearTableData();
                        if(cycle==Cycle.DAY) {
                            wbv_pie_elec.reload();
                        }
                    }else{
                        generateTable();
                        if(cycle==Cycle.DAY) {
                            generatePieChart();
                        }
                    }
                }
                // Hidden only after rendering ends without an exception.
                progressBar.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
