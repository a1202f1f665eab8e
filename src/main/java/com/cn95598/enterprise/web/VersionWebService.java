/*
 * Asks the server for the latest app version for type aos_ps and returns the version, download
 * link, version logs and force-update flag as strings, or null on failure.
 */
package com.cn95598.enterprise.web;

import android.util.Log;

import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class VersionWebService {

	BaseWebService baseWebService;
	private static final String URI_VERSION = EnterpriseApplication.BigIP
	        + "/mobile/setting/getVersion.json?";

	/**
	 * 获取版本信息Map
	 */
	public HashMap<String, String> getVersionInfo() {
		baseWebService = BaseWebService.getInstance();
		String url = URI_VERSION + "type=aos_ps&enc="
		        + baseWebService.getEnc("aos_ps");
		String jsonStr = BaseWebService.getWebData(url);
		Log.d("zhongdian", "data==" + jsonStr + "_" + url);

		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject json = new JSONObject(jsonStr);
			// getString throws for any missing field, so all five must be present. The map keys
			// differ from the JSON names; for example, download is stored as downloadUrl and
			// impose_update as isForceUpdate.
			if (json.getInt("status") == 1) {
				JSONObject joData = json.getJSONObject("data");
				map.put("version", joData.getString("version"));
				map.put("downloadUrl", joData.getString("download"));
				map.put("log" , joData.getString("log_version"));
				map.put("hislog" , joData.getString("his_log_version"));
				map.put("isForceUpdate" , joData.getString("impose_update"));
				return map;
			}
		} catch (Exception e) {
			LogUtil.i(e.toString());
		}
		return null;
	}

}
