/*
 * Fetches one page of news items from the DONTAIIP server and turns them into Tb_Jpush records.
 * getDynamic builds a query URL signed through the shared BaseWebService instance, downloads the
 * JSON reply and maps each element of its data array to a record.
 */
package com.cn95598.enterprise.web;

import android.util.Log;

import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.db.model.Tb_Jpush;
import com.cn95598.enterprise.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicWebService {

	private final static String URI_NEWS_MORE = EnterpriseApplication.DONTAIIP + "/open/news/getMore.json?";
	BaseWebService baseWebService ;
	/**
	 * Returns the parsed list only when the reply's status is 1. Any other status, or any
	 * exception while parsing (including a missing id, title or other required field), gives null,
	 * so callers must treat null as failure and an empty list as an empty page.
	 */
	public List<Tb_Jpush> getDynamic(String lastId,String size){
		baseWebService=BaseWebService.getInstance();
		List<Tb_Jpush> list =null;
		// The enc value is computed from lastId alone, not from the page size.
		String url = URI_NEWS_MORE + "lastId=" + lastId+"&pageSize="+size 
				+ "&enc="+baseWebService.getEnc(lastId);
		String jsonStr=BaseWebService.getWebData(url);
		Log.d("zhongdian======", jsonStr);
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				list = new ArrayList<Tb_Jpush>();
				JSONObject job;
				JSONArray jaData = jsonObject.getJSONArray("data");
				for (int i = 0; i < jaData.length(); i++) {
					job = jaData.getJSONObject(i);
					// cover is the only optional field: without it the record gets an empty string
					// instead of failing the whole page.
					if (job.has("cover")) {
						list.add(new Tb_Jpush(job.getInt("id"), job
								.getString("originalId"), job
								.getString("title"), job
								.getString("textContent"), job
								.getLong("createTime"), job.getString("url"),
								job.getString("cover"), 1));
					}else{
						list.add(new Tb_Jpush(job.getInt("id"), job
								.getString("originalId"), job
								.getString("title"), job
								.getString("textContent"), job
								.getLong("createTime"), job.getString("url"),
								"", 1));
					}
					
				}
				return list;
			}
		} catch (Exception e) {
			LogUtil.i(e.toString());
		}
		return null;
	}
	

}
