/*
 * Fetches electrical measurements from the BigIP server for one monitor on a date, at day, month
 * or year granularity. Each public method picks an endpoint by Cycle and appends monitorId and
 * date, with an enc value computed from those two values through the shared BaseWebService. It
 * then downloads the reply and, only when status is 1, flattens it into a HashMap; any other
 * status or any parse error yields null. getEnergyChartData returns per-point series keyed by
 * number, and getEnergyTableData returns averages, maxima and the times of the maxima keyed by
 * name. The series lists and the raw reply are instance fields replaced by each call.
 */
package com.cn95598.enterprise.web;

import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.entity.Cycle;
import com.cn95598.enterprise.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnergyAnlsWebService {

	private final static String URI_ENERGY_YEAR_DATA = EnterpriseApplication.BigIP
			+ "/mobile/energy/data/getYear.json?";
	private final static String URI_ENERGY_MONTH_DATA = EnterpriseApplication.BigIP
			+ "/mobile/energy/data/getMonth.json?";
	private final static String URI_ENERGY_DAY_DATA = EnterpriseApplication.BigIP
			+ "/mobile/energy/data/getDay.json?";
	private final static String URI_ENERGY_YEAR_CHART = EnterpriseApplication.BigIP
			+ "/mobile/energy/chart/getYear.json?";
	private final static String URI_ENERGY_MONTH_CHART = EnterpriseApplication.BigIP
			+ "/mobile/energy/chart/getMonth.json?";
	private final static String URI_ENERGY_DAY_CHART = EnterpriseApplication.BigIP
			+ "/mobile/energy/chart/getDay.json?";
	BaseWebService baseWebService;

	/**
	 * Raw reply of the latest call on this instance, overwritten by both methods.
	 */
	private String jsonStr = null;
	/**
	 * Series lists filled by getEnergyChartData, one entry per data point. The returned map refers
	 * to these same list objects, and a later successful call replaces them with new lists instead
	 * of clearing them, so a map returned earlier keeps its own data.
	 */
	ArrayList time = new ArrayList();
	ArrayList ia = new ArrayList();
	ArrayList ib = new ArrayList();
	ArrayList ic = new ArrayList();
	ArrayList iz = new ArrayList();
	ArrayList pa = new ArrayList();
	ArrayList pb = new ArrayList();
	ArrayList pc = new ArrayList();
	ArrayList p = new ArrayList();
	ArrayList pfa = new ArrayList();
	ArrayList pfb = new ArrayList();
	ArrayList pfc = new ArrayList();
	ArrayList pf = new ArrayList();
	ArrayList qa = new ArrayList();
	ArrayList qb = new ArrayList();
	ArrayList qc = new ArrayList();
	ArrayList q = new ArrayList();
	ArrayList ua = new ArrayList();
	ArrayList ub = new ArrayList();
	ArrayList uc = new ArrayList();
	ArrayList uab = new ArrayList();
	ArrayList ubc = new ArrayList();
	ArrayList uca = new ArrayList();

	/**
	 * Walks the data array once and appends each field through opt, which yields null for an
	 * absent key. Every list therefore grows by exactly one entry per element, and index i
	 * addresses the same point in all of them. Example: a reply of 24 elements gives 23 lists of
	 * 24 entries, and numOfarray holds [24].
	 */
	public HashMap<Object, ArrayList> getEnergyChartData(String monitorId,
			String date, Cycle cycle) {
		baseWebService = BaseWebService.getInstance();
		String url = null;
		switch (cycle) {

		case DAY:
			url = URI_ENERGY_DAY_CHART;
			break;
		case MONTH:
			url = URI_ENERGY_MONTH_CHART;
			break;
		case YEAR:
			url = URI_ENERGY_YEAR_CHART;
			break;
		default:
			break;
		}

		// The query parameter here is monitorId, unlike the electricity endpoints, which take id
		// and type.
		url += "monitorId=" + monitorId + "&date=" + date + "&enc="
				+ baseWebService.getEnc(monitorId, date);
		// Both the signed URL and the raw reply go to the debug log.
		LogUtil.d(" getEnergyChartData url ====================="+url);
		jsonStr = BaseWebService.getWebData(url);
		LogUtil.d(" getEnergyChartData jsonStr ====================="+jsonStr);
		try {

			JSONObject jsonResult;
			JSONArray jsonArray;
			HashMap<Object, ArrayList> map = new HashMap<Object, ArrayList>();
			JSONObject json = new JSONObject(jsonStr);
			int status = json.getInt("status");

			if (status == 1) {
				// New lists for each call, so a second call on this instance does not keep the
				// first call's points.
				time = new ArrayList();
				ia = new ArrayList(); ib = new ArrayList(); ic = new ArrayList(); iz = new ArrayList();
				pa = new ArrayList(); pb = new ArrayList(); pc = new ArrayList(); p = new ArrayList();
				pfa = new ArrayList(); pfb = new ArrayList(); pfc = new ArrayList(); pf = new ArrayList();
				qa = new ArrayList(); qb = new ArrayList(); qc = new ArrayList(); q = new ArrayList();
				ua = new ArrayList(); ub = new ArrayList(); uc = new ArrayList();
				uab = new ArrayList(); ubc = new ArrayList(); uca = new ArrayList();

				jsonArray = json.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonResult = jsonArray.getJSONObject(i);
					// The time axis is read from the getTime field and later published under that
					// same key.
					time.add(jsonResult.opt("getTime"));
					ia.add(jsonResult.opt("ia"));
					ib.add(jsonResult.opt("ib"));
					ic.add(jsonResult.opt("ic"));
					iz.add(jsonResult.opt("iz"));
					pa.add(jsonResult.opt("pa"));
					pb.add(jsonResult.opt("pb"));
					pc.add(jsonResult.opt("pc"));
					p.add(jsonResult.opt("p"));
					pfa.add(jsonResult.opt("pfa"));
					pfb.add(jsonResult.opt("pfb"));
					pfc.add(jsonResult.opt("pfc"));
					pf.add(jsonResult.opt("pf"));
					qa.add(jsonResult.opt("qa"));
					qb.add(jsonResult.opt("qb"));
					qc.add(jsonResult.opt("qc"));
					q.add(jsonResult.opt("q"));
					ua.add(jsonResult.opt("ua"));
					ub.add(jsonResult.opt("ub"));
					uc.add(jsonResult.opt("uc"));
					uab.add(jsonResult.opt("uab"));
					ubc.add(jsonResult.opt("ubc"));
					uca.add(jsonResult.opt("uca"));
				}
				// Only the time list uses a string key; every measured series uses an Integer key,
				// so lookups must pass an int rather than its text form. For example, map.get(15)
				// finds ia but map.get("15") finds nothing.
				map.put("getTime", time);
				// series are keyed by their numeric quantity id
				map.put(15, ia);
				map.put(16, ib);
				map.put(17, ic);
				map.put(18, iz);
				map.put(6, pa);
				map.put(7, pb);
				map.put(8, pc);
				map.put(9, p);
				map.put(14, pf);
				map.put(10, qa);
				map.put(11, qb);
				map.put(12, qc);
				map.put(13, q);
				map.put(19, ua);
				map.put(20, ub);
				map.put(21, uc);
				map.put(22, uab);
				map.put(23, ubc);
				map.put(24, uca);

				// The point count is taken from ia; since every list gets one entry per element,
				// it matches all the others.
				ArrayList numOfarray = new ArrayList();
				numOfarray.add(ia.size());
				map.put("numOfarray", numOfarray);
				return map;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Reads data as an object that must contain avg, max and min objects. getJSONObject throws if
	 * any of them is missing, which lands in the catch and returns null. Individual statistics are
	 * copied through opt, so an absent one is stored as a null value under its key.
	 */
	public HashMap<String, Object> getEnergyTableData(String monitorId,
			String date, Cycle cycle) {

		baseWebService = BaseWebService.getInstance();
		String url = null;
		switch (cycle) {

		case DAY:
			url = URI_ENERGY_DAY_DATA;
			break;
		case MONTH:
			url = URI_ENERGY_MONTH_DATA;
			break;
		case YEAR:
			url = URI_ENERGY_YEAR_DATA;
			break;
		default:
			break;
		}

		url += "monitorId=" + monitorId + "&date=" + date + "&enc="
				+ baseWebService.getEnc(monitorId, date);
		jsonStr = BaseWebService.getWebData(url);

		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject(jsonStr);
			int status = json.getInt("status");

			if (status == 1) {
				JSONObject joData = json.getJSONObject("data");
				JSONObject joAvg = joData.getJSONObject("avg");
				JSONObject joMax = joData.getJSONObject("max");
				joData.getJSONObject("min");

				// Each quantity contributes an Avg entry from avg and, from max, a Max entry plus
				// a MaxTime entry, all under the reply's own key names. This block covers the p
				// keys.
				map.put("pAvg", joAvg.opt("pAvg"));
				map.put("paAvg", joAvg.opt("paAvg"));
				map.put("pbAvg", joAvg.opt("pbAvg"));
				map.put("pcAvg", joAvg.opt("pcAvg"));
				map.put("pMax", joMax.opt("pMax"));
				map.put("pMaxTime", joMax.opt("pMaxTime"));
				map.put("paMax", joMax.opt("paMax"));
				map.put("paMaxTime", joMax.opt("paMaxTime"));
				map.put("pbMax", joMax.opt("pbMax"));
				map.put("pbMaxTime", joMax.opt("pbMaxTime"));
				map.put("pcMax", joMax.opt("pcMax"));
				map.put("pcMaxTime", joMax.opt("pcMaxTime"));
				
				// Same layout for the four i keys: ia, ib, ic and iz.
				map.put("iaAvg", joAvg.opt("iaAvg"));
				map.put("ibAvg", joAvg.opt("ibAvg"));
				map.put("icAvg", joAvg.opt("icAvg"));
				map.put("izAvg", joAvg.opt("izAvg"));
				map.put("iaMax", joMax.opt("iaMax"));
				map.put("iaMaxTime", joMax.opt("iaMaxTime"));
				map.put("ibMax", joMax.opt("ibMax"));
				map.put("ibMaxTime", joMax.opt("ibMaxTime"));
				map.put("icMax", joMax.opt("icMax"));
				map.put("icMaxTime", joMax.opt("icMaxTime"));
				map.put("izMax", joMax.opt("izMax"));
				map.put("izMaxTime", joMax.opt("izMaxTime"));
				
				// The six u keys follow the same Avg, Max and MaxTime layout.
				map.put("uaAvg", joAvg.opt("uaAvg"));
				map.put("ubAvg", joAvg.opt("ubAvg"));
				map.put("ucAvg", joAvg.opt("ucAvg"));
				map.put("uabAvg", joAvg.opt("uabAvg"));
				map.put("ubcAvg", joAvg.opt("ubcAvg"));
				map.put("ucaAvg", joAvg.opt("ucaAvg"));
				map.put("uaMax", joMax.opt("uaMax"));
				map.put("uaMaxTime", joMax.opt("uaMaxTime"));
				map.put("ubMax", joMax.opt("ubMax"));
				map.put("ubMaxTime", joMax.opt("ubMaxTime"));
				map.put("ucMax", joMax.opt("ucMax"));
				map.put("ucMaxTime", joMax.opt("ucMaxTime"));
				map.put("uabMax", joMax.opt("uabMax"));
				map.put("uabMaxTime", joMax.opt("uabMaxTime"));
				map.put("ubcMax", joMax.opt("ubcMax"));
				map.put("ubcMaxTime", joMax.opt("ubcMaxTime"));
				map.put("ucaMax", joMax.opt("ucaMax"));
				map.put("ucaMaxTime", joMax.opt("ucaMaxTime"));
				
				// For pf only the combined value is copied, with no pfa, pfb or pfc entries.
				map.put("pfAvg", joAvg.opt("pfAvg"));
				map.put("pfMax", joMax.opt("pfMax"));
				map.put("pfMaxTime", joMax.opt("pfMaxTime"));
				
				// The q group has qa, qb, qc and q, each with Avg, Max and MaxTime entries.
				map.put("qaAvg", joAvg.opt("qaAvg"));
				map.put("qbAvg", joAvg.opt("qbAvg"));
				map.put("qcAvg", joAvg.opt("qcAvg"));
				map.put("qAvg", joAvg.opt("qAvg"));
				map.put("qaMax", joMax.opt("qaMax"));
				map.put("qaMaxTime", joMax.opt("qaMaxTime"));
				map.put("qbMax", joMax.opt("qbMax"));
				map.put("qbMaxTime", joMax.opt("qbMaxTime"));
				map.put("qcMax", joMax.opt("qcMax"));
				map.put("qcMaxTime", joMax.opt("qcMaxTime"));
				map.put("qMax", joMax.opt("qMax"));
				map.put("qMaxTime", joMax.opt("qMaxTime"));
				return map;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
