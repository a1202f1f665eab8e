/*
 * Logs a user in by sending name, password, device IMEI, an enc value and the app version to the
 * login endpoint. A successful reply is reduced to a map holding status 1, the user's real name
 * and user type; anything else gives null.
 */
package com.cn95598.enterprise.web;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginWebService {
	BaseWebService baseWebService;

	/**
	 * 版本号
	 */
	private static String getVersion() {
		// Reads versionName of this app's own package through the context held in
		// EnterpriseApplication.mContext.
		PackageInfo packageInfo = null;
		try {
			packageInfo = EnterpriseApplication.mContext.getPackageManager()
					.getPackageInfo(
							EnterpriseApplication.mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo.versionName;
	}

	private static final String URI_LOGIN = EnterpriseApplication.BigIP
			+ "/mobile/login.json?";

	public HashMap<String, Object> getLoginMsg(String userName, String pwd,
			String imei) {
		baseWebService = BaseWebService.getInstance();
		// the values are percent-encoded; enc is over them as typed, as the server decodes them
		String url = URI_LOGIN + "username=" + Uri.encode(userName) + "&pwd=" + Uri.encode(pwd)
				+ "&imei=" + imei + "&enc="
				+ baseWebService.getEnc(userName, pwd)
				+ "&soft_key=ps&soft_ver=" + getVersion();
		String jsonStr = BaseWebService.getWebData(url);
		Log.d("zhongdian", "登录后的数据" + jsonStr);
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A reply with any status but 1, or one that fails to parse, ends in null, so callers
			// treat null as a failed login.
			if (jsonObject.getInt("status") == 1) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("status", 1);
				JSONObject joSite = jsonObject.getJSONObject("data")
						.getJSONObject("user");
				map.put("name", joSite.optString("realName"));
				map.put("userType",joSite.optString("userType"));
				return map;
			}
		} catch (Exception e) {
			LogUtil.i(e.toString());
		}
		return null;
	}
}
