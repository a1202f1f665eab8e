/*
 * Shows today's, this month's and this year's usage of power, water and steam on the index screen,
 * each as a pie chart in a WebView plus four text fields. initData binds the widgets, which starts
 * each WebView loading a local chart page, then runs GetWebServiceData only when a network is
 * present. That task fetches a map off the UI thread into monitorEnergyData, a field it shares
 * with its UI-thread callbacks. onPostExecute then either fills the charts and labels from that
 * map or blanks the labels.
 */
package com.cn95598.enterprise.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.base.BaseFragment;
import com.cn95598.enterprise.util.CommonUtils;
import com.cn95598.enterprise.util.Formatter;
import com.cn95598.enterprise.util.ToastUtil;
import com.cn95598.enterprise.web.MonitorEnergyWebService;

import java.util.HashMap;

public class IndexPlatformFragment extends BaseFragment {
    View rootView;
    /**
     * One WebView per resource, all loaded with the same chart page and later fed their own data
     * through a javascript: URL.
     */
    WebView wbv_power, wbv_water, wbv_steam;
    /**
     * Made visible by generatePiechartData once the matching chart call has been sent; nothing
     * else here changes them.
     */
    ImageView img_piechart_power, img_piechart_water, img_piechart_steam;
    TextView tv_index_power_day, tv_index_power_month, tv_index_power_year, tv_index_power_monitor;
    TextView tv_index_water_day, tv_index_water_month, tv_index_water_year, tv_index_water_monitor;
    TextView tv_index_steam_day, tv_index_steam_month, tv_index_steam_year, tv_index_steam_monitor;
    ProgressBar progressBar;

    /**
     * Written by the background task and read by onPostExecute; a null value after the fetch sends
     * onPostExecute down the clear-data path.
     */
    private HashMap<String, Object> monitorEnergyData = null;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.index_item_platform, container, false);

        return rootView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Any exception from binding widgets or starting the task is printed and swallowed,
        // leaving the screen unfilled.
        try {
            initWidget();
            // Without a network the fetch is skipped entirely, so the charts keep their empty page
            // and the labels keep their layout text.
            if (!CommonUtils.isNetWorkConnected(mContext)) {
                ToastUtil.showShort(mContext, "当前没有网络");
            } else {
                new GetWebServiceData().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Uses getView(), so it must run only after the view from initView is in place; before that
     * getView() is null and the first lookup throws.
     */
    private void initWidget() {
        wbv_steam = (WebView) getView().findViewById(R.id.wbv_gas);
        // JavaScript is enabled so later javascript:createChart calls can run, and file access
        // lets the page load from the app's assets.
        wbv_steam.getSettings().setJavaScriptEnabled(true);
        wbv_steam.getSettings().setAllowFileAccess(true);
        // All three WebViews get the same page; which chart each shows depends only on the data
        // later passed to createChart.
        wbv_steam.loadUrl("file:///android_asset/echart/pie_chart_index.html");

        wbv_water = (WebView) getView().findViewById(R.id.wbv_water);
        wbv_water.getSettings().setJavaScriptEnabled(true);
        wbv_water.getSettings().setAllowFileAccess(true);
        wbv_water.loadUrl("file:///android_asset/echart/pie_chart_index.html");

        wbv_power = (WebView) getView().findViewById(R.id.wbv_elec);
        wbv_power.getSettings().setJavaScriptEnabled(true);
        wbv_power.getSettings().setAllowFileAccess(true);
        wbv_power.loadUrl("file:///android_asset/echart/pie_chart_index.html");

        img_piechart_power = (ImageView) getView().findViewById(R.id.img_piechart_elec);
        img_piechart_water = (ImageView) getView().findViewById(R.id.img_piechart_water);
        img_piechart_steam = (ImageView) getView().findViewById(R.id.img_piechart_steam);

        tv_index_power_day = (TextView) getView().findViewById(R.id.tv_index_power_day);
        tv_index_power_month = (TextView) getView().findViewById(R.id.tv_index_power_month);
        tv_index_power_year = (TextView) getView().findViewById(R.id.tv_index_power_year);
        tv_index_power_monitor = (TextView) getView().findViewById(R.id.tv_index_power_monitor);

        tv_index_water_day = (TextView) getView().findViewById(R.id.tv_index_water_day);
        tv_index_water_month = (TextView) getView().findViewById(R.id.tv_index_water_month);
        tv_index_water_year = (TextView) getView().findViewById(R.id.tv_index_water_year);
        tv_index_water_monitor = (TextView) getView().findViewById(R.id.tv_index_water_monitor);

        tv_index_steam_day = (TextView) getView().findViewById(R.id.tv_index_steam_day);
        tv_index_steam_month = (TextView) getView().findViewById(R.id.tv_index_steam_month);
        tv_index_steam_year = (TextView) getView().findViewById(R.id.tv_index_steam_year);
        tv_index_steam_monitor = (TextView) getView().findViewById(R.id.tv_index_steam_monitor);

        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
    }

    /**
     * No params are read and the String result is always empty; results travel through
     * monitorEnergyData instead.
     */
    private class GetWebServiceData extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the bar is shown and reset to 0
            // before any progress arrives.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Progress goes to onProgressUpdate on the UI thread: 50 before the blocking
                // fetch, 100 after it.
                publishProgress(50);
                monitorEnergyData = new MonitorEnergyWebService().getMonitorEnergyData();
                publishProgress(100);
                // Keeps the full bar on screen for 500 ms before onPostExecute hides it.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null map is the only failure signal; the labels are blanked, but the charts
                // keep whatever they last drew.
                if (monitorEnergyData == null) {
                    Toast.makeText(mContext.getApplicationContext(), "获取数据异常", Toast.LENGTH_SHORT).show();
                    //图形数据清空
                    clearData();
                } else {
                    //生成图形数据
                    generateData();
                }
                // Hidden on both paths, but skipped if clearData or generateData throws, because
                // the catch comes after it.
                progressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Repeats the caller's null check, so both generators run only on a fetched map.
         */
        private void generateData() {
            if (monitorEnergyData != null) {
                generatePiechartData();
                generateInfoData();
            }
        }

        /**
         * Each block reads one resource's three totals, which must be stored as Float for the
         * casts to succeed. It splits the year into non-overlapping slices: today, the rest of the
         * month and the rest of the year. With day 2, month 10 and year 50 it builds
         * [{value:2.0},{value:8.0},{value:40.0},] and passes that to createChart in that
         * resource's WebView.
         */
        private void generatePiechartData() {
            {
                float dayQuantity = (float) monitorEnergyData.get("power-day-quantity");
                float monthQuantity = (float) monitorEnergyData.get("power-month-quantity");
                float yearQuantity = (float) monitorEnergyData.get("power-year-quantity");
                String data = "[";
                {
                    data += "{value:" + dayQuantity + "},";
                    // The slices assume month ≥ day and year ≥ month; otherwise a slice comes out
                    // negative.
                    data += "{value:" + (monthQuantity - dayQuantity) + "},";
                    data += "{value:" + (yearQuantity - monthQuantity) + "},";
                }
                data += "]";
                // The array literal is spliced into a javascript: URL, so the loaded page must
                // define createChart and accept this array, trailing comma included.
                wbv_power.loadUrl("javascript:createChart(" + data + ");");
                img_piechart_power.setVisibility(View.VISIBLE);
            }
            {
                // Same split as the power block, using the water keys and the water WebView.
                float dayQuantity = (float) monitorEnergyData.get("water-day-quantity");
                float monthQuantity = (float) monitorEnergyData.get("water-month-quantity");
                float yearQuantity = (float) monitorEnergyData.get("water-year-quantity");
                String data = "[";
                {
                    data += "{value:" + dayQuantity + "},";
                    data += "{value:" + (monthQuantity - dayQuantity) + "},";
                    data += "{value:" + (yearQuantity - monthQuantity) + "},";
                }
                data += "]";
                wbv_water.loadUrl("javascript:createChart(" + data + ");");
                img_piechart_water.setVisibility(View.VISIBLE);
            }
            {
                // Same split again, using the steam keys and the steam WebView.
                float dayQuantity = (float) monitorEnergyData.get("steam-day-quantity");
                float monthQuantity = (float) monitorEnergyData.get("steam-month-quantity");
                float yearQuantity = (float) monitorEnergyData.get("steam-year-quantity");
                String data = "[";
                {
                    data += "{value:" + dayQuantity + "},";
                    data += "{value:" + (monthQuantity - dayQuantity) + "},";
                    data += "{value:" + (yearQuantity - monthQuantity) + "},";
                }
                data += "]";
                wbv_steam.loadUrl("javascript:createChart(" + data + ");");
                img_piechart_steam.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows each total through Formatter.float2StrDecimal1 with a unit: kw.h for power and t
         * for water and steam. Each monitor line joins the online and offline values with a slash,
         * so 3 and 1 give 3/1. toString() needs both keys to be present in the map.
         */
        private void generateInfoData() {
            tv_index_power_day.setText(Formatter.float2StrDecimal1((float) (monitorEnergyData.get("power-day-quantity"))) + " kw.h");
            tv_index_power_month.setText(Formatter.float2StrDecimal1((float) (monitorEnergyData.get("power-month-quantity"))) + " kw.h");
            tv_index_power_year.setText(Formatter.float2StrDecimal1((float) (monitorEnergyData.get("power-year-quantity"))) + " kw.h");
            tv_index_power_monitor.setText(monitorEnergyData.get("power-online").toString() + "/" + monitorEnergyData.get("power-offline").toString());

            tv_index_water_day.setText(Formatter.float2StrDecimal1((float) (monitorEnergyData.get("water-day-quantity"))) + " t");
            tv_index_water_month.setText(Formatter.float2StrDecimal1((float) (monitorEnergyData.get("water-month-quantity"))) + " t");
            tv_index_water_year.setText(Formatter.float2StrDecimal1((float) (monitorEnergyData.get("water-year-quantity"))) + " t");
            tv_index_water_monitor.setText(monitorEnergyData.get("water-online").toString() + "/" + monitorEnergyData.get("water-offline").toString());

            tv_index_steam_day.setText(Formatter.float2StrDecimal1((float) (monitorEnergyData.get("steam-day-quantity"))) + " t");
            tv_index_steam_month.setText(Formatter.float2StrDecimal1((float) (monitorEnergyData.get("steam-month-quantity"))) + " t");
            tv_index_steam_year.setText(Formatter.float2StrDecimal1((float) (monitorEnergyData.get("steam-year-quantity"))) + " t");
            tv_index_steam_monitor.setText(monitorEnergyData.get("steam-online").toString() + "/" + monitorEnergyData.get("steam-offline").toString());
        }

        /**
         * Only the twelve text fields are blanked; the pie charts and their images are left as
         * they were.
         */
        private void clearData() {
            tv_index_power_day.setText("");
            tv_index_power_month.setText("");
            tv_index_power_year.setText("");
            tv_index_power_monitor.setText("");

            tv_index_water_day.setText("");
            tv_index_water_month.setText("");
            tv_index_water_year.setText("");
            tv_index_water_monitor.setText("");

            tv_index_steam_day.setText("");
            tv_index_steam_month.setText("");
            tv_index_steam_year.setText("");
            tv_index_steam_monitor.setText("");
        }
    }
}
