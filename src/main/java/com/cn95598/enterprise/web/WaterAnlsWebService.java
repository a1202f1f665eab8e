/*
 * Fetches water analysis data for one node and date and converts the JSON reply into maps for
 * display. getWaterChartData chooses the chart URL by cycle, adds id, type value, date and an enc
 * value from BaseWebService, then splits data.values into parallel lists of times and readings for
 * the chosen WaterType. getWaterTableData calls the matching data URL and copies the summary
 * fields from data.otherData and data.flowData. Either method returns null when the status is not
 * 1 or any step throws.
 */
package com.cn95598.enterprise.web;

import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.entity.Cycle;
import com.cn95598.enterprise.entity.WaterType;
import com.cn95598.enterprise.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterAnlsWebService {
	BaseWebService baseWebService;
	/**
	 * Keeps the raw reply of the latest request from either method.
	 */
	private String jsonStr = null;
	/**
	 * Replaced on each getWaterChartData call and put into the returned map, so the caller holds
	 * these same list objects until the next call; lists for other types keep their earlier
	 * contents.
	 */
	ArrayList getTime = null;
	ArrayList accumulated = null;
	ArrayList temp = null;
	ArrayList pressure = null;
	private static final String URI_WATER_DAY_CHART = EnterpriseApplication.BigIP + "/mobile/water/analyze/chart/getDay.json?";
	private static final String URI_WATER_YEAR_CHART = EnterpriseApplication.BigIP + "/mobile/water/analyze/chart/getYear.json?";
	private static final String URI_WATER_MONTH_CHART = EnterpriseApplication.BigIP + "/mobile/water/analyze/chart/getMonth.json?";
	
	private static final String URI_WATER_DAY_DATA = EnterpriseApplication.BigIP + "/mobile/water/analyze/data/getDay.json?";
	private static final String URI_WATER_YEAR_DATA = EnterpriseApplication.BigIP + "/mobile/water/analyze/data/getYear.json?";
	private static final String URI_WATER_MONTH_DATA = EnterpriseApplication.BigIP + "/mobile/water/analyze/data/getMonth.json?";
	
	/**
	 * @param id 节点ID
	 * @param type 用水分析项
	 * @param date 日月年
	 * @param cycle 分析的周期
	 */
	public HashMap<Object, ArrayList> getWaterChartData(String id,
	        WaterType type, String date, Cycle cycle) {
		baseWebService = BaseWebService.getInstance();
		String url = null;
		switch (cycle) {
		case DAY:
			url = URI_WATER_DAY_CHART;
			break;
		case MONTH:
			url = URI_WATER_MONTH_CHART;
			break;
		case YEAR:
			url = URI_WATER_YEAR_CHART;
			break;
		default:
			break;
		}
		// getEnc receives the same id, type value as a string, and date that the query carries, so
		// the two must change together.
		url += "id=" + id + "&type="+ type.getValue() + "&date=" + date + "&enc=" + baseWebService.getEnc(id, type.getValue() + "", date);
		jsonStr = BaseWebService.getWebData(url);
		try {
			HashMap<Object, ArrayList> hashMap = new HashMap<Object, ArrayList>();
			JSONObject json = new JSONObject(jsonStr);
			// Any status other than 1 falls through to the final return null.
			if (json.getInt("status") == 1) {
				JSONArray jaValues = json.getJSONObject("data")
				        .getJSONArray("values");
				JSONObject joResult;
				// Example: with PRESSURE and three entries whose pressure values are 1.2, 1.3 and
				// 1.1, the map gets a three-item getTime list, pressure [1.2,1.3,1.1] and
				// numOfarray [3]. A missing key adds null, keeping the lists aligned by index.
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
					// The count is wrapped in a one-element list because the map's values are
					// typed as ArrayList.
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
                    ArrayList numOfarray1 = new ArrayList();
                    numOfarray1.add(temp.size());
                    hashMap.put("numOfarray", numOfarray1);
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
                    ArrayList numOfarray2 = new ArrayList();
                    numOfarray2.add(pressure.size());
                    hashMap.put("numOfarray", numOfarray2);
					break;
				default:
					break;
				}
				// A type not matched above still returns an empty map, not null.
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
	public HashMap<String, Object> getWaterTableData(String id, String date, Cycle cycle) {
		baseWebService = BaseWebService.getInstance();
		String url = null;
		switch (cycle) {
		case DAY:
			url = URI_WATER_DAY_DATA;
			break;
		case MONTH:
			url = URI_WATER_MONTH_DATA;
			break;
		case YEAR:
			url = URI_WATER_YEAR_DATA;
			break;
		default:
			break;
		}
		// The type parameter is fixed to ACCUMULATED here, both in the query and in the enc input.
		url += "id=" + id + "&type=" + WaterType.ACCUMULATED.getValue() + "&date=" + date + "&enc=" + baseWebService.getEnc(id, WaterType.ACCUMULATED.getValue() + "", date);
		jsonStr = BaseWebService.getWebData(url);
		LogUtil.d("wwwwwwwwwwwww===" + jsonStr);
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject(jsonStr);
			if (json.getInt("status") == 1) {
				JSONObject joData = json.getJSONObject("data");
				JSONObject joOtherData = joData.getJSONObject("otherData");
				// Absent summary keys become null entries through opt, but a missing otherData or
				// flowData object throws and leads to null for the whole result.
				map.put("cavg", joOtherData.opt("cavg"));//平均消耗量
				map.put("cmax", joOtherData.opt("cmax"));//最大消耗量
				map.put("cmaxTime", joOtherData.opt("cmaxTime"));//最大消耗量出现时间
				map.put("paavg", joOtherData.opt("paavg"));//平均压力值
				map.put("pamax", joOtherData.opt("pamax"));//最大压力值
				map.put("pamaxTime", joOtherData.opt("pamaxTime"));//最大压力值出现时间
				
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
