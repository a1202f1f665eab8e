/*
 * Lets the user pick a monitoring point, a day, month or year period and a date, fetches chart and
 * summary data for that choice on a background task, and shows it as a line chart in a WebView
 * plus a five-tab average and maximum table. Start-up reads the monitor list from ACache or, on a
 * cache miss, from the web service; once the list exists, setMonitorData builds the tree and
 * doFirstTask checks the first node, builds the curve menu and requests data. Each period tab,
 * confirmed date or confirmed monitor starts a new GetWebServiceData task, and its onPostExecute
 * calls generateChart and generateTable. Those two read shared fields: chartData, tableData,
 * cycle, YEAR, MONTH, DAY, curveSelected and wiringWay. The curve menu is rebuilt from the chosen
 * monitor's wiringWay, and the popup callback keeps curveSelected within one parent group. The
 * date, curve and monitor buttons each hide the other two overlays before toggling their own.
 */
package com.cn95598.enterprise.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.actionbar.ActionBar;
import com.cn95598.enterprise.actionbar.ActionItem;
import com.cn95598.enterprise.base.BaseActivity;
import com.cn95598.enterprise.entity.Cycle;
import com.cn95598.enterprise.entity.MonitorInfo;
import com.cn95598.enterprise.entity.MonitorType;
import com.cn95598.enterprise.popupwindow.bean.ChildBean;
import com.cn95598.enterprise.popupwindow.bean.ParentBean;
import com.cn95598.enterprise.popupwindow.view.SelectPopupWindow;
import com.cn95598.enterprise.treeview.bean.MonitorBean;
import com.cn95598.enterprise.treeview.tree.bean.Node;
import com.cn95598.enterprise.treeview.tree.bean.SimpleTreeAdapter;
import com.cn95598.enterprise.treeview.tree.bean.TreeListViewAdapter;
import com.cn95598.enterprise.util.ACache;
import com.cn95598.enterprise.util.ActivityController;
import com.cn95598.enterprise.util.CommonUtils;
import com.cn95598.enterprise.util.DateHelper;
import com.cn95598.enterprise.util.Formatter;
import com.cn95598.enterprise.util.LogUtil;
import com.cn95598.enterprise.util.ToastUtil;
import com.cn95598.enterprise.web.EnergyAnlsWebService;
import com.cn95598.enterprise.web.MonitorWebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Most fields are shared state: monitors, chartData and tableData are written in
 * GetWebServiceData.doInBackground on a worker thread, and are read by UI-thread methods after
 * onPostExecute runs.
 */
public class EnergyAnlsActivity extends BaseActivity {
    private ActionBar mActionBar;
    /**
     * Hosts the chart page from the app assets; generateChartView draws by calling that page's
     * createChart function through a javascript: URL.
     */
    WebView wbv_energy;
    Button btn_date, btn_curve, btn_cancle, btn_finish, btn_monitor;
    /**
     * Tab buttons for the five tables; only the one matching currentTable gets the
     * buttonstyle_boder_on background.
     */
    Button btn_P, btn_PF, btn_I, btn_U, btn_Q;
    /**
     * Shown at 0 in onPreExecute, advanced to 50, 70 and 100 through publishProgress, and hidden
     * again at the end of onPostExecute.
     */
    ProgressBar progressBar;
	
    /**
     * Period tabs; the selected tab gets its _p icon and the green text colour, and the others get
     * the _n icon and grey text.
     */
    LinearLayout lly_day_Anls, lly_month_Anls, lly_year_Anls;
	TextView tv_day_Anls, tv_month_Anls, tv_year_Anls;
	ImageView img_year_Anls, img_month_Anls, img_day_Anls;
	ListView mTreeMonitor;
	View popupCurve;//曲线选择
	DatePicker datePicker;//日期选择
	
	/**
	 * Used only in initStatus to seed YEAR, MONTH and DAY with today's date.
	 */
	Calendar calendar;
    /**
     * YEAR, MONTH and DAY hold the selected date. MONTH is 1-based (1 to 12), unlike Calendar and
     * DatePicker, so it is shifted by one wherever it crosses into or out of them.
     */
    private int YEAR;
    private int MONTH;
    private int DAY;
    /**
     * Picks the request command, the timestamp layout matched in chartData, the x-axis labels and
     * the max-time format in getMaxTime.
     */
    private Cycle cycle;
    
    /**
     * Replaced with a new popup each time setCurveData runs; onBtnCancleClick and selectCategory
     * refresh its list after changing check marks.
     */
    private SelectPopupWindow mPopupWindow = null;// 曲线选择
    //曲线选择数据源
    private ArrayList<ParentBean> parentData = new ArrayList<>();
	private ArrayList<ArrayList<ChildBean>> childData = new ArrayList<>();
	/**
	 * Curves chosen for the chart; selectCategory keeps them all in one parent group, so they
	 * share one unit.
	 */
	private ArrayList<ChildBean> curveSelected = null;
	//监测点数据
	private List<MonitorInfo> monitors = null;// 远程获取到的监测点列表
	/**
	 * The one node shown as checked in the tree; its id is sent with every chart and table
	 * request.
	 */
	private Node monitorSelected = null;// 当前选中的监测点名称
	private TreeListViewAdapter mAdapterMonitor;//监测点树型控件适配器
	private List<MonitorBean> mDataMonitor = new ArrayList<MonitorBean>();	//监测点数据源
	
	/**
	 * Cells are named tbr_RC: R is the row 1 to 6, and C is the column: 0 label, 1 average, 2
	 * maximum, 3 time of the maximum.
	 */
	TableRow tr_1, tr_2, tr_3, tr_4, tr_5, tr_6;
	TextView tbr_10,tbr_11,tbr_12,tbr_13,tbr_20,tbr_21,tbr_22,tbr_23;
	TextView tbr_30,tbr_31,tbr_32,tbr_33,tbr_40,tbr_41,tbr_42,tbr_43;
	TextView tbr_50,tbr_51,tbr_52,tbr_53,tbr_60,tbr_61,tbr_62,tbr_63;
	
	/**
	 * Under the String key "getTime" it holds the list of timestamps. Under each curve id (a
	 * ChildBean id, boxed to Integer) it holds a value list in the same order, so one index finds
	 * a point's value for any curve.
	 */
	HashMap<Object, ArrayList> chartData=null;
	/**
	 * Keys follow the pattern quantity plus Avg, Max or MaxTime, for example "pAvg", "pMax",
	 * "pMaxTime"; each value is shown through toString().
	 */
	HashMap<String, Object> tableData=null;
	
	/**
	 * 0 to 4 select the P, PF, I, U and Q tables, matching the tab handlers below.
	 */
	private int currentTable=0;
	/**
	 * Copied from the selected monitor in initCurveData. 1 gives per-phase curves and rows; 0 or 2
	 * give the reduced set. Any other value leaves the curve menu empty and the P, I, U and Q
	 * tables unchanged.
	 */
	int wiringWay;

    @Override
    public void initView(Bundle savedInstanceState) {
        // The layout must be set before initWidget looks up any view by id.
        setContentView(R.layout.activity_energy_anls);
        initWidget();
    }

    @Override
    public void initData() {
        try {
            // An exception here is only printed, which can leave the date, tabs or monitor list
            // half set up.
            initStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        btn_date = (Button) findViewById(R.id.btn_date);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		// Keeps the picker's child views from taking focus; the picker is still used through its
		// change listener in setDataPicker.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mTreeMonitor = (ListView) findViewById(R.id.lv_monitor);
        btn_monitor = (Button) findViewById(R.id.btn_monitor);
		
		popupCurve = findViewById(R.id.lv_curve);
        btn_curve = (Button) findViewById(R.id.btn_curve);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);

        wbv_energy = (WebView) findViewById(R.id.wbv_energy);
        WebSettings settings = wbv_energy.getSettings();
		// JavaScript must be on for the javascript:createChart calls made by generateChartView and
		// for the page's own chart code.
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
        // The page loads asynchronously; a chart call sent before it has loaded has no createChart
        // to run.
        wbv_energy.loadUrl("file:///android_asset/echart/line_chart_energy.html");
        
        btn_P = (Button) findViewById(R.id.btn_P);
        btn_PF = (Button) findViewById(R.id.btn_PF);
        btn_I = (Button) findViewById(R.id.btn_I);
        btn_U = (Button) findViewById(R.id.btn_U);
        btn_Q = (Button) findViewById(R.id.btn_Q);
        
        tbr_10=(TextView) findViewById(R.id.tbr_10);
        tbr_11=(TextView) findViewById(R.id.tbr_11);
        tbr_12=(TextView) findViewById(R.id.tbr_12);
        tbr_13=(TextView) findViewById(R.id.tbr_13);
        tbr_20=(TextView) findViewById(R.id.tbr_20);
        tbr_21=(TextView) findViewById(R.id.tbr_21);
        tbr_22=(TextView) findViewById(R.id.tbr_22);
        tbr_23=(TextView) findViewById(R.id.tbr_23);
        tbr_30=(TextView) findViewById(R.id.tbr_30);
        tbr_31=(TextView) findViewById(R.id.tbr_31);
        tbr_32=(TextView) findViewById(R.id.tbr_32);
        tbr_33=(TextView) findViewById(R.id.tbr_33);
        tbr_40=(TextView) findViewById(R.id.tbr_40);
        tbr_41=(TextView) findViewById(R.id.tbr_41);
        tbr_42=(TextView) findViewById(R.id.tbr_42);
        tbr_43=(TextView) findViewById(R.id.tbr_43);
        
        tbr_50=(TextView) findViewById(R.id.tbr_50);
        tbr_51=(TextView) findViewById(R.id.tbr_51);
        tbr_52=(TextView) findViewById(R.id.tbr_52);
        tbr_53=(TextView) findViewById(R.id.tbr_53);
        tbr_60=(TextView) findViewById(R.id.tbr_60);
        tbr_61=(TextView) findViewById(R.id.tbr_61);
        tbr_62=(TextView) findViewById(R.id.tbr_62);
        tbr_63=(TextView) findViewById(R.id.tbr_63);
        
        tr_1=(TableRow) findViewById(R.id.tr_1);
        tr_2=(TableRow) findViewById(R.id.tr_2);
        tr_3=(TableRow) findViewById(R.id.tr_3);
        tr_4=(TableRow) findViewById(R.id.tr_4);
        tr_5=(TableRow) findViewById(R.id.tr_5);
        tr_6=(TableRow) findViewById(R.id.tr_6);
        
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
        mActionBar.setActionbarTitle("电能分析");
        // The title-bar back icon just finishes this activity.
        mActionBar.setHomeAction(new ActionItem(R.mipmap.titlebar_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
    }

    /**
     * 根据初始状态初始化界面
     */
    private void initStatus() {
    	// The bar reports the fetch in three steps (50, 70, 100) out of this maximum of 100.
    	progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);//默认隐藏进度条
	
    	calendar = Calendar.getInstance();
        YEAR = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so +1 stores the 1 to 12 value the rest of the class uses.
        MONTH = calendar.get(Calendar.MONTH) + 1;
        DAY = calendar.get(Calendar.DAY_OF_MONTH);
        
        // The date button shows unpadded numbers, e.g. month 3, day 7 appear as "3" and "7";
        // padding is added only when building requests and timestamps.
        btn_date.setText(YEAR + "-" + MONTH + "-" + DAY);
        cycle = Cycle.DAY;
        
        curveSelected = new ArrayList<ChildBean>();
        btn_curve.setText("曲线选择");
        
        monitorSelected = null;
        btn_monitor.setText("监测点");
        
        cycle = Cycle.DAY;
		img_day_Anls.setImageResource(R.mipmap.tab_icon_day_p);
		tv_day_Anls.setTextColor(Color.parseColor("#65ce29"));
		img_month_Anls.setImageResource(R.mipmap.tab_icon_month_n);
		tv_month_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
		img_year_Anls.setImageResource(R.mipmap.tab_icon_year_n);
		tv_year_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
		
		// Must run after cycle is set, because it hides picker columns and chooses the button text
		// by cycle.
		setDataPicker();//根据当前cycle设置日期显示
		
        // 优先获取监测点数据
        ACache aCache = ACache.get(this);
        // The cache key is the ENERGY type name. On a miss with no network only a toast appears,
        // and nothing in this class retries the monitor load.
        if (aCache.getAsObject(MonitorType.ENERGY.name()) == null) {
            if (!CommonUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
            } else {
                GetWebServiceData getWebServiceData = new GetWebServiceData();
                // Asynchronous: onPostExecute's MONITOR branch later runs setMonitorData and
                // doFirstTask, the same steps the cache-hit branch runs at once.
                getWebServiceData.execute("MONITOR");
            }
        } else {
            // The cached object is cast straight to a list of MonitorInfo, the type the MONITOR
            // task stored.
            monitors = (List<MonitorInfo>) aCache.getAsObject(MonitorType.ENERGY.name());
            setMonitorData();
            doFirstTask();
        }
    }
    /**
     * 获取监测点之后执行的动作
     */
    private void doFirstTask() {
    	// 设置默认监测点
        monitorSelected = mAdapterMonitor.getAllNodes().get(0);
        // The first node of the adapter becomes the default choice; this needs mAdapterMonitor
        // built by setMonitorData and at least one node.
        monitorSelected.setCheck(true);
        // Names over five characters are cut to five plus "...", e.g. a seven-character name shows
        // its first five characters and "..."; shorter names show whole.
        btn_monitor.setText(monitorSelected.getName().length()>5?monitorSelected.getName().substring(0, 5)+"...":monitorSelected.getName());

        // 获取右拉菜单的数据
        setCurveData();
        
        //获取默认曲线
        monitorSetFinished();
    }
    /**
     * 日期选择结束
     */
    private void dateSetFinished() {
        // Used by the Finish button for a picked date and by the period tabs; it requests data for
        // the current monitor, cycle and YEAR/MONTH/DAY.
        if (monitorSelected == null) {
            Toast.makeText(getApplicationContext(), "请选择监测点", Toast.LENGTH_SHORT).show();
        } else {
        	if (!CommonUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
            } else {
                GetWebServiceData getWebServiceData = new GetWebServiceData();
                // Each cycle maps to the command string that doInBackground switches on.
                switch (cycle) {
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
    }
    /**
     * 曲线选择结束
     */
    private void curveSetFinished() {
    	// With no chart data loaded yet the selection is kept but nothing is drawn and no views
    	// change.
    	if (chartData!=null) {
	    	// An empty selection only produces a toast here; the default total-load curve that
	    	// generateChart would add is not applied on this path.
	    	if (curveSelected.size() < 1) {
	            Toast.makeText(getApplicationContext(), "您未选择曲线", Toast.LENGTH_SHORT).show();
	        }else{
	        	generateChart();
	        }
	    	popupCurve.setVisibility(View.GONE);
	    	btn_finish.setVisibility(View.GONE);
            btn_cancle.setVisibility(View.GONE);
    	}
    }
    
    /**
     * 监测点选择结束
     */
    private void monitorSetFinished() {
    	// Same request as dateSetFinished, but with no monitor selected it does nothing and shows
    	// no message.
    	if (monitorSelected != null) {
    		if (!CommonUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(getApplicationContext(), "当前没有网络");
            } else {
                GetWebServiceData getWebServiceData = new GetWebServiceData();
                switch (cycle) {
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
    }
    /**
     * 生成表格
     */
    private void generateTable() {
    	// Works only from tableData already loaded; switching tabs never starts a request.
    	if (chartData!=null) {
	        try {
				switch (currentTable) {
				case 0:
					setPTable();
					break;
				case 1:
					setPFTable();
					break;
				case 2:
					setITable();
					break;
				case 3:
					setUTable();
					break;
				case 4:
					setQTable();
					break;
				}
			} catch (Exception e) {
				// A key missing from tableData makes get return null and toString throw; the catch
				// stops filling at that cell, so the cells after it keep their earlier text.
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Each tab handler sets currentTable, highlights only its own button and redraws from the data
     * already held.
     */
    public void onBtnPClick(View v) {
    	currentTable = 0;
    	btn_P.setBackgroundResource(R.drawable.buttonstyle_boder_on);
    	btn_PF.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_I.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_U.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_Q.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	
    	generateTable();
    }
    /**
     * Power-factor tab, table index 1.
     */
    public void onBtnPFClick(View v) {
    	currentTable = 1;
    	btn_P.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_PF.setBackgroundResource(R.drawable.buttonstyle_boder_on);
    	btn_I.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_U.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_Q.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	
    	generateTable();
    }
    /**
     * Current tab, table index 2.
     */
    public void onBtnIClick(View v) {
    	currentTable = 2;
    	btn_P.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_PF.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_I.setBackgroundResource(R.drawable.buttonstyle_boder_on);
    	btn_U.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_Q.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	
    	generateTable();
    }
    /**
     * Voltage tab, table index 3.
     */
    public void onBtnUClick(View v) {
    	currentTable = 3;
    	btn_P.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_PF.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_I.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_U.setBackgroundResource(R.drawable.buttonstyle_boder_on);
    	btn_Q.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	
    	generateTable();
    }
    /**
     * Reactive-power tab, table index 4.
     */
    public void onBtnQClick(View v) {
    	currentTable = 4;
    	btn_P.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_PF.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_I.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_U.setBackgroundResource(R.drawable.buttonstyle_boder_top);
    	btn_Q.setBackgroundResource(R.drawable.buttonstyle_boder_on);
    	
    	generateTable();
    }
    
    /**
     * Expects a timestamp of at least 12 characters in the yyyyMMddHHmm layout. DAY shows "HH:mm"
     * from positions 8 to 11. MONTH and YEAR add month and day from positions 4 to 7, giving
     * "MM/dd HH:mm". A shorter string (the empty time of a period without readings) is returned as
     * it came.
     */
    private String getMaxTime(String maxtime) {
    	// The length check also covers an empty string, which comes back unchanged.
    	if(maxtime.length()<12){
    		return maxtime;
    	}
    	// Only characters up to index 11 are read; any after that, such as seconds, are dropped in
    	// every branch.
    	switch(cycle){
		case DAY:
		  maxtime=maxtime.substring(8,10)+":"+maxtime.substring(10,12);
		  break;
		case MONTH:
		case YEAR:
			maxtime=maxtime.substring(4,6)+"/"+maxtime.substring(6,8)
					+" "+maxtime.substring(8,10)+":"+maxtime.substring(10,12);
			break;
    	}
    	return maxtime;
    }
    
    /****************************** Qall、Qa、Qb、Qc *******************************/
    private void setQTable() {
    	// Rows 1 to 4 hold the total and the three phases. Rows 5 and 6 are only used by the
    	// voltage table and are hidden here.
    	if(wiringWay==1){
    		tr_1.setVisibility(View.VISIBLE);
        	tr_2.setVisibility(View.VISIBLE);
        	tr_3.setVisibility(View.VISIBLE);
        	tr_4.setVisibility(View.VISIBLE);
        	tr_5.setVisibility(View.GONE);
        	tr_6.setVisibility(View.GONE);
        		
        	tbr_10.setText("总无功功率");
        	tbr_11.setText(tableData.get("qAvg").toString());
        	tbr_12.setText(tableData.get("qMax").toString());
        	tbr_13.setText(getMaxTime(tableData.get("qMaxTime").toString()));
        	
        	tbr_20.setText("A相");
        	tbr_21.setText(tableData.get("qaAvg").toString());
        	tbr_22.setText(tableData.get("qaMax").toString());
        	tbr_23.setText(getMaxTime(tableData.get("qaMaxTime").toString()));
        	
        	tbr_30.setText("B相");
        	tbr_31.setText(tableData.get("qbAvg").toString());
        	tbr_32.setText(tableData.get("qbMax").toString());
        	tbr_33.setText(getMaxTime(tableData.get("qbMaxTime").toString()));
        	
        	tbr_40.setText("C相");
        	tbr_41.setText(tableData.get("qcAvg").toString());
        	tbr_42.setText(tableData.get("qcMax").toString());
        	tbr_43.setText(getMaxTime(tableData.get("qcMaxTime").toString()));
    	} else if(wiringWay==0||wiringWay==2){
    		tr_1.setVisibility(View.VISIBLE);
        	tr_2.setVisibility(View.GONE);
        	tr_3.setVisibility(View.GONE);
        	tr_4.setVisibility(View.GONE);
        	tr_5.setVisibility(View.GONE);
        	tr_6.setVisibility(View.GONE);
        		
        	tbr_10.setText("总无功功率");
        	tbr_11.setText(tableData.get("qAvg").toString());
        	tbr_12.setText(tableData.get("qMax").toString());
        	tbr_13.setText(getMaxTime(tableData.get("qMaxTime").toString()));
    	}
    }
    /****************************** Uall、Ua、Ub、Uc *******************************/
    private void setUTable() {
    	// The only table that uses all six rows: three phase voltages followed by the three line
    	// voltages.
    	if(wiringWay==1){
    		tr_1.setVisibility(View.VISIBLE);
        	tr_2.setVisibility(View.VISIBLE);
        	tr_3.setVisibility(View.VISIBLE);
        	tr_4.setVisibility(View.VISIBLE);
        	tr_5.setVisibility(View.VISIBLE);
        	tr_6.setVisibility(View.VISIBLE);
        		
        	tbr_10.setText("A相");
        	tbr_11.setText(tableData.get("uaAvg").toString());
        	tbr_12.setText(tableData.get("uaMax").toString());
        	tbr_13.setText(getMaxTime(tableData.get("uaMaxTime").toString()));
        	
        	tbr_20.setText("B相");
        	tbr_21.setText(tableData.get("ubAvg").toString());
        	tbr_22.setText(tableData.get("ubMax").toString());
        	tbr_23.setText(getMaxTime(tableData.get("ubMaxTime").toString()));
        	
        	tbr_30.setText("C相");
        	tbr_31.setText(tableData.get("ucAvg").toString());
        	tbr_32.setText(tableData.get("ucMax").toString());
        	tbr_33.setText(getMaxTime(tableData.get("ucMaxTime").toString()));
        	
        	tbr_40.setText("Uab线电压");
        	tbr_41.setText(tableData.get("uabAvg").toString());
        	tbr_42.setText(tableData.get("uabMax").toString());
        	tbr_43.setText(getMaxTime(tableData.get("uabMaxTime").toString()));
        	
        	tbr_50.setText("Ubc线电压");
        	tbr_51.setText(tableData.get("ubcAvg").toString());
        	tbr_52.setText(tableData.get("ubcMax").toString());
        	tbr_53.setText(getMaxTime(tableData.get("ubcMaxTime").toString()));
        	
        	tbr_60.setText("Uca线电压");
        	tbr_61.setText(tableData.get("ucaAvg").toString());
        	tbr_62.setText(tableData.get("ucaMax").toString());
        	tbr_63.setText(getMaxTime(tableData.get("ucaMaxTime").toString()));
    	} else if(wiringWay==0||wiringWay==2){
    		tr_1.setVisibility(View.GONE);
        	tr_2.setVisibility(View.GONE);
        	tr_3.setVisibility(View.GONE);
        	tr_4.setVisibility(View.VISIBLE);
        	tr_5.setVisibility(View.VISIBLE);
        	tr_6.setVisibility(View.VISIBLE);
        		
        	tbr_40.setText("Uab线电压");
        	tbr_41.setText(tableData.get("uabAvg").toString());
        	tbr_42.setText(tableData.get("uabMax").toString());
        	tbr_43.setText(getMaxTime(tableData.get("uabMaxTime").toString()));
        	
        	tbr_50.setText("Ubc线电压");
        	tbr_51.setText(tableData.get("ubcAvg").toString());
        	tbr_52.setText(tableData.get("ubcMax").toString());
        	tbr_53.setText(getMaxTime(tableData.get("ubcMaxTime").toString()));
        	
        	tbr_60.setText("Uca线电压");
        	tbr_61.setText(tableData.get("ucaAvg").toString());
        	tbr_62.setText(tableData.get("ucaMax").toString());
        	tbr_63.setText(getMaxTime(tableData.get("ucaMaxTime").toString()));
    	}
    }
    
    /****************************** Iall、Ia、Ib、Ic *******************************/
    private void setITable() {
    	// Rows 1 to 4 are the phases A, B, C and the neutral current from the "iz" keys.
    	if(wiringWay==1){
    		tr_1.setVisibility(View.VISIBLE);
        	tr_2.setVisibility(View.VISIBLE);
        	tr_3.setVisibility(View.VISIBLE);
        	tr_4.setVisibility(View.VISIBLE);
        	tr_5.setVisibility(View.GONE);
        	tr_6.setVisibility(View.GONE);
        		
        	tbr_10.setText("A相");
        	tbr_11.setText(tableData.get("iaAvg").toString());
        	tbr_12.setText(tableData.get("iaMax").toString());
        	tbr_13.setText(getMaxTime(tableData.get("iaMaxTime").toString()));
        	
        	tbr_20.setText("B相");
        	tbr_21.setText(tableData.get("ibAvg").toString());
        	tbr_22.setText(tableData.get("ibMax").toString());
        	tbr_23.setText(getMaxTime(tableData.get("ibMaxTime").toString()));
        	
        	tbr_30.setText("C相");
        	tbr_31.setText(tableData.get("icAvg").toString());
        	tbr_32.setText(tableData.get("icMax").toString());
        	tbr_33.setText(getMaxTime(tableData.get("icMaxTime").toString()));
        	
        	tbr_40.setText("零线电流");
        	tbr_41.setText(tableData.get("izAvg").toString());
        	tbr_42.setText(tableData.get("izMax").toString());
        	tbr_43.setText(getMaxTime(tableData.get("izMaxTime").toString()));
    	} else if(wiringWay==0||wiringWay==2){
    		tr_1.setVisibility(View.VISIBLE);
        	tr_2.setVisibility(View.GONE);
        	tr_3.setVisibility(View.VISIBLE);
        	tr_4.setVisibility(View.GONE);
        	tr_5.setVisibility(View.GONE);
        	tr_6.setVisibility(View.GONE);
        		
        	tbr_10.setText("A相");
        	tbr_11.setText(tableData.get("iaAvg").toString());
        	tbr_12.setText(tableData.get("iaMax").toString());
        	tbr_13.setText(getMaxTime(tableData.get("iaMaxTime").toString()));
        	
        	tbr_30.setText("C相");
        	tbr_31.setText(tableData.get("icAvg").toString());
        	tbr_32.setText(tableData.get("icMax").toString());
        	tbr_33.setText(getMaxTime(tableData.get("icMaxTime").toString()));
    	}
    }
    /****************************** Pall、Pa、Pb、Pc *******************************/
    private void setPTable() {
    	// Same row layout as the reactive table: total load in row 1, then phases A to C.
    	if(wiringWay==1){
    		tr_1.setVisibility(View.VISIBLE);
        	tr_2.setVisibility(View.VISIBLE);
        	tr_3.setVisibility(View.VISIBLE);
        	tr_4.setVisibility(View.VISIBLE);
        	tr_5.setVisibility(View.GONE);
        	tr_6.setVisibility(View.GONE);
        	
        	tbr_10.setText("总负荷");
        	tbr_11.setText(tableData.get("pAvg").toString());
        	tbr_12.setText(tableData.get("pMax").toString());
        	tbr_13.setText(getMaxTime(tableData.get("pMaxTime").toString()));
        	
        	tbr_20.setText("A相");
        	tbr_21.setText(tableData.get("paAvg").toString());
        	tbr_22.setText(tableData.get("paMax").toString());
        	tbr_23.setText(getMaxTime(tableData.get("paMaxTime").toString()));
        	
        	tbr_30.setText("B相");
        	tbr_31.setText(tableData.get("pbAvg").toString());
        	tbr_32.setText(tableData.get("pbMax").toString());
        	tbr_33.setText(getMaxTime(tableData.get("pbMaxTime").toString()));
        	
        	tbr_40.setText("C相");
        	tbr_41.setText(tableData.get("pcAvg").toString());
        	tbr_42.setText(tableData.get("pcMax").toString());
        	tbr_43.setText(getMaxTime(tableData.get("pcMaxTime").toString()));
    	} else if(wiringWay==0||wiringWay==2){
    		tr_1.setVisibility(View.VISIBLE);
        	tr_2.setVisibility(View.GONE);
        	tr_3.setVisibility(View.GONE);
        	tr_4.setVisibility(View.GONE);
        	tr_5.setVisibility(View.GONE);
        	tr_6.setVisibility(View.GONE);
        	
        	tbr_10.setText("总负荷");
        	tbr_11.setText(tableData.get("pAvg").toString());
        	tbr_12.setText(tableData.get("pMax").toString());
        	tbr_13.setText(getMaxTime(tableData.get("pMaxTime").toString()));
    	}
    }
    /****************************** PFall *******************************/
    private void setPFTable() {
    	// Power factor has only a total, so this table ignores wiringWay.
    	tr_1.setVisibility(View.VISIBLE);
    	tr_2.setVisibility(View.GONE);
    	tr_3.setVisibility(View.GONE);
    	tr_4.setVisibility(View.GONE);
    	tr_5.setVisibility(View.GONE);
    	tr_6.setVisibility(View.GONE);
    	
    	tbr_10.setText("总功率因数");
    	tbr_11.setText(tableData.get("pfAvg").toString());
    	tbr_12.setText(tableData.get("pfMax").toString());
    	tbr_13.setText(getMaxTime(tableData.get("pfMaxTime").toString()));
    }
    /**
     * 清空表格数据
     */
    private void clearTableData() {
    	// Blanks the value columns but keeps the labels in column 0 and the current row
    	// visibility.
    	tbr_11.setText("");
    	tbr_12.setText("");
    	tbr_13.setText("");
    	
    	tbr_21.setText("");
    	tbr_22.setText("");
    	tbr_23.setText("");
    	
    	tbr_31.setText("");
    	tbr_32.setText("");
    	tbr_33.setText("");
    	
    	tbr_41.setText("");
    	tbr_42.setText("");
    	tbr_43.setText("");
    	
    	tbr_51.setText("");
    	tbr_52.setText("");
    	tbr_53.setText("");
    	
    	tbr_61.setText("");
    	tbr_62.setText("");
    	tbr_63.setText("");
    }
    
    /**
     * 设置监测点数据
     */
    private void setMonitorData() {
        try {
            // Each MonitorInfo becomes a MonitorBean carrying its id, parent id, text and
            // wiringWay. mDataMonitor is appended to, not cleared first.
            for (int i = 0; i < monitors.size(); i++) {
            	mDataMonitor.add(new MonitorBean(
            			monitors.get(i).getID(),
	            		monitors.get(i).getParentId(),
	            		monitors.get(i).getText(),
	            		monitors.get(i).getWiringWay()));
            }

            // The adapter builds Nodes from mDataMonitor and draws the tree into mTreeMonitor.
            // Each Node's getObjBean later returns its MonitorBean in initCurveData.
            mAdapterMonitor = new SimpleTreeAdapter<MonitorBean>(mTreeMonitor,EnergyAnlsActivity.this,
    				mDataMonitor, 0, true);
            
            // A tap only moves the check mark, relabels the button and rebuilds the curve menu;
            // data is fetched when Finish calls monitorSetFinished.
            mAdapterMonitor.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

				@Override
				public void onClick(Node node, int position) {
					if (monitorSelected == null) {
		                monitorSelected = node;
		            } else {
		            	// Unchecks the old node so that only one node shows as checked.
		            	monitorSelected.setCheck(false);
		                monitorSelected = node;
		            }
		            node.setCheck(true);
		            btn_monitor.setText(node.getName().length()>5?node.getName().substring(0, 5)+"...":node.getName());
		            
		            // Rebuilding the menu for the new node also empties curveSelected, because
		            // wiring types offer different curves.
		            setCurveData();
				}
            	
            });
            // Setting the adapter makes the tree visible in the list as soon as the list itself is
            // shown.
            mTreeMonitor.setAdapter(mAdapterMonitor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    

    /**
     * 设置右拉菜单的数据
     */
    private void setCurveData() {
        try {
            // Without a selected monitor there is no wiringWay to build the menu from, so only a
            // toast appears.
            if (monitorSelected == null) {
                Toast.makeText(getApplicationContext(), "请选择监测点", Toast.LENGTH_SHORT).show();
            } else {
                // The popup is created after the data lists are refilled, because it is handed
                // parentData and childData.
                initCurveData();
                mPopupWindow = new SelectPopupWindow(parentData, childData, EnergyAnlsActivity.this, selectCategory,1,0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 选择监测点后重新设置曲线选项
     */
    private void initCurveData(){
    	// Clearing curveSelected drops the old choice; the popup's check marks are reset too,
    	// because fresh ChildBeans are created below.
    	curveSelected.clear();
    	parentData.clear();
    	childData.clear();
    	
    	// The wiringWay read here drives both this menu and the table setters.
    	MonitorBean monitorBean=(MonitorBean)monitorSelected.getObjBean();
    	wiringWay=monitorBean.wiringWay;
    	// ChildBean ids 6 to 24 rise through the groups, and each id is also the chartData key for
    	// that curve. The trailing number equals the group's ParentBean number (1 to 5).
    	if(wiringWay==1){
    		parentData.add(new ParentBean(1, "负荷","pl"));//负荷(有功功率)
        	parentData.add(new ParentBean(2, "无功功率","ql"));//无功功率
        	parentData.add(new ParentBean(3, "功率因数","pfl"));//功率因数
        	parentData.add(new ParentBean(4, "电流","il"));//电流
        	parentData.add(new ParentBean(5, "电压","ul"));//电压
        	
        	ArrayList<ChildBean> loadCurves = new ArrayList<ChildBean>();
        	loadCurves.add(new ChildBean(6, "A相","pa",1));
        	loadCurves.add(new ChildBean(7, "B相","pb",1));
        	loadCurves.add(new ChildBean(8, "C相","pc",1));
        	loadCurves.add(new ChildBean(9, "总负荷","p",1));
        	childData.add(loadCurves);
        	
        	ArrayList<ChildBean> reactiveCurves = new ArrayList<ChildBean>();
        	reactiveCurves.add(new ChildBean(10, "A相","qa",2));
        	reactiveCurves.add(new ChildBean(11, "B相","qb",2));
        	reactiveCurves.add(new ChildBean(12, "C相","qc",2));
        	reactiveCurves.add(new ChildBean(13, "总无功功率","q",2));
        	childData.add(reactiveCurves);
        	
        	ArrayList<ChildBean> powerFactorCurves = new ArrayList<ChildBean>();
        	powerFactorCurves.add(new ChildBean(14, "总功率因数","pf",3));
        	childData.add(powerFactorCurves);
        	
        	ArrayList<ChildBean> currentCurves= new ArrayList<ChildBean>();
        	currentCurves.add(new ChildBean(15, "A相","ia",4));
        	currentCurves.add(new ChildBean(16, "B相","ib",4));
        	currentCurves.add(new ChildBean(17, "C相","ic",4));
        	currentCurves.add(new ChildBean(18, "零线电流","i",4));
        	childData.add(currentCurves);
        	
        	ArrayList<ChildBean> voltageCurves = new ArrayList<ChildBean>();
        	voltageCurves.add(new ChildBean(19, "A相","ua",5));
        	voltageCurves.add(new ChildBean(20, "B相","ub",5));
        	voltageCurves.add(new ChildBean(21, "C相","uc",5));
        	voltageCurves.add(new ChildBean(22, "Uab","uab",5));
        	voltageCurves.add(new ChildBean(23, "Ubc","ubc",5));
        	voltageCurves.add(new ChildBean(24, "Uca","uca",5));
        	childData.add(voltageCurves);
    	} else if(wiringWay==0||wiringWay==2){
    		parentData.add(new ParentBean(1, "负荷","pl"));//负荷
        	parentData.add(new ParentBean(2, "无功功率","ql"));//无功功率
        	parentData.add(new ParentBean(3, "功率因数","pfl"));//功率因数
        	parentData.add(new ParentBean(4, "电流","il"));//电流
        	parentData.add(new ParentBean(5, "电压","ul"));//电压
        	
        	ArrayList<ChildBean> loadCurves = new ArrayList<ChildBean>();
        	loadCurves.add(new ChildBean(9, "总负荷","p",1));
        	childData.add(loadCurves);
        	
        	ArrayList<ChildBean> reactiveCurves = new ArrayList<ChildBean>();
        	reactiveCurves.add(new ChildBean(13, "总无功功率","q",2));
        	childData.add(reactiveCurves);
        	
        	ArrayList<ChildBean> powerFactorCurves = new ArrayList<ChildBean>();
        	powerFactorCurves.add(new ChildBean(14, "总功率因数","pf",3));
        	childData.add(powerFactorCurves);
        	
        	ArrayList<ChildBean> currentCurves= new ArrayList<ChildBean>();
        	currentCurves.add(new ChildBean(15, "A相","ia",4));
        	currentCurves.add(new ChildBean(17, "C相","ic",4));
        	childData.add(currentCurves);
        	
        	ArrayList<ChildBean> voltageCurves = new ArrayList<ChildBean>();
        	voltageCurves.add(new ChildBean(22, "Uab","uab",5));
        	voltageCurves.add(new ChildBean(23, "Ubc","ubc",5));
        	voltageCurves.add(new ChildBean(24, "Uca","uca",5));
        	childData.add(voltageCurves);
    	}
    }
    
    /**
     * 生成图表
     */
    private void generateChart(){
    	try {
    		// With no curve chosen the total-load curve, id 9 in the first group, is checked and
    		// selected as the default, and the button shows its group name.
    		if(curveSelected.size()<1){
    			ChildBean childBean=null;
    			// With an empty childData, as for an unrecognised wiringWay, get(0) throws and the
    			// catch below skips the whole chart.
    			for(ChildBean cb:childData.get(0)){
    				if(cb.getId()==9){
    					childBean=cb;
    					break;
    				}
    			}
    			childBean.setCheck(true);
    			curveSelected.add(childBean);
	        	// pid runs 1 to 5 while list indexes run 0 to 4, hence the -1.
	        	ParentBean parentBean=parentData.get(childBean.getPid()-1);
	        	btn_curve.setText(parentBean.getName().length()>5?parentBean.getName().substring(0, 5)+"...":parentBean.getName());//截取5个字符
    		}
    		
	        // Checked again because this is also reached from paths that only changed the
	        // selection.
	        if (chartData!=null) {
	        	generateChartView();
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 调用JavaScript画图表
     */
    private void generateChartView() {
    	// Builds JavaScript array literals as strings, e.g. two load curves give ['A相','B相',] with
    	// a trailing comma.
    	String legends="[";
    	int lineNum=curveSelected.size();//曲线数量
    	//按曲线ID排序，使图例与曲线对应
		Collections.sort(curveSelected, new curveListSortByID_ASC());
    	for(int i=0;i<lineNum;i++){
    		String lgdname=curveSelected.get(i).getName();
    		legends+="'"+lgdname+"',";
    	}
    	legends+="]";
    	
    	String unit="''";
    	// The unit comes from the first curve's group; every selected curve shares that group, so
    	// one unit fits all lines.
    	ParentBean pb = parentData.get(curveSelected.get(0).getPid()-1);
    	switch(pb.getLable()){
    	case "pl":
    		unit="'单位:kw'";
    		break;
    	case "ql":
    		unit="'单位:kvar'";
    		break;
    	case "pfl":
    		unit="''";
    		break;
    	case "il":
    		unit="'单位:A'";
    		break;
    	case "ul":
    		unit="'单位:V'";
    		break;
    	default:
    		break;
    	}
    	
    	// Passed unchanged as the fifth argument to createChart; each cycle has its own value.
    	String interval="0";
    	switch(cycle){
    	case DAY:
    		interval="35";
    		break;
    	case MONTH:
    		interval="3";
    		break;
    	case YEAR:
    		interval="0";
    		break;
    	}
    	
    	//Xtime值
    	String xData="[";
    	// dataNum is both the x-axis length and the point count of every series, so labels and
    	// values line up one for one.
    	int dataNum=0;
    	switch(cycle){
    	case DAY:
    		// A day is 144 ten-minute slots, from 00:00 at i = 0 to 23:50 at i = 143.
    		dataNum=144;
    		for(int i=0;i<dataNum;i++){
    			// Example: i = 75 gives h = 750 / 60 = 12 and m = 750 % 60 = 30, so the label is
    			// "12:30".
    			int h=i*10/60;
    			String hh="";
    			if(h<10){
    				hh=0+""+h;
    			}else {
    				hh=h+"";
    			}
    			int m=i*10%60;
    			String mm="";
    			if(m<10){
    				mm=0+""+m;
    			}else {
    				mm=m+"";
    			}
    			
    			xData+="'"+hh+":"+mm+"',";
    		}
    		break;
    	case MONTH:
    		// The month needs its real length, so DateHelper is given "yyyy-MM" with the month
    		// zero-padded, and labels run 1 to that count.
    		dataNum=DateHelper.getDayOfMonth(YEAR+"-"+((MONTH<10)?("0"+MONTH):MONTH));
    		for(int i=0;i<dataNum;i++){
    			xData+="'"+(i+1)+"',";
    		}
    		break;
    	case YEAR:
    		// A year axis has twelve labels, "1" to "12".
    		dataNum=12;
    		for(int i=0;i<dataNum;i++){
    			xData+="'"+(i+1)+"',";
    		}
    		break;
    	}
	    xData+="]";
    	//各曲线数据
	    int maxlen=5;//数据标签最大长度
	    String series="[";
	    // Each curve becomes an object {name, type:'line', data:[...]} in the series array.
	    for(int i=0;i<lineNum;i++){
	    	series+="{";
	    	String lgdname=curveSelected.get(i).getName();
	    	series+="name:'"+lgdname+"',";
	    	series+="type:'line',";
	    	series+="data:[";
	    	
	    	for(int j=0;j<dataNum;j++){
	    		switch(cycle){
		    	case DAY:
		    		int h=j*10/60;
	    			String hh="";
	    			if(h<10){
	    				hh=0+""+h;
	    			}else {
	    				hh=h+"";
	    			}
	    			int m=(j*10)%60;
	    			String mm="";
	    			if(m<10){
	    				mm=0+""+m;
	    			}else {
	    				mm=m+"";
	    			}
	    			// Builds the slot's timestamp as yyyyMMddHHmmss with zero seconds; month 3,
	    			// day 7 and slot 75 add "0307123000" after the year.
	    			String dateDay = ""+YEAR
	    							   +((MONTH<10)?("0"+MONTH):MONTH)
	    							   +((DAY<10)?("0"+DAY):DAY)
	    							   +hh+mm+"00";
	    			// The DAY timestamps must be stored as Long, because a Long probe never equals
	    			// an Integer entry in contains or indexOf.
	    			boolean hasDay = chartData.get("getTime").contains(Long.parseLong(dateDay));
	    			if(hasDay){
	    				int id=curveSelected.get(i).getId();//曲线ID
	    				// This index into the timestamp list is also the index into the curve's
	    				// own value list in chartData.
	    				int position=chartData.get("getTime").indexOf(Long.parseLong(dateDay));
	    				// The formatted value goes into the array unquoted, as a JavaScript
	    				// number.
	    				String data = Formatter.DoubleToStr_2((Double) chartData.get(id).get(position));
	    				series+= data + ",";
	    				int len=data.length();
	    				if(len>maxlen){
	    					maxlen=len;
	    				}
	    			}else {
	    				// A slot with no reading becomes '' so the series keeps exactly one entry
	    				// per x label.
	    				series+="'',";
					}
		    		break;
		    	case MONTH:
		    		// Month entries are Integer keys of the form yyyyMMdd, with both month and day
		    		// zero-padded.
		    		int day=j+1;
		    		String dateMonth = ""+YEAR
		    							  +((MONTH<10)?("0"+MONTH):MONTH)
		    							  +((day<10)?("0"+day):day);
		    		boolean hasMonth = chartData.get("getTime").contains(Integer.parseInt(dateMonth));
		    		if(hasMonth){
	    				int id = curveSelected.get(i).getId();//曲线ID
	    				int position=chartData.get("getTime").indexOf(Integer.parseInt(dateMonth));
	    				String data = Formatter.DoubleToStr_2((Double) chartData.get(id).get(position));
	    				series+= data + ",";
	    				int len=data.length();
	    				if(len>maxlen){
	    					maxlen=len;
	    				}
		    		}else {
		    			series+="'',";
		    		}
		    		break;
		    	case YEAR:
		    		// Twelve monthly points, looked up like the other cycles and written as ''
		    		// where no entry exists.
		    		int month=j+1;
		    		// The month is zero-padded to yyyyMM, as on the other screens: month 3 gives
		    		// the year followed by "03", so the YEAR entries in "getTime" must be Integers
		    		// of that form.
		    		String dateYear = ""+YEAR
		    							  +((month<10)?("0"+month):month);
		    		boolean hasYear = chartData.get("getTime").contains(Integer.parseInt(dateYear));
		    		if(hasYear){
	    				int id= curveSelected.get(i).getId();//曲线ID
	    				int position=chartData.get("getTime").indexOf(Integer.parseInt(dateYear));
	    				String data = Formatter.DoubleToStr_2((Double) chartData.get(id).get(position));
	    				series+= data + ",";
	    				int len=data.length();
	    				if(len>maxlen){
	    					maxlen=len;
	    				}
	    			}else {
		    			series+="'',";
					}
		    		break;
	    		}
	    	}
	    	// Closes this curve's data array and object; the trailing comma before the next one is
	    	// allowed in JavaScript array literals.
	    	series+="]";
	    	series+="},";
	    }
	    series+="]";
	    //grid padding
	    String xGrid="'";
	    // Example: maxlen 5 becomes 3, then 3 + 3 / 3 = 4, giving '8%'; maxlen 8 becomes 6, then
	    // 8, giving '16%'.
	    maxlen=maxlen-2;
	    maxlen+=(maxlen/3);
	    // Sent as a quoted percentage string, the sixth argument to createChart.
	    xGrid+=(maxlen*2)+"%";
	    xGrid+="'";
	    // Arguments in order: legends, x labels, series, unit, interval and grid margin, all built
	    // above as JavaScript literals.
	    wbv_energy.loadUrl("javascript:createChart("+legends+", "
				       +xData+", "
				       +series+", "
				       +unit+","
				       +interval+","
				       +xGrid+");");
	}
    
    
    public void onBtnFinishClick(View v){
    	// Each overlay is checked on its own; a date confirmation hides the picker and requests
    	// data for the new date.
    	if(datePicker.getVisibility()==View.VISIBLE){
			datePicker.setVisibility(View.GONE);
			btn_finish.setVisibility(View.GONE);
			
			//获取日期
			dateSetFinished();
    	}
    	// A curve confirmation redraws from the data already held and does not start a request.
    	if(popupCurve.getVisibility()==View.VISIBLE){
	    	popupCurve.setVisibility(View.GONE);
        	btn_finish.setVisibility(View.GONE);
        	btn_cancle.setVisibility(View.GONE);
        	
        	curveSetFinished();
	    }
		// A monitor confirmation hides the tree and requests data for the newly checked node.
		if(mTreeMonitor.getVisibility()==View.VISIBLE){
			mTreeMonitor.setVisibility(View.GONE);
			btn_finish.setVisibility(View.GONE);
			
			//获取监测点
			monitorSetFinished();
		}
    }
    public void onBtnCancleClick(View v){
    	// Unchecks and clears every selected curve but leaves the popup open, so the user can pick
    	// again before Finish.
    	if(curveSelected!=null&&curveSelected.size()>=1){
	    	for(ChildBean bean:curveSelected){
	        	bean.setCheck(false);
	        }
	        curveSelected.clear();
	        btn_curve.setText("曲线选择");
	        
	        // mPopupWindow exists here whenever setCurveData has run, which is needed for any
	        // curve to be selected.
	        mPopupWindow.setChildNotifyDataSetChanged();
	        
	        String nodesName = "";
	        for (ChildBean cb: curveSelected) {
	        	nodesName+=cb.getName()+" ";
	        }
	        LogUtil.i(nodesName);
    	}
    }
    /**
     * Back navigation here goes through ActivityController instead of the finish call the
     * title-bar icon uses.
     */
    public void onBtnBackClick(View v) {
    	// 后退
    	ActivityController.getInstance().removeActivity();
    }
    /**
     * 日期选择
     * @param v
     */
    public void onBtnDateClick(View v) {
    	// Hides the curve list, tree and Cancel button, then toggles the picker together with
    	// Finish.
    	popupCurve.setVisibility(View.GONE);
    	mTreeMonitor.setVisibility(View.GONE);
    	btn_cancle.setVisibility(View.GONE);
    	if(datePicker.getVisibility()==View.GONE){
			datePicker.setVisibility(View.VISIBLE);
			btn_finish.setVisibility(View.VISIBLE);
    	}else{
    		datePicker.setVisibility(View.GONE);
			btn_finish.setVisibility(View.GONE);
    	}
	}
    /**
     * 显示曲线菜单
     * @param v
     */
    public void onBtnCurveClick(View v) {
    	// The curve list is the one overlay that shows both Finish and Cancel.
    	datePicker.setVisibility(View.GONE);
    	mTreeMonitor.setVisibility(View.GONE);
    	if(popupCurve.getVisibility()==View.GONE){
	    	popupCurve.setVisibility(View.VISIBLE);
	    	btn_finish.setVisibility(View.VISIBLE);
            btn_cancle.setVisibility(View.VISIBLE);
    	}else{
    		popupCurve.setVisibility(View.GONE);
        	btn_finish.setVisibility(View.GONE);
            btn_cancle.setVisibility(View.GONE);
    	}
    }
    /**
     * 监测点选择
     * @param v
     */
    public void onBtnMonitorClick(View v){
    	// Cancel is hidden because it only applies to curve selection.
    	datePicker.setVisibility(View.GONE);
    	popupCurve.setVisibility(View.GONE);
    	btn_cancle.setVisibility(View.GONE);
		if(mTreeMonitor.getVisibility()==View.GONE){
			mTreeMonitor.setVisibility(View.VISIBLE);
			btn_finish.setVisibility(View.VISIBLE);
		}else{
			mTreeMonitor.setVisibility(View.GONE);
			btn_finish.setVisibility(View.GONE);
		}
    }
    /**
     * Switching the period closes every overlay and requests data at once for the current monitor
     * and date.
     */
    public void onDayClick(View v) {
		cycle = Cycle.DAY;
		img_day_Anls.setImageResource(R.mipmap.tab_icon_day_p);
		tv_day_Anls.setTextColor(Color.parseColor("#65ce29"));
		img_month_Anls.setImageResource(R.mipmap.tab_icon_month_n);
		tv_month_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
		img_year_Anls.setImageResource(R.mipmap.tab_icon_year_n);
		tv_year_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
		
		datePicker.setVisibility(View.GONE);
    	btn_finish.setVisibility(View.GONE);
    	btn_cancle.setVisibility(View.GONE);
    	popupCurve.setVisibility(View.GONE);
		mTreeMonitor.setVisibility(View.GONE);
		
		setDataPicker();//根据当前cycle设置日期显示
		
		// Fetches for the new cycle right away; the date picker's Finish is not needed.
		dateSetFinished();
	}
    /**
     * Month tab: same steps as the day tab with cycle MONTH.
     */
    public void onMonthClick(View v) {
		cycle = Cycle.MONTH;
		img_day_Anls.setImageResource(R.mipmap.tab_icon_day_n);
		tv_day_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
		img_month_Anls.setImageResource(R.mipmap.tab_icon_month_p);
		tv_month_Anls.setTextColor(Color.parseColor("#65ce29"));
		img_year_Anls.setImageResource(R.mipmap.tab_icon_year_n);
		tv_year_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
		
		datePicker.setVisibility(View.GONE);
    	btn_finish.setVisibility(View.GONE);
    	btn_cancle.setVisibility(View.GONE);
    	popupCurve.setVisibility(View.GONE);
		mTreeMonitor.setVisibility(View.GONE);
		
		setDataPicker();//根据当前cycle设置日期显示
		
		dateSetFinished();
	}
    /**
     * Year tab: same steps with cycle YEAR.
     */
    public void onYearClick(View v) {
		cycle = Cycle.YEAR;
		img_day_Anls.setImageResource(R.mipmap.tab_icon_day_n);
		tv_day_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
		img_month_Anls.setImageResource(R.mipmap.tab_icon_month_n);
		tv_month_Anls.setTextColor(Color.parseColor("#FF8A8A8A"));
		img_year_Anls.setImageResource(R.mipmap.tab_icon_year_p);
		tv_year_Anls.setTextColor(Color.parseColor("#65ce29"));
		
		datePicker.setVisibility(View.GONE);
    	btn_finish.setVisibility(View.GONE);
    	btn_cancle.setVisibility(View.GONE);
    	popupCurve.setVisibility(View.GONE);
		mTreeMonitor.setVisibility(View.GONE);
		
		setDataPicker();//根据当前cycle设置日期显示
		
		dateSetFinished();
	}
    
    /**
     * Hides picker columns by walking the DatePicker's own child views: child 2 of the inner group
     * is hidden for MONTH and YEAR, and child 1 as well for YEAR.
     */
    private void setDataPicker(){
    	//根据当前cycle设置日期显示
		if(datePicker!=null){
			// The button text uses the same unpadded form as the listener below, so a reopened
			// picker and the button agree.
			switch (cycle) {
			case DAY:
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.VISIBLE);
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0))
					.getChildAt(1).setVisibility(View.VISIBLE);
				btn_date.setText(YEAR + "-" + MONTH + "-" + DAY);
				break;
			case MONTH:
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0))
					.getChildAt(1).setVisibility(View.VISIBLE);
				btn_date.setText(YEAR + "-" + MONTH);
				break;
			case YEAR:
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0))
					.getChildAt(1).setVisibility(View.GONE);
				btn_date.setText("" + YEAR);
				break;
			}
		}
		
		// Re-initialising with MONTH - 1 converts back to the picker's 0-based month and replaces
		// any earlier listener.
		datePicker.init(YEAR, MONTH - 1, DAY,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Changes only update the date fields and the button text; a fetch happens
						// on Finish.
						switch (cycle) {
			            case DAY:
			                // monthOfYear counts from 0, so +1 matches the stored MONTH.
			                btn_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			                YEAR = year;
			                MONTH = monthOfYear + 1;
			                DAY = dayOfMonth;
			                break;
			            // In YEAR mode MONTH keeps its last value, and switching back to a finer
			            // cycle reuses it. DAY follows the picker, which keeps it within the month.
			            case MONTH:
			                btn_date.setText(year + "-" + (monthOfYear + 1));
			                YEAR = year;
			                MONTH = monthOfYear + 1;
			                DAY = dayOfMonth;
			                break;
			            case YEAR:
			                btn_date.setText("" + year);
			                YEAR = year;
			                DAY = dayOfMonth;
			                break;
			            }
					}
				});
    }
    
    
    
    /*
	 * 按照曲线ID号升序
	 */
	class curveListSortByID_ASC implements Comparator {
	 
	 	/**
	 	 * Orders ChildBeans by ascending id; e.g. ids 15 and 17 give -1, so 15 comes first.
	 	 */
	 	public int compare(Object obj1, Object obj2) {
	 		
	 		ChildBean cb1=(ChildBean)obj1;
	 		ChildBean cb2=(ChildBean)obj2;
            // Equal ids compare as -1; the ids in curveSelected are distinct, so this case does
            // not come up from selectCategory.
            return cb1.getId()>cb2.getId() ? 1:-1;
	 
	  	}
	}
    
    
    /**
     * One task per request. The single parameter is "MONITOR", "DAY", "MONTH" or "YEAR", and it is
     * returned unchanged so onPostExecute knows which result fields are fresh.
     */
    private class GetWebServiceData extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        	// Runs on the UI thread before the work starts, so the bar shows before any network
        	// call.
        	progressBar.setVisibility(View.VISIBLE);
        	progressBar.setProgress(0);
        	
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
        	LogUtil.d("doInBackground.................");
            try {
            	// Progress reaches 50 before the first call, 70 after the chart data and 100 after
            	// the table data.
            	publishProgress(50);
                
            	EnergyAnlsWebService energyAnlsWebService = new EnergyAnlsWebService();
                // The switch on a String uses equals, so only these four exact commands do any
                // work.
                switch (params[0]) {
                case "MONITOR":
                	LogUtil.d("MONITOR.................");
                    // Fetched with the ELECTRICITY type while the result is cached under the
                    // ENERGY name in onPostExecute.
                    monitors = new MonitorWebService().getMonitor(MonitorType.ELECTRICITY);
                    publishProgress(100);
                    break;
                case "DAY":
                	// Request date is zero-padded yyyy-MM-dd; month 3, day 7 give "-03-07" after
                	// the year.
                	String day = YEAR + "-" +((MONTH < 10)?"0"+MONTH:MONTH) + "-" +((DAY < 10)?"0"+DAY:DAY);
                	// Chart and table data come from two separate calls; either can be null, and
                	// onPostExecute handles each on its own.
                	chartData = energyAnlsWebService.getEnergyChartData(String.valueOf(monitorSelected.getId()),day,Cycle.DAY);
                	publishProgress(70);
                	tableData = energyAnlsWebService.getEnergyTableData(String.valueOf(monitorSelected.getId()),day,Cycle.DAY);
                	publishProgress(100);
                    break;
                case "MONTH":
                	// Month requests send yyyy-MM.
                	String month = YEAR + "-" +((MONTH < 10)?"0"+MONTH:MONTH);
                	chartData = energyAnlsWebService.getEnergyChartData(String.valueOf(monitorSelected.getId()),month,Cycle.MONTH);
                	publishProgress(70);
                	tableData = energyAnlsWebService.getEnergyTableData(String.valueOf(monitorSelected.getId()),month,Cycle.MONTH);
                	publishProgress(100);
                    break;
                case "YEAR":
                	// Year requests send only the four-digit year.
                	String year = "" + YEAR;
                	chartData = energyAnlsWebService.getEnergyChartData(String.valueOf(monitorSelected.getId()),year,Cycle.YEAR);
                	publishProgress(70);
                	tableData = energyAnlsWebService.getEnergyTableData(String.valueOf(monitorSelected.getId()),year,Cycle.YEAR);
                	publishProgress(100);
                    break;
                }
                
                // Delays the result by half a second after the data arrives; only an interrupt of
                // this sleep is caught here.
                Thread.sleep(500);// 延迟
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Returning the command lets onPostExecute branch between monitor setup and chart and
            // table drawing.
            return params[0];
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        	// Receives the 50, 70 and 100 values sent from doInBackground.
        	progressBar.setProgress(values[0]);
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(String param) {
            super.onPostExecute(param);
            try {
                // The MONITOR branch runs the same setup as a cache hit in initStatus, and also
                // stores the list in the cache.
                if (param.equals("MONITOR")) {// 监测点数据
                	// With a null or empty list no tree is built and no default point is chosen.
                	// The progress bar is still hidden below.
                	if(monitors!=null && !monitors.isEmpty()){
	                    // The tree must exist before doFirstTask reads the adapter's first node.
	                    setMonitorData();

	                    // 存入缓存中
	                    ACache aCache = ACache.get(EnergyAnlsActivity.this);
	                    // Caching comes after the tree is built and before the first data request
	                    // starts.
	                    aCache.put(MonitorType.ENERGY.name(), (Serializable) monitors, 172800);// 有效期两天
	                    doFirstTask();
                	}
                } else {// 曲线数据
                	// chartData and tableData are checked separately, so a chart can show beside
                	// an empty table and the other way round.
                	if(chartData==null){
                		Toast.makeText(getApplicationContext(), "暂无图表数据", Toast.LENGTH_SHORT).show();
                		wbv_energy.reload(); // the page again, without the last selection's curves
                	}else{
                		generateChart();
                	}
                	// A null table blanks the value cells and keeps the row labels and visibility.
                	if(tableData==null){
                		Toast.makeText(getApplicationContext(), "暂无表格数据", Toast.LENGTH_SHORT).show();
                		clearTableData();
                	}else {
                		generateTable();
					}
                }

                // An exception thrown earlier in this block skips this line and leaves the bar
                // visible.
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 选择子节点后回调
     */
    SelectPopupWindow.SelectCategory selectCategory = new SelectPopupWindow.SelectCategory() {
        // Called by SelectPopupWindow with positions into parentData and childData; the two lists
        // must be index-aligned for this lookup.
        @Override
        public void selectCategory(int parentSelectposition,
        		int childrenSelectposition) {
        	// Only the group name is needed, for the button text below.
        	ParentBean parentBean = parentData.get(parentSelectposition);
        	ChildBean childBean = childData.get(parentSelectposition).get(
        			childrenSelectposition);
        	
        	//判断曲线是否已选择
        	if(childBean.getCheck()){
        		// Tapping a checked curve removes it by id from curveSelected and unchecks it;
        		// other selected curves stay.
        		for(int i=0;i<curveSelected.size();i++){
	    			if(curveSelected.get(i).getId()==childBean.getId()){
	    				curveSelected.remove(i);
	    				childBean.setCheck(false);
	    			}
        		}
        	}else {
        		//判断曲线是否同类
        		if (curveSelected==null) {
        			// A null curveSelected starts a new list holding just the tapped curve.
        			curveSelected=new ArrayList<ChildBean>();
        			curveSelected.add(childBean);
        			childBean.setCheck(true);
	    		} else {
                    // A curve from another group replaces the whole selection; e.g. with two load
                    // curves chosen, tapping A-phase current unchecks both and leaves only that
                    // current.
                    if (curveSelected.size() >= 1 && (childBean.getPid() != curveSelected.get(0).getPid())) {
                        for (ChildBean cb : curveSelected) {
                            cb.setCheck(false);
                        }
                        curveSelected.clear();
                        curveSelected.add(childBean);
                        childBean.setCheck(true);
                    } else {
                        // A curve from the same group, or the first pick, is added beside the
                        // existing ones.
                        curveSelected.add(childBean);
                        childBean.setCheck(true);
                    }
                }
        		
        		// The button shows the group name, cut to five characters plus "..." when longer.
        		btn_curve.setText(parentBean.getName().length()>5?parentBean.getName().substring(0, 5)+"...":parentBean.getName());
        	}
        	
        	// Refreshes the popup's child list so its check marks match the ChildBean flags
        	// changed above.
        	if(mPopupWindow!=null)
        		mPopupWindow.setChildNotifyDataSetChanged();
        }
    };


    
    
}
