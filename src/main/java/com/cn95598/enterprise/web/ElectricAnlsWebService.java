/*
 * Fetches electricity analysis figures from the BigIP server for one monitor, of a given
 * ElecIdType, on a date, at year, month or day granularity. Each public method picks an endpoint
 * by Cycle and appends id, type and date, plus an enc value computed from those same three values
 * through the shared BaseWebService. It then downloads the reply and, when status is 1, flattens
 * it into a HashMap; otherwise it returns null. getELECChartData returns per-point series for a
 * chart, and getELECTableData returns one set of totals and ratios.
 */
package com.cn95598.enterprise.web;

import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.entity.Cycle;
import com.cn95598.enterprise.entity.ElecIdType;
import com.cn95598.enterprise.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElectricAnlsWebService {
	private final static String URI_ELEC_YEAR_DATA =EnterpriseApplication.BigIP+ "/mobile/anal/data/getYear.json?";
	private final static String URI_ELEC_MONTH_DATA =EnterpriseApplication.BigIP+ "/mobile/anal/data/getMonth.json?";
	private final static String URI_ELEC_DAY_DATA =EnterpriseApplication.BigIP+ "/mobile/anal/data/getDay.json?";
	private final static String URI_ELEC_YEAR_CHART =EnterpriseApplication.BigIP+ "/mobile/anal/chart/getYear.json?";
	private final static String URI_ELEC_MONTH_CHART =EnterpriseApplication.BigIP+ "/mobile/anal/chart/getMonth.json?";
	private final static String URI_ELEC_DAY_CHART =EnterpriseApplication.BigIP+ "/mobile/anal/chart/getDay.json?";
	BaseWebService baseWebService ;

	/**
	 * Holds the raw reply of the latest call on this instance; both methods overwrite it.
	 */
	private String jsonStr = null;
	/**
	 * Series lists filled by getELECChartData; the returned map holds these same list objects
	 * rather than copies.
	 */
	ArrayList getDate=new ArrayList();
	ArrayList fTpe=new ArrayList();
	ArrayList pTpe=new ArrayList();
	ArrayList gTpe=new ArrayList();
	ArrayList jTpe=new ArrayList();
	ArrayList fPrice=new ArrayList();
	ArrayList pPrice=new ArrayList();
	ArrayList gPrice=new ArrayList();
	ArrayList jPrice=new ArrayList();


	/**
	 * Builds one index-aligned list per field from the data array. opt yields null for an absent
	 * key, so each list still gains one entry per element, and position i in every list refers to
	 * the same point. For example, a reply with 12 elements gives nine lists of 12 entries, and
	 * numOfarray holds [12]. Returns null when status is not 1 or when the reply cannot be parsed.
	 */
	public HashMap<Object, ArrayList> getELECChartData(String monitorId,
			ElecIdType type, String date, Cycle cycle) {
		
		baseWebService = BaseWebService.getInstance();
		String url = null;
		switch (cycle) {
		case MONTH:
			url = URI_ELEC_MONTH_CHART;
			break;
		case YEAR:
			url = URI_ELEC_YEAR_CHART;
			break;
		case DAY:
			url = URI_ELEC_DAY_CHART;
			break;
		default:
			break;
		}
		
		url += "id=" + monitorId + "&type=" + type.name() + "&date=" + date
				+ "&enc=" + baseWebService.getEnc(monitorId, type.name(), date);
		jsonStr = BaseWebService.getWebData(url);
		try {

			JSONObject jsonResult;
			JSONArray jsonArray;
			HashMap<Object, ArrayList> map = new HashMap<Object, ArrayList>();
			JSONObject json = new JSONObject(jsonStr);
			int status = json.getInt("status");

			if (status == 1) {
				// New lists for each call, so a second call on this instance does not keep the
				// first call's points.
				getDate = new ArrayList();
				fTpe = new ArrayList(); pTpe = new ArrayList(); gTpe = new ArrayList(); jTpe = new ArrayList();
				fPrice = new ArrayList(); pPrice = new ArrayList(); gPrice = new ArrayList(); jPrice = new ArrayList();
		
				jsonArray = json.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonResult = jsonArray.getJSONObject(i);
					
					getDate.add(jsonResult.opt("getDate"));
					fPrice.add(jsonResult.opt("fPrice"));
					fTpe.add(jsonResult.opt("fTpe"));
					gPrice.add(jsonResult.opt("gPrice"));
					gTpe.add(jsonResult.opt("gTpe"));
					jPrice.add(jsonResult.opt("jPrice"));
					jTpe.add(jsonResult.opt("jTpe"));
					pPrice.add(jsonResult.opt("pPrice"));
					pTpe.add(jsonResult.opt("pTpe"));
				}
				map.put("getDate", getDate);
				map.put("fPrice", fPrice);
				map.put("fTpe", fTpe);
				map.put("gPrice", gPrice);
				map.put("gTpe", gTpe);
				map.put("jPrice", jPrice);
				map.put("jTpe", jTpe);
				map.put("pPrice", pPrice);
				map.put("pTpe", pTpe);

				// numOfarray is a one-element list carrying the point count, taken from fPrice,
				// which equals every other list's size.
				ArrayList numOfarray = new ArrayList();
				numOfarray.add(fPrice.size());
				map.put("numOfarray", numOfarray);
				return map;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads data as a single object, not an array, and copies its eighteen price, amount and ratio
	 * keys under the same names. A key absent from the reply is stored with a null value rather
	 * than left out of the map.
	 */
	public HashMap<String, Object> getELECTableData(String monitorId,
			ElecIdType type, String date, Cycle cycle) {
		baseWebService = BaseWebService.getInstance();

		String url = null;
		switch (cycle) {
		case MONTH:
			url = URI_ELEC_MONTH_DATA;
			break;
		case YEAR:
			url = URI_ELEC_YEAR_DATA;
			break;
		case DAY:
			url = URI_ELEC_DAY_DATA;
			break;
		default:
			break;
		}

		url += "id=" + monitorId + "&type=" + type.name() + "&date=" + date
				+ "&enc=" + baseWebService.getEnc(monitorId, type.name(), date);
		jsonStr = BaseWebService.getWebData(url);
		LogUtil.d("量===========" + jsonStr);
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject(jsonStr);
			int status = json.getInt("status");

			if (status == 1) {
				JSONObject joData = json.getJSONObject("data");
				map.put("fPrice", joData.opt("fPrice"));
				map.put("fPriceRatio", joData.opt("fPriceRatio"));
				map.put("fTpe", joData.opt("fTpe"));
				map.put("fTpeRatio", joData.opt("fTpeRatio"));
				map.put("gPrice", joData.opt("gPrice"));
				map.put("gPriceRatio", joData.opt("gPriceRatio"));
				map.put("gTpe", joData.opt("gTpe"));
				map.put("gTpeRatio", joData.opt("gTpeRatio"));
				map.put("jPrice", joData.opt("jPrice"));
				map.put("jPriceRatio", joData.opt("jPriceRatio"));
				map.put("jTpe", joData.opt("jTpe"));
				map.put("jTpeRatio", joData.opt("jTpeRatio"));
				map.put("pPrice", joData.opt("pPrice"));
				map.put("pPriceRatio", joData.opt("pPriceRatio"));
				map.put("pTpe", joData.opt("pTpe"));
				map.put("pTpeRatio", joData.opt("pTpeRatio"));
				map.put("totalPrice", joData.opt("totalPrice"));
				map.put("totalTpe", joData.opt("totalTpe"));

				return map;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
