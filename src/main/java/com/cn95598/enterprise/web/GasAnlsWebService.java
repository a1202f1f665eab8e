/*
 * Fetches gas analysis data for one node and date from the server and turns the JSON reply into
 * maps for display. getGasChartData picks the chart URL by cycle, appends id, type value, date and
 * an enc value from BaseWebService, then splits data.values into a list of times and a list of
 * readings for the chosen GasType. getGasTableData calls the matching data URL and copies the
 * summary fields from data.otherData and data.flowData. Both return null when the status is not 1
 * or when any step throws.
 */
package com.cn95598.enterprise.web;

import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.entity.Cycle;
import com.cn95598.enterprise.entity.GasType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasAnlsWebService {
	BaseWebService baseWebService;
	/**
	 * Holds the raw reply of the most recent request made by either method.
	 */
	private String jsonStr = null;
	/**
	 * Each getGasChartData call sets these afresh and puts them into its returned map, so a
	 * caller's lists are these same objects until the next call; only the lists for the requested
	 * type are replaced.
	 */
	ArrayList getTime = null;
	ArrayList accumulated = null;
	ArrayList temp = null;
	ArrayList pressure = null;
	private static final String URI_GAS_DAY_CHART = EnterpriseApplication.BigIP + "/mobile/gases/analyze/chart/getDay.json?";
	private static final String URI_GAS_YEAR_CHART = EnterpriseApplication.BigIP + "/mobile/gases/analyze/chart/getYear.json?";
	private static final String URI_GAS_MONTH_CHART = EnterpriseApplication.BigIP + "/mobile/gases/analyze/chart/getMonth.json?";
	
	private static final String URI_GAS_DAY_DATA = EnterpriseApplication.BigIP + "/mobile/gases/analyze/data/getDay.json?";
	private static final String URI_GAS_YEAR_DATA = EnterpriseApplication.BigIP + "/mobile/gases/analyze/data/getYear.json?";
	private static final String URI_GAS_MONTH_DATA = EnterpriseApplication.BigIP + "/mobile/gases/analyze/data/getMonth.json?";
	/**
	 * @param id 节点ID
	 * @param type 燃气分析项
	 * @param date 日月年
	 * @param cycle 分析的周期
	 */
	public HashMap<Object, ArrayList> getGasChartData(String id,
	        GasType type, String date, Cycle cycle) {
		baseWebService = BaseWebService.getInstance();
		String url = null;
		switch (cycle) {
		case DAY:
			url = URI_GAS_DAY_CHART;
			break;
		case MONTH:
			url = URI_GAS_MONTH_CHART;
			break;
		case YEAR:
			url = URI_GAS_YEAR_CHART;
			break;
		default:
			break;
		}
		// The enc value is computed by getEnc from the same id, type value (as a string) and date
		// that go into the query, so a change to one must be made in both.
		url += "id=" + id + "&type="+ type.getValue() + "&date=" + date + "&enc=" + baseWebService.getEnc(id, type.getValue() + "", date);
		jsonStr = BaseWebService.getWebData(url);
		try {
			HashMap<Object, ArrayList> hashMap = new HashMap<Object, ArrayList>();
			JSONObject json = new JSONObject(jsonStr);
			// Only status 1 produces a map; any other status skips to the final return null.
			if (json.getInt("status") == 1) {
				JSONArray jaValues = json.getJSONObject("data")
				        .getJSONArray("values");
				JSONObject joResult;
				// Example: with values [{getTime:t1,temp:20},{getTime:t2,temp:21}] and TEMP, the
				// map gets getTime [t1,t2], temp [20,21] and numOfarray [2]. opt adds null for a
				// missing key, so both lists keep the same length.
				switch (type) {
				case ACCUMULATED:
					getTime = new ArrayList();
					accumulated = new ArrayList();
					for (int i = 0; i < jaValues.length(); i++) {
						joResult = jaValues.getJSONObject(i);
						getTime.add(joResult.opt("getTime"));
						accumulated.add(joResult.opt("accumulated"));
					}
                    hashMap.put("getTime", getTime);
					hashMap.put("accumulated", accumulated);
					ArrayList numOfarray = new ArrayList();
					// numOfarray is a one-element list holding the point count, because every
					// value in this map must be an ArrayList.
					numOfarray.add(accumulated.size());
					hashMap.put("numOfarray", numOfarray);
					break;
				case TEMP:
                    getTime = new ArrayList();
                    temp = new ArrayList();
                    for (int i = 0; i < jaValues.length(); i++) {
                        joResult = jaValues.getJSONObject(i);
                        getTime.add(joResult.opt("getTime"));
                        temp.add(joResult.opt("temp"));
                    }
                    hashMap.put("getTime", getTime);
                    hashMap.put("temp", temp);
                    ArrayList numOfarray11 = new ArrayList();
                    numOfarray11.add(temp.size());
                    hashMap.put("numOfarray", numOfarray11);
					break;
				case PRESSURE:
                    getTime = new ArrayList();
                    pressure = new ArrayList();
                    for (int i = 0; i < jaValues.length(); i++) {
                        joResult = jaValues.getJSONObject(i);
                        getTime.add(joResult.opt("getTime"));
                        pressure.add(joResult.opt("pressure"));
                    }
                    hashMap.put("getTime", getTime);
                    hashMap.put("pressure", pressure);
                    ArrayList numOfarray1 = new ArrayList();
                    numOfarray1.add(pressure.size());
                    hashMap.put("numOfarray", numOfarray1);
					break;
				default:
					break;
				}
				// A type with no case above still returns an empty map rather than null.
				return hashMap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 列表数据
	 */
	public HashMap<String, Object> getGasTableData(String id, String date, Cycle cycle) {
		baseWebService = BaseWebService.getInstance();
		String url = null;
		switch (cycle) {
		case DAY:
			url = URI_GAS_DAY_DATA;
			break;
		case MONTH:
			url = URI_GAS_MONTH_DATA;
			break;
		case YEAR:
			url = URI_GAS_YEAR_DATA;
			break;
		default:
			break;
		}
		// Table data is always requested with the ACCUMULATED type value, in both the query and
		// the enc input.
		url += "id=" + id + "&type=" + GasType.ACCUMULATED.getValue() + "&date=" + date + "&enc=" + baseWebService.getEnc(id, GasType.ACCUMULATED.getValue() + "", date);
		jsonStr = BaseWebService.getWebData(url);
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject(jsonStr);
			if (json.getInt("status") == 1) {
				JSONObject joData = json.getJSONObject("data");
				JSONObject joOtherData = joData.getJSONObject("otherData");
				// opt yields null for an absent key, so a missing summary field becomes a null
				// entry. A missing otherData or flowData object makes getJSONObject throw, and the
				// method then returns null.
				map.put("cavg", joOtherData.opt("cavg"));//平均消耗量
				map.put("cmax", joOtherData.opt("cmax"));//最大消耗量
				map.put("cmaxTime", joOtherData.opt("cmaxTime"));//最大消耗量出现时间
				map.put("paavg", joOtherData.opt("paavg"));//平均压力值
				map.put("pamax", joOtherData.opt("pamax"));//最大压力值
				map.put("pamaxTime", joOtherData.opt("pmaxTime"));//最大压力值出现时间
				
				JSONObject joFlowData = joData.getJSONObject("flowData");
				map.put("total", joFlowData.opt("total"));//总金额
				map.put("price", joFlowData.opt("price"));//单价
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
