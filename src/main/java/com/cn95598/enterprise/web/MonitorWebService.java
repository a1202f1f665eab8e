/*
 * Loads the monitoring point tree for electricity, water or gas from one endpoint. The type number
 * 1, 2 or 3 selects the tree and is also the input to getEnc. getMonitor takes the first node of
 * the reply's data array as root and flattens it with getMonitorData into a depth-first list,
 * while getMonitorDataList reads data as a flat array. jsonStr keeps the last raw reply.
 */
package com.cn95598.enterprise.web;

import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.entity.MonitorInfo;
import com.cn95598.enterprise.entity.MonitorType;
import com.cn95598.enterprise.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorWebService {
	private static final String URI_ENERGY_MONITOR = EnterpriseApplication.BigIP + "/mobile/getMonitorTree.json?type=1";
	private static final String URI_WATER_MONITOR = EnterpriseApplication.BigIP + "/mobile/getMonitorTree.json?type=2";
	private static final String URI_GAS_MONITOR = EnterpriseApplication.BigIP + "/mobile/getMonitorTree.json?type=3";

	BaseWebService baseWebService;
	private String jsonStr = null;

	public List<MonitorInfo> getMonitor(MonitorType monitorType) {
		baseWebService = BaseWebService.getInstance();
		LogUtil.d("获取监测点数据.................");
		String url = null;
		switch (monitorType) {
		case ELECTRICITY:
			url = URI_ENERGY_MONITOR + "&enc=" + baseWebService.getEnc("1");
			break;
		case WATER:
			url = URI_WATER_MONITOR + "&enc=" + baseWebService.getEnc("2");
			break;
		case GAS:
			url = URI_GAS_MONITOR + "&enc=" + baseWebService.getEnc("3");
			break;
		default:
			break;
		}
		LogUtil.d("url ===============" + url);
		
		jsonStr = BaseWebService.getWebData(url);
		
		LogUtil.d("jsonStr111111111 ===============" + jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			if (json.getInt("status") == 1) {
				// Only the first element of data is used as the root; any further elements are not
				// read.
				JSONObject joChildren = json.getJSONArray("data").getJSONObject(0);
				
				List<MonitorInfo>monitorInfos = new ArrayList<MonitorInfo>();
				getMonitorData(monitorInfos, joChildren);
				
				return monitorInfos;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.i(e.toString());
		}
		return null;
	}
	
	/**
	 * Adds the node, then recurses into each child in order, so a root with children A and B,
	 * where A has child C, yields root, A, C, B. A failure on one node is caught inside that
	 * node's own call, which drops that node and its subtree while its siblings continue.
	 * wiringWay comes from the attribute object and is 0 when absent.
	 */
	public List<MonitorInfo> getMonitorData(List<MonitorInfo> monitors, JSONObject joChildren){
		try {
			JSONObject joAttr = joChildren.getJSONObject("attribute");
			monitors.add(new MonitorInfo(joChildren.getInt("id"), joChildren.getInt("parentId"),
			        joChildren.getString("text"), joAttr.optInt("wiringWay")));
			if(joChildren.has("children")){
				JSONArray jaChildren = joChildren.getJSONArray("children");
				for (int i = 0; i < jaChildren.length(); i++) {
					getMonitorData(monitors, jaChildren.getJSONObject(i));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return monitors;
	}
	
	/**
	 * Unlike getMonitor, this returns an empty or partly filled list rather than null on a bad
	 * status or a parsing error. It reads wiringWay straight from each node.
	 */
	public List<MonitorInfo> getMonitorDataList(MonitorType monitorType) {
		List<MonitorInfo> monitors = new ArrayList<MonitorInfo>();

		baseWebService = BaseWebService.getInstance();
		LogUtil.d("获取监测点数据.................");
		String url = null;
		switch (monitorType) {
		case ELECTRICITY:
			url = URI_ENERGY_MONITOR + "&enc=" + baseWebService.getEnc("1");
			break;
		case WATER:
			url = URI_WATER_MONITOR + "&enc=" + baseWebService.getEnc("2");
			break;
		case GAS:
			url = URI_GAS_MONITOR + "&enc=" + baseWebService.getEnc("3");
			break;
		default:
			break;
		}
		
		jsonStr = BaseWebService.getWebData(url);
		
		LogUtil.d("jsonStr2222 ===============" + jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			if (json.getInt("status") == 1) {
				
				JSONArray jaData = json.getJSONArray("data");
				for(int i = 0; i < jaData.length(); i++){
					JSONObject jsonResult = jaData.getJSONObject(i);
					monitors.add(new MonitorInfo(jsonResult.getInt("id"), jsonResult.getInt("parentId"), jsonResult.getString("text"), jsonResult.optInt("wiringWay")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return monitors;
	}
}
