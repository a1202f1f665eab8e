/*
 * Gas usage analysis screen for one monitor point: it loads the gas monitor tree (from an ACache
 * entry or a web service), checks the first node, then fetches chart and table data for the chosen
 * date, cycle (day, month or year) and gas type. All web calls go through the GetWebServiceData
 * task, which writes its results into shared activity fields on a background thread; onPostExecute
 * reads them back on the UI thread. The curve is drawn by calling createChart in a local HTML page
 * loaded into a WebView, and the table by filling text views. initWidget must run before
 * initStatus, which needs the views and the calendar it creates.
 */
package com.cn95598.enterprise.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.actionbar.ActionBar;
import com.cn95598.enterprise.actionbar.ActionItem;
import com.cn95598.enterprise.base.BaseActivity;
import com.cn95598.enterprise.entity.Cycle;
import com.cn95598.enterprise.entity.GasType;
import com.cn95598.enterprise.entity.MonitorInfo;
import com.cn95598.enterprise.entity.MonitorType;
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
import com.cn95598.enterprise.web.GasAnlsWebService;
import com.cn95598.enterprise.web.MonitorWebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class GasAnlsActivity extends BaseActivity {

	ProgressBar progressBar;
	Button btn_date, btn_curve, btn_finish, btn_monitor;
	// 时间
	DatePicker datePicker;

	Button btn_flow, btn_temp, btn_pressure;
	LinearLayout ll_curve;

	/**
	 * Flat list the tree adapter is built from; setMonitorData only appends to it, and initStatus
	 * replaces it with a new empty list before any load.
	 */
	private List<MonitorBean> mDataMonitor;
	private TreeListViewAdapter mAdapterMonitor;
	ListView mTreeMonitor;

	// WebView
	WebView wbv_gas;

	// 表格
	Button btn_table_flow, btn_table_temp, btn_table_pressure;

	TextView tv_table_flow, tv_table_price;
	TextView tbr_10, tbr_11, tbr_12, tbr_13;
	RelativeLayout ll_flow;
	TableLayout tbl_temp_presure;

	// 数据
	private List<MonitorInfo> monitors;
	/**
	 * Tree node whose id goes into every chart and table query. It stays null until a node is
	 * checked, and each path that starts a data load first refuses to run while it is null.
	 */
	private Node monitorSelected;

	/**
	 * Filled by getGasChartData. generateLineChart looks up a time key in the "getTime" list and
	 * reads the value at the same index in the list keyed by the lower-cased gasType name, so the
	 * two lists are matched by position.
	 */
	HashMap<Object, ArrayList> chartData;
	
	// 日期 年、月、日采用
	private int YEAR;
	/**
	 * MONTH is held as 1-12 everywhere in this class, and DAY as the day of the month.
	 */
	private int MONTH;
	private int DAY;
	Calendar calendar;

	// 查询类型
	private Cycle cycle;
	// 气类型
	private GasType gasType;
	// 表格
	HashMap<String, Object> tableData;
	/**
	 * Selects the table view: 0 is flow, 1 is temperature, 2 is pressure. Only the three show
	 * buttons change it.
	 */
	private int currentTable;

	private ActionBar mActionBar;

	@Override
	public void initView(Bundle savedInstanceState) {
		// The layout has to be set before initWidget, because every findViewById there looks in
		// this layout.
		setContentView(R.layout.activity_gas_anls);

		initWidget();
	}

	@Override
	public void initData() {
		// Any exception from initStatus is printed and dropped, so a failure part-way leaves the
		// later fields at their old values.
		try {
			initStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initWidget() {
		// 时间
		btn_date = (Button) findViewById(R.id.btn_date);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		// Stops the child fields inside the picker from taking focus.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		// Supplies today's date, which initStatus copies into YEAR, MONTH and DAY.
		calendar = Calendar.getInstance();

		// 曲线标志
		ll_curve = (LinearLayout) findViewById(R.id.ll_curve);
		btn_curve = (Button) findViewById(R.id.btn_curve);
		btn_flow = (Button) findViewById(R.id.btn_flow);
		btn_temp = (Button) findViewById(R.id.btn_temp);
		btn_pressure = (Button) findViewById(R.id.btn_pressure);

		// 监测点
		mTreeMonitor = (ListView) findViewById(R.id.lv_monitor);
		btn_monitor = (Button) findViewById(R.id.btn_monitor);

		btn_finish = (Button) findViewById(R.id.btn_finish);

		// 进度条
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// CHART
		wbv_gas = (WebView) findViewById(R.id.wbv_gas);
		WebSettings ws = wbv_gas.getSettings();
		// JavaScript must be on, because generateLineChart draws by loading a
		// "javascript:createChart(...)" URL into this page.
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		wbv_gas.loadUrl("file:///android_asset/echart/line_chart_gas.html");

		// 表格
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
		// 顶部栏
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setActionbarTitle("用气分析");
		mActionBar.setHomeAction(new ActionItem(R.mipmap.titlebar_icon_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GasAnlsActivity.this.finish();
					}
				}));
	}
	
	private void initStatus() {
		// The bar is hidden until a task's onPreExecute shows it.
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);

		// 年、月、日采用
		YEAR = calendar.get(Calendar.YEAR);
		// 月份为0~11
		MONTH = calendar.get(Calendar.MONTH) + 1;
		DAY = calendar.get(Calendar.DATE);
		btn_date.setText(YEAR + "-" + MONTH + "-" + DAY);
		// Starting in DAY mode means setDataPicker shows all picker fields and the button reads
		// year-month-day.
		cycle = Cycle.DAY;
		setDataPicker();

		monitors = null;
		monitorSelected = null;
		mDataMonitor = new ArrayList<MonitorBean>();
		mAdapterMonitor = null;
		// Set before any load starts: a cached list starts one at once, and it reads gasType.
		chartData = null;
		gasType = GasType.ACCUMULATED;
		tableData = null;
		currentTable = 0;
		ACache aCache = ACache.get(GasAnlsActivity.this);
		// The monitor list is cached under the GAS type name. onPostExecute writes this entry only
		// for a non-empty list, with a save time of 2*24*60*60 = 172800.
		Object cached = aCache.getAsObject(MonitorType.GAS.name());
		if (cached == null) {
			// With no cache and no network the method returns here: the tree stays empty and
			// monitorSelected stays null, so later loads only show the choose-monitor toast.
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(getApplicationContext(), "当前没有网络");
				return;
			}
			GetWebServiceData getWebServiceData = new GetWebServiceData();
			getWebServiceData.execute("MONITOR");
		} else {
			// The cache holds the same List<MonitorInfo> that onPostExecute stored, so the cast
			// matches what was written.
			monitors = (List<MonitorInfo>) cached;
			setMonitorData();
			//select first item
			doFirstTask();
			
		}
	}

	/**
	 * Needs mAdapterMonitor to exist with at least one node, since it takes node 0. Both callers
	 * reach it only after setMonitorData has run on a list that is known to be non-empty.
	 */
	private void doFirstTask(){
		// select first item
		monitorSelected = mAdapterMonitor.getAllNodes().get(0);
		monitorSelected.setCheck(true);
		// Names longer than five characters are cut to their first five plus "...", so "ABCDEFG"
		// shows as "ABCDE...". A name of exactly five stays whole.
		btn_monitor.setText(monitorSelected.getName().length() > 5 ? (monitorSelected.getName().substring(0, 5) + "...") : monitorSelected.getName());
		// init data
		monitorSetFinished();
	}

	/**
	 * Reaches into the picker's own view tree: it takes the first child of the first child and
	 * hides that group's children 1 and 2 to match the cycle. DAY shows both, MONTH hides child 2,
	 * and YEAR hides both. The button text is set in the same shape as the visible fields.
	 */
	private void setDataPicker() {
		if (datePicker != null) {
			switch (cycle) {
			case DAY:
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
						.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
						.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
				btn_date.setText(YEAR + "-" + MONTH + "-" + DAY);
				break;
			case MONTH:
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
						.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
						.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
				btn_date.setText(YEAR + "-" + MONTH);
				break;
			case YEAR:
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
						.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
						.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
				btn_date.setText(YEAR + "");
				break;
			default:
				break;
			}
		}

		// DatePicker months run 0-11, so MONTH is passed as MONTH-1 and read back as monthOfYear+1.
		datePicker.init(YEAR, MONTH - 1, DAY,
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view,
											  int year, int monthOfYear, int dayOfMonth) {
						// Only the fields shown for the current cycle are written back, and DAY,
						// which the picker keeps within the month picked.
						switch (cycle) {
						case DAY:
							btn_date.setText(year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth);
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
						default:
							break;
						}
					}
				});
	}

	/**
	 * The mode is params[0]. "MONITOR" loads the monitor list, "CURVE" loads chart data only, and
	 * anything else (the date and monitor flows pass "") loads both chart and table. The mode is
	 * returned so onPostExecute takes the same branch. Results are written into activity fields on
	 * the background thread and read back in onPostExecute.
	 */
	private class GetWebServiceData extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the bar is visible at 0
			// before any request goes out.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			super.onPreExecute();
		}
	
		@Override
		protected String doInBackground(String... params) {
			try {
				// Progress steps are 50 before the request, then 70 after the chart, then 100;
				// onProgressUpdate applies them on the UI thread.
				publishProgress(50);
				GasAnlsWebService gasAnlsWebService = new GasAnlsWebService();
				String time = null;
				// MONITOR mode touches only monitors. chartData and tableData keep whatever they
				// held before.
				if (params[0].equals("MONITOR")) {
					monitors = new MonitorWebService()
							.getMonitorDataList(MonitorType.GAS);
					publishProgress(100);
				} else {
					// Builds the query time with zero padding. In DAY mode, MONTH 3 and DAY 7 give
					// YEAR + "-03-07"; MONTH mode gives YEAR + "-03", and YEAR mode gives the year
					// alone.
					switch (cycle) {
					case DAY:
						time = YEAR + "-"
								+ ((MONTH < 10) ? ("0" + MONTH) : MONTH) + "-"
								+ ((DAY < 10) ? ("0" + DAY) : DAY);
						break;
					case MONTH:
						time = YEAR + "-"
								+ ((MONTH < 10) ? ("0" + MONTH) : MONTH);
						break;
					case YEAR:
						time = YEAR + "";
						break;
					default:
						break;
					}
					// chartData is overwritten on every non-MONITOR run. A null result sends
					// onPostExecute to the no-chart toast.
					chartData = gasAnlsWebService.getGasChartData(
							monitorSelected.getId() + "", gasType,
							time, cycle);
					publishProgress(70);
					// A CURVE run skips the table request, so tableData keeps the result of the
					// last full load.
					if (!params[0].equals("CURVE")) {
						tableData = gasAnlsWebService.getGasTableData(monitorSelected.getId()+"", time, cycle);
					}
					publishProgress(100);
				}
				// Holds the result back 500 ms after the last progress step. Only
				// InterruptedException is caught here.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The mode string is handed to onPostExecute unchanged, so both methods branch on the
			// same value.
			return params[0];
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null or empty monitor list skips the tree, the cache and the first-node
				// selection; only the progress bar is hidden.
				if (result.equals("MONITOR")) {
					if (monitors != null && !monitors.isEmpty()) {
						setMonitorData();
						ACache aCache = ACache.get(GasAnlsActivity.this);
						aCache.put(MonitorType.GAS.name(), (Serializable) monitors, 2*24*60*60);
						// select first item
						doFirstTask();
					}
				} else {
					if (chartData == null) {
						Toast.makeText(getApplicationContext(), "暂无图表数据", Toast.LENGTH_SHORT).show();
						wbv_gas.reload(); // the page again, without the last selection's curve
					} else {
						generateLineChart();
					}
					// On a CURVE run the table is redrawn from the tableData still held. If that
					// is null, the exception from the set*Table method is caught inside
					// generateTable.
					if (tableData == null && !result.equals("CURVE")) {
						Toast.makeText(getApplicationContext(), "暂无表格数据",
								Toast.LENGTH_SHORT).show();
						clearTableData();
					}else{
						generateTable();
					}
				}
				// The bar is hidden only if nothing above throws; otherwise the catch prints the
				// error and the bar stays visible.
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies each MonitorInfo's id, parent id, text and wiring way into a MonitorBean, and lets
	 * SimpleTreeAdapter build the tree from the flat list. Each load path calls it once, after
	 * initStatus has emptied mDataMonitor.
	 */
	private void setMonitorData() {
		// data prepare
		try {
			for (int i = 0; i < monitors.size(); i++) {
				mDataMonitor.add(new MonitorBean(monitors.get(i).getID(),
						monitors.get(i).getParentId(), monitors.get(i)
								.getText(), monitors.get(i).getWiringWay()));
			}
			mAdapterMonitor = new SimpleTreeAdapter<MonitorBean>(
					mTreeMonitor, GasAnlsActivity.this, mDataMonitor, 0, true);
			// A tap only moves the check mark and updates the button label. Data is fetched later,
			// when the finish button calls monitorSetFinished.
			mAdapterMonitor.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					if (monitorSelected == null) {
						monitorSelected = node;
					} else {
						// Unchecks the previous node so that only one node shows as checked at a
						// time.
						monitorSelected.setCheck(false);
						monitorSelected = node;
					}
					node.setCheck(true);
					btn_monitor.setText(node.getName().length() > 5 ? (node.getName().substring(0, 5) + "...") : node.getName());
					LogUtil.i(monitorSelected.getName());
				}
			});
			mTreeMonitor.setAdapter(mAdapterMonitor);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears only the three value cells. The row label in tbr_10 and the flow and price texts keep
	 * their old content.
	 */
	private void clearTableData() {
		tbr_11.setText("");
		tbr_12.setText("");
		tbr_13.setText("");
	}

	private void generateTable() {
		try{
		// Exceptions from the setters, such as a null tableData or a missing key, are printed and
		// dropped, so the texts already set stay on screen.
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
		default:
			break;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Both "total" and "price" have to be present. A missing key throws after the layouts have
	 * already been switched, and generateTable catches it.
	 */
	private void setFlowTable() {
		tbl_temp_presure.setVisibility(View.GONE);
		ll_flow.setVisibility(View.VISIBLE);
		tv_table_flow.setText(tableData.get("total").toString());

		tv_table_price.setText(tableData.get("price").toString());
	}

	/**
	 * Each temperature key is optional: a missing "cavg", "cmax" or "cmaxTime" leaves that cell
	 * with its previous text.
	 */
	private void setTempTable() {
		tbl_temp_presure.setVisibility(View.VISIBLE);
		ll_flow.setVisibility(View.GONE);

		tbr_10.setText("温度");
		if (tableData.get("cavg") != null) {
			tbr_11.setText(tableData.get("cavg").toString());
		}
		if (tableData.get("cmax") != null) {
			tbr_12.setText(tableData.get("cmax").toString());
		}
		if (tableData.get("cmaxTime") != null) {
			tbr_13.setText(getMaxTime(tableData.get("cmaxTime").toString()));
		}
	}

	/**
	 * Same pattern as setTempTable, with the pressure keys "paavg", "pamax" and "pamaxTime".
	 */
	private void setPresureTable() {
		tbl_temp_presure.setVisibility(View.VISIBLE);
		ll_flow.setVisibility(View.GONE);

		tbr_10.setText("压力");
		if (tableData.get("paavg") != null) {
			tbr_11.setText(tableData.get("paavg").toString());
		}
		if (tableData.get("pamax") != null) {
			tbr_12.setText(tableData.get("pamax").toString());
		}
		if (tableData.get("pamaxTime") != null) {
			tbr_13.setText(getMaxTime(tableData.get("pamaxTime").toString()));
		}
	}

	private void generateLineChartTitle(){
		String title = monitorSelected.getName()+" - ("+btn_date.getText()+")";
	}
	
	/**
	 * Cuts the server time string at fixed positions. For MONTH, a value shaped like "yyyy-MM-dd
	 * HH:mm" becomes "MM/dd HH:mm". For DAY, characters 8-9 and 10-11 are joined by ":". For YEAR,
	 * characters 5-15 are kept. A shorter string (the empty time of a period without readings) is
	 * returned as it came.
	 */
	private String getMaxTime(String maxtime) {
		// The minimum length equals the end index of the last substring taken: 12 for DAY, 16 for
		// MONTH and YEAR. A shorter string can therefore never index out of range.
		if (maxtime.length() < (cycle == Cycle.DAY ? 12 : 16)) {
			return maxtime;
		}
		switch (cycle) {
		case DAY:
			maxtime = maxtime.substring(8, 10) + ":"
					+ maxtime.substring(10, 12);
			break;
		case MONTH:
			maxtime = maxtime.substring(5, 7) + "/"
					+ maxtime.substring(8, 10) + " "
					+ maxtime.substring(11, 16);
			break;
		case YEAR:
			maxtime = maxtime.substring(5, 16);
			break;
		default:
			break;
		}
		return maxtime;
	}

	/**
	 * Builds JavaScript literals as strings (x labels, one line series, y unit, label interval and
	 * grid margin) and passes them to createChart. The unit comes from btn_curve's text, which is
	 * set by the curve buttons.
	 */
	private void generateLineChart() {
		wbv_gas.setVisibility(View.VISIBLE);
		if (chartData == null) {
			wbv_gas.setVisibility(View.GONE);
		} else {
			try {
				// series
				// xData
				String yUnit = "";
				int dataNum = 0;
				switch (btn_curve.getText().toString()) {
				case "流量":
					yUnit = "'单位:m³'";
					break;
				case "温度":
					yUnit = "'单位:℃'";
					break;
				case "压力":
					yUnit = "'单位:Pa'";
					break;
				default:
					break;
				}
				// Passed through unchanged as createChart's fourth argument: 35 for DAY, 3 for
				// MONTH and 0 for YEAR.
				String xInterval = "0";
				switch (cycle) {
				case DAY:
					xInterval = "35";
					break;
				case MONTH:
					xInterval = "3";
					break;
				case YEAR:
					xInterval = "0";
					break;
				default:
					break;
				}
				String xData = "[";
				switch (cycle) {
				case DAY:
					// 144 ten-minute slots cover 24 hours. For i = 75, h = 750/60 = 12 and m =
					// 750%60 = 30, giving "12:30"; the last slot, i = 143, gives "23:50".
					dataNum = 144;
					for (int i = 0; i < dataNum; i++) {
						String hour;
						int h = i * 10 / 60;
						if (h < 10) {
							hour = "0" + h;
						} else {
							hour = h + "";
						}
						String minute;
						int m = i * 10 % 60;
						if (m < 10) {
							minute = "0" + m;
						} else {
							minute = m + "";
						}
						xData += "'"+hour + ":"+minute+"',";
					}
					break;
				case MONTH:
					// The number of labels is the day count DateHelper gives for "YYYY-MM", and
					// the labels run from 1 to that count.
					dataNum = DateHelper.getDayOfMonth(YEAR+"-"+((MONTH<10)?("0" + MONTH):MONTH)+"");
					for (int i = 0; i < dataNum; i++) {
						xData += "'"+(i+1) + "',";
					}
					break;
				case YEAR:
					dataNum = 12;
					for (int i = 0; i < dataNum; i++) {
						xData += "'"+(i+1) + "',";
					}
					break;
				default:
					break;
				}
				xData += "]";
				
				// The widest value string seen, starting from 5; it sets the grid margin further
				// down.
				int maxlen = 5;
				String series = "[";
				series += "{";
				series += "name:'"+btn_curve.getText().toString()+"',";
				series += "type:'line',";
				series += "data:[";
				for (int i = 0; i < dataNum; i++) {
					switch (cycle) {
					case DAY:
						String hour;
						int h = i * 10 / 60;
						if (h < 10) {
							hour = "0" + h;
						} else {
							hour = h + "";
						}
						String minute;
						int m = i * 10 % 60;
						if (m < 10) {
							minute = "0" + m;
						} else {
							minute = m + "";
						}
						// Key for the slot, formed as YEAR, MM, DD, HH and mm plus "00". For slot
						// 12:30 it ends in "123000". It is parsed as a long, so "getTime" must
						// hold Long values: List.contains and indexOf use equals, and a Long never
						// equals an Integer.
						String dateDay = "" + YEAR + ((MONTH < 10) ? ("0" + MONTH) : MONTH)
								+ ((DAY < 10) ? ("0" + DAY) : DAY) + hour+ minute + "00";
						boolean hasDay = chartData.get("getTime").contains(
								Long.parseLong(dateDay));
						if (hasDay) {
							int position = chartData.get("getTime").indexOf(
									Long.parseLong(dateDay));
							// Reads the list named by the lower-cased gas type, such as "temp" for
							// GasType.TEMP, at the matched index, and formats it with
							// Formatter.DoubleToStr_2. The cast requires Double elements.
							String data = Formatter.DoubleToStr_2((Double) chartData.get(
									gasType.name().toLowerCase()).get(position));
							
							series += data + ",";
							int len = data.length();
							if (len > maxlen) {maxlen = len;}
						} else {
							// A slot with no data still emits an entry, so the data array always
							// has dataNum items, one per x label.
							series += "'',";
						}
						break;
					case MONTH:
						int day = i + 1;
						// The MONTH key is YEAR + MM + DD parsed as an int, so here "getTime" has
						// to hold Integer values for contains to match.
						String dateMonth = "" + YEAR + (((MONTH < 10)? ("0" + MONTH) : MONTH) + "") + ((day<10) ? ("0" + day) : day)+ "";
						boolean hasMonth = chartData.get("getTime").contains(Integer.parseInt(dateMonth));
						if (hasMonth) {
							int position = chartData.get("getTime").indexOf(Integer.parseInt(dateMonth));
							String data = Formatter.DoubleToStr_2((Double) chartData.get(
									gasType.name().toLowerCase()).get(position));
							
							series += data + ",";
							int len = data.length();
							if (len > maxlen) {maxlen = len;}
						} else {
							series += "'',";
						}
						break;
					case YEAR:
						int month = i + 1;
						// The YEAR key is YEAR + MM as an int. The value is printed with
						// String.valueOf, without the formatting that DAY and MONTH apply.
						String dateYear = "" + YEAR + ((month < 10) ? ("0" + month) : month) + "";
						boolean hasYear = chartData.get("getTime").contains(Integer.parseInt(dateYear));
						if (hasYear) {
							int position = chartData.get("getTime").indexOf(Integer.parseInt(dateYear));
							String data = String.valueOf(chartData.get(
									gasType.name().toLowerCase()).get(position));
							series += data + ",";
							int len = data.length();
							if (len > maxlen) {maxlen = len;}
						} else {
							series += "'',";
						}
						break;
					default:
						break;
					}	
				}
				// The commas left after the last label, value and object are valid, because
				// JavaScript allows trailing commas in array literals.
				series += "]";
				series += "},";
				series += "]";
				
				// The margin comes from the widest value string: maxlen-2, then maxlen+maxlen/3, doubled
				// as a percent. Width 5 gives 3, then 4, so "8%". Width 8 gives 6, then 8, so "16%".
				String xGrid = "'";
				// The margin calculation runs on the final maximum width, after every value has
				// been measured.
				maxlen = maxlen-2;
				maxlen = maxlen+maxlen/3;
				xGrid += (maxlen*2)+"%";
				xGrid += "'";
				Log.d("chartlog", "series="+series+"xData="+xData+"unit="+yUnit+"interval="+xInterval+"xGrid="+xGrid);
				// yUnit and xGrid already carry their own quotes, so they go into the call as
				// string literals. xInterval goes in as a bare number.
				wbv_gas.loadUrl("javascript:createChart(" + xData + ", " + series + ", " + yUnit + "," + xInterval + ","+xGrid+");");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onBtnBackClick(View v) {
		// Goes through ActivityController rather than finish(), unlike the action bar's back item.
		ActivityController.getInstance().removeActivity();
	}

	/**
	 * Opening the date panel first hides the curve panel and the monitor tree, so at most one
	 * panel shares the finish button.
	 */
	public void onBtnDateClick(View v) {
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

	public void onBtnCurveClick(View v) {
		datePicker.setVisibility(View.GONE);
		mTreeMonitor.setVisibility(View.GONE);
		btn_finish.setVisibility(View.GONE);
		if (ll_curve.getVisibility() == View.GONE) {
			ll_curve.setVisibility(View.VISIBLE);
		} else {
			ll_curve.setVisibility(View.GONE);
		}
	}

	public void onBtnFlowClick(View v) {
		// gasType is set even when no monitor is chosen, so the next load uses this type.
		gasType = GasType.ACCUMULATED;
		ll_curve.setVisibility(View.GONE);
		if (monitorSelected == null) {
			Toast.makeText(getApplicationContext(), "请选择监测点",
					Toast.LENGTH_SHORT).show();
		} else {
			// This text both labels the curve button and picks the unit in generateLineChart.
			btn_curve.setText("流量");
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(getApplicationContext(), "当前没有网络");
				return;
			}
			GetWebServiceData getWebServiceData = new GetWebServiceData();
			// CURVE mode reloads only the chart. The table keeps showing the last full load.
			getWebServiceData.execute("CURVE");
		}
	}

	public void onBtnTempClick(View v) {
		// Same flow as onBtnFlowClick, with the temperature type and its label.
		gasType = GasType.TEMP;
		ll_curve.setVisibility(View.GONE);
		if (monitorSelected == null) {
			Toast.makeText(getApplicationContext(), "请选择监测点",
					Toast.LENGTH_SHORT).show();
		} else {
			btn_curve.setText("温度");
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(getApplicationContext(), "当前没有网络");
				return;
			}
			GetWebServiceData getWebServiceData = new GetWebServiceData();
			getWebServiceData.execute("CURVE");
		}
	}

	public void onBtnPressureClick(View v) {
		// Same flow as onBtnFlowClick, with the pressure type and its label.
		gasType = GasType.PRESSURE;
		ll_curve.setVisibility(View.GONE);
		if (monitorSelected == null) {
			Toast.makeText(getApplicationContext(), "请选择监测点",
					Toast.LENGTH_SHORT).show();
		} else {
			btn_curve.setText("压力");
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(getApplicationContext(), "当前没有网络");
				return;
			}
			GetWebServiceData getWebServiceData = new GetWebServiceData();
			getWebServiceData.execute("CURVE");
		}
	}

	/**
	 * Opening the tree hides the date picker, so the finish button acts on one panel at a time.
	 */
	public void onBtnMonitorClick(View v) {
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

	public void onBtnFinishClick(View v) {
		// Since the date panel and the tree are never open together, one tap starts at most one
		// load.
		if (datePicker.getVisibility() == View.VISIBLE) {
			datePicker.setVisibility(View.GONE);
			btn_finish.setVisibility(View.GONE);
			dateSetFinished();
		}
		if (mTreeMonitor.getVisibility() == View.VISIBLE) {
			mTreeMonitor.setVisibility(View.GONE);
			btn_finish.setVisibility(View.GONE);
			monitorSetFinished();
		}
	}

	/**
	 * Loads chart and table together (mode ""), using the current cycle and the YEAR, MONTH and
	 * DAY fields.
	 */
	private void dateSetFinished() {
		if (monitorSelected == null) {
			Toast.makeText(getApplicationContext(), "请选择监测点",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(getApplicationContext(), "当前没有网络");
				return;
			}
			GetWebServiceData getWebServiceData = new GetWebServiceData();
			getWebServiceData.execute("");
		}
	}

	private void monitorSetFinished() {
		// With nothing selected this returns silently, unlike dateSetFinished, which shows a
		// toast.
		if (monitorSelected != null) {
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(getApplicationContext(), "当前没有网络");
				return;
			}
			GetWebServiceData getWebServiceData = new GetWebServiceData();
			getWebServiceData.execute("");
		}
	}

	public void onBtnFlowShowClick(View v) {
		// The table buttons only redraw from the stored tableData and never start a request.
		currentTable = 0;
		btn_table_flow.setBackgroundResource(R.drawable.buttonstyle_boder_on);
		btn_table_temp.setBackgroundResource(R.drawable.buttonstyle_boder_top);
		btn_table_pressure
				.setBackgroundResource(R.drawable.buttonstyle_boder_top);
		generateTable();
	}

	public void onBtnTempShowClick(View v) {
		currentTable = 1;
		btn_table_flow.setBackgroundResource(R.drawable.buttonstyle_boder_top);
		btn_table_temp.setBackgroundResource(R.drawable.buttonstyle_boder_on);
		btn_table_pressure
				.setBackgroundResource(R.drawable.buttonstyle_boder_top);
		generateTable();
	}

	public void onBtnPressureShowClick(View v) {
		currentTable = 2;
		btn_table_flow.setBackgroundResource(R.drawable.buttonstyle_boder_top);
		btn_table_temp.setBackgroundResource(R.drawable.buttonstyle_boder_top);
		btn_table_pressure
				.setBackgroundResource(R.drawable.buttonstyle_boder_on);
		generateTable();
	}
	
	/**
	 * Tab views for the cycle switch; they are declared here and bound in initWidget.
	 */
	LinearLayout lly_day_Anls,lly_month_Anls,lly_year_Anls;
	TextView tv_day_Anls,tv_month_Anls,tv_year_Anls;
	ImageView img_year_Anls,img_month_Anls,img_day_Anls;

	/**
	 * Changing the cycle hides every panel, resets the picker fields and the button text, then
	 * reloads at once. The stored date fields are kept: DAY survives a switch to MONTH and is used
	 * again when DAY is chosen later.
	 */
	public void onDayClick(View v){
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
		setDataPicker();
		dateSetFinished();
	}

	/**
	 * Same steps as onDayClick; the query then sends only year and month.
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
		ll_curve.setVisibility(View.GONE);
		mTreeMonitor.setVisibility(View.GONE);
		setDataPicker();
		dateSetFinished();
	}

	/**
	 * Same steps as onDayClick; the query sends the year alone, and MONTH keeps its last value.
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
		ll_curve.setVisibility(View.GONE);
		mTreeMonitor.setVisibility(View.GONE);
		setDataPicker();
		dateSetFinished();
	}
	

}
