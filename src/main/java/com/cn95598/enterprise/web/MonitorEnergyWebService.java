/*
 * Fetches a summary of water, power and steam monitoring and flattens it into one map with keys of
 * the form resource-field, such as water-online or steam-year-quantity. The request carries only
 * an enc value. The result is null when the status is not 1 or parsing fails.
 */
package com.cn95598.enterprise.web;

import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MonitorEnergyWebService {
	private static final String URI_MONITOR_ENERGY = EnterpriseApplication.BigIP + "/mobile/getMonitoRenergy.json?";
	BaseWebService baseWebService;
	private String jsonStr = null;

	public HashMap<String, Object>  getMonitorEnergyData() {
		baseWebService = BaseWebService.getInstance();
		String url = URI_MONITOR_ENERGY + "enc=" + baseWebService.getEnc();
		jsonStr = BaseWebService.getWebData(url);
		LogUtil.d("------"+jsonStr);
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject(jsonStr);
			
			// Every field is read with getInt or getDouble, which throw on a missing or
			// non-numeric value. One absent field in any of the three objects therefore discards
			// the whole map, and the method returns null.
			if(json.getInt("status") == 1){
				JSONObject joData = json.getJSONObject("data");
					JSONObject joWater = joData.getJSONObject("water");
					map.put("water-online", joWater.getInt("online"));
					map.put("water-offline", joWater.getInt("offline"));
					// Quantities are narrowed from double to float, so callers must cast these map
					// values to Float and the online/offline counts to Integer.
					map.put("water-day-quantity", (float)joWater.getDouble("day-quantity"));
					map.put("water-month-quantity", (float)joWater.getDouble("month-quantity"));
					map.put("water-year-quantity",(float) joWater.getDouble("year-quantity"));
					
					JSONObject joPower = joData.getJSONObject("power");
					map.put("power-online", joPower.getInt("online"));
    				map.put("power-offline", joPower.getInt("offline"));
    				map.put("power-day-quantity", (float)joPower.getDouble("day-quantity"));
    				map.put("power-month-quantity", (float)joPower.getDouble("month-quantity"));
    				map.put("power-year-quantity", (float)joPower.getDouble("year-quantity"));
    				
    				JSONObject joSteam = joData.getJSONObject("steam");
    				map.put("steam-online", joSteam.getInt("online"));
    				map.put("steam-offline",joSteam.getInt("offline"));
    				map.put("steam-day-quantity", (float)joSteam.getDouble("day-quantity"));
    				map.put("steam-month-quantity", (float)joSteam.getDouble("month-quantity"));
    				map.put("steam-year-quantity", (float)joSteam.getDouble("year-quantity"));
				
				
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
