/*
 * Fetches the values of the requested properties for one document type from the search service and
 * keeps the last result in memory. Callers set the query fields and any advanced conditions keyed
 * by attribute id, then call getList, which sends them as GET parameters and replaces the stored
 * list on success. getValues hands out a copy of that list. Both methods lock on the stored list,
 * so a reader never sees a fetch's list half-filled.
 */
package com.syterix.mylibaquapaas.search;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPropertyValues {
	private static Logger Log = Logger.getLogger(SearchPropertyValues.class);

	public User mUser = null;
	public String doc_type = null;
	public String properties = null;
	public String sum_fields = null;
	public String interval = null;
	/**
	 * The default is -1. Only values above zero are sent, so zero or a negative number leaves
	 * threshold out of the request.
	 */
	public int threshold = -1;
	public String sort_by = null;
	public SearchContent.SortMode sortMode = SearchContent.SortMode.asc;

	/**
	 * Guarded by synchronizing on the list itself in getList and getValues.
	 */
	private final ArrayList<PropertyValue> values = new ArrayList<PropertyValue>();

	/**
	 * Holds at most one condition per attribute id. Each condition writes its own parameters into
	 * the request in getList.
	 */
	public HashMap<String, AdvancedSearchCondition> advancedSearch = new HashMap<String, AdvancedSearchCondition>();

	public SearchPropertyValues(User user, String docType, String properties, int threshold, String sort_by, SearchContent.SortMode sort_mode) {
		this.doc_type = docType;
		this.mUser = user;
		this.properties = properties;
		this.threshold = threshold;
		this.sort_by = sort_by;
		this.sortMode = sort_mode;
	}

	public void setAdvancedSearchCondition(String attrID, String attrValue) {
		setAdvancedSearchCondition(attrID, null, attrValue);
	}

	/**
	 * A null or empty attrID is ignored. An existing entry is updated in place, and its option is
	 * overwritten even with null, which is what the two-argument overload passes.
	 */
	public void setAdvancedSearchCondition(String attrID, AdvancedSearchCondition.Option option, String attrValue) {
		if (null != attrID && attrID.length() > 0) {
			if (advancedSearch.containsKey(attrID)) {
				AdvancedSearchCondition acTemp = advancedSearch.get(attrID);
				acTemp.setAttrValue(attrValue);
				acTemp.setOption(option);
			} else {
				AdvancedSearchCondition acTemp = new AdvancedSearchCondition(attrID, attrValue, option);
				advancedSearch.put(attrID, acTemp);
			}
		}
	}

	public void removeAdvancedSearchCondition(String attrID) {
		if (null != attrID && attrID.length() > 0) {
			if (advancedSearch.containsKey(attrID)) {
				advancedSearch.remove(attrID);
			}
		}
	}

	public void removeAllAdvancedSearchCondition() {
		advancedSearch.clear();
	}

	public XHResult getList(boolean useCache) {
		XHResult xhResult = new XHResult(false);
		// Without a user, a doc type or properties, no request is made and the result stays
		// unsuccessful.
		if (null != mUser && !TextUtils.isEmpty(doc_type) && !TextUtils.isEmpty(properties)) {
			JSONObject par = new JSONObject();
			try {
				par.put("properties", properties);
				if (!TextUtils.isEmpty(sort_by)) {
					par.put("sort_by", sort_by);
					// sort_mode is only sent together with sort_by and uses the enum's string
					// form.
					par.put("sort_mode", sortMode.toString());
				}
				if (threshold > 0) {
					par.put("threshold", threshold);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			Object[] acKeySET = advancedSearch.keySet().toArray();
			AdvancedSearchCondition ac;
			for (int i = 0; i < acKeySET.length; i++) {
				ac = advancedSearch.get(acKeySET[i]);
				ac.setParameterToJSONObject(par);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/search/general/property_values/" + doc_type, par, null, null, useCache);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				// The old list is cleared before parsing. If parsing fails partway, the list keeps
				// only the entries parsed so far and the result stays unsuccessful.
				synchronized (values) {
					values.clear();
					try {
						JSONArray array = new JSONArray(response.result);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								PropertyValue propertyValue = new PropertyValue(JSONUtils.getJSONObject(array, i));
								values.add(propertyValue);
							}
						}
						// An empty array still counts as success and leaves the list empty.
						xhResult.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return xhResult;
	}

	/**
	 * Reuses the caller's list after clearing it, or makes a new one. The result is a snapshot, so
	 * later fetches do not change it.
	 */
	public ArrayList<PropertyValue> getValues(ArrayList<PropertyValue> out) {
		if (null == out) {
			out = new ArrayList<PropertyValue>();
		} else {
			out.clear();
		}
		synchronized (values) {
			out.addAll(values);
		}
		return out;
	}
}
