/*
 * Runs paged content searches for one document type. Public fields hold the request parameters,
 * and advancedSearch holds indexed groups of AdvancedSearchCondition. getList POSTs these to
 * "/search/contents/{docType}" through the inherited PageList.getList, while getPropertyValues
 * GETs "/search/general/property_values/{docType}" through the user object. Both store the parsed
 * response array in _list and mark the XHResult successful only when the body parses. Neither
 * request is sent without a user and a non-empty docType; the result is then returned with success
 * false.
 */
package com.syterix.mylibaquapaas.search;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.PageList;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchContent extends PageList {
	private static Logger Log = Logger.getLogger(SearchContent.class);

	/**
	 * The constants serialize to "a" and "d" as the sort_mode value.
	 */
	public enum SortMode {
		asc("a"), desc("d");
		private String name = null;

		private SortMode(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}
	
	/**
	 * 对应请求路径 /search/contents/{docType} 的 docType 字段
	 */
	public String docType = null;

	/**
	 * 对应请求的 sort_by 字段
	 */
	public String sortBy = null;

	/**
	 * 对应请求的 sort_mode 字段
	 */
	public SortMode sortMode = SortMode.asc;

	/**
	 * 对应请求的 m_search 字段
	 */
	public String mSearch = null;
	
	/**
	 * 对应请求的 properties 字段
	 */
	public String properties = null;

	/**
	 * 高级搜索条件：外层键为条件组下标，每组的条件拼接为一个字符串放入请求数组；内层按属性名存储组内的搜索条件
	 */
	public HashMap<Integer, HashMap<String, AdvancedSearchCondition>> advancedSearch = new HashMap<Integer, HashMap<String, AdvancedSearchCondition>>();

	/**
	 * The VISIBLE_* strings are the values offered for the visible field; the PARAM_* strings are
	 * the request field names used below.
	 */
	public static final String VISIBLE_TRUE = "true";
	public static final String VISIBLE_FALSE = "false";
	public static final String VISIBLE_ALL = "all";
	public static final String PARAM_SORT_BY = "sort_by";
	public static final String PARAM_SORT_MODE = "sort_mode";
	public static final String PARAM_M_SEARCH = "m_search";
	public static final String PARAM_VISIBLE = "visible";
	public static final String PARAM_PROPERTIES = "properties";
	
	/**
	 * 对应请求的 visible 字段
	 */
	public String visible = null;

	/**
	 * Holds the array parsed from the last successful getList or getPropertyValues call; a failed
	 * request or an unparsable body leaves it unchanged.
	 */
	public JSONArray _list = null;

	public SearchContent(User user) {
		super(user);
	}

	/**
	 * Restores every search field to its initial value, including sortMode back to asc, and
	 * empties each condition group before dropping the groups.
	 */
	public void clear() {
		super.clear();
		docType = null;
		sortBy = null;
		sortMode = SortMode.asc;
		mSearch = null;
		properties = null;
		for (Map.Entry<Integer, HashMap<String, AdvancedSearchCondition>> entry : advancedSearch.entrySet()) {
			if (entry.getValue() != null)
				entry.getValue().clear();
		}
		advancedSearch.clear();
		visible = null;
		_list = null;

	}

	/**
	 * Writes to group 0 with a null option, which AdvancedSearchCondition stores as equal.
	 */
	public void setAdvancedSearchCondition(String attrName, String attrValue) {
		setAdvancedSearchCondition(attrName, null, attrValue);
	}

	/**
	 * The group for index is created on first use. An existing condition with the same name in
	 * that group is updated in place rather than replaced, so an object returned earlier by
	 * getAdvancedSearchCondition stays live. Null or empty names are ignored.
	 */
	public void setAdvancedSearchCondition(int index, String attrName, AdvancedSearchCondition.Option option, String attrValue) {
		if (attrName != null && attrName.length() > 0) {
			HashMap<String, AdvancedSearchCondition> condition = null;
			if (!advancedSearch.containsKey(index)) {
				condition = new HashMap<String, AdvancedSearchCondition>();
				advancedSearch.put(index, condition);
			}
			else {
				condition = advancedSearch.get(index);
			}
			if (condition.containsKey(attrName)) {
				AdvancedSearchCondition searchCondition = condition.get(attrName);
				searchCondition.setAttrValue(attrValue);
				// A null option here resets the stored condition to equal.
				searchCondition.setOption(option);
			}
			else {
				condition.put(attrName, new AdvancedSearchCondition(attrName, attrValue, option));
			}
		}
	}

	public void setAdvancedSearchCondition(String attrName, AdvancedSearchCondition.Option option, String attrValue) {
		setAdvancedSearchCondition(0, attrName, option, attrValue);
	}

	public void removeAdvancedSearchCondition(int index, String attrName) {
		// Removing the last condition leaves an empty map for the group; getList skips such groups
		// because they produce no text.
		if (attrName != null && attrName.length() > 0 && advancedSearch.containsKey(index)) {
			HashMap<String, AdvancedSearchCondition> condition = advancedSearch.get(index);
			if (condition != null && condition.containsKey(attrName)) {
				condition.remove(attrName);
			}
		}
	}

	public void removeAdvancedSearchCondition(String attrName) {
		removeAdvancedSearchCondition(0, attrName);
	}

	public void removeAllAdvancedSearchCondition() {
		for (Map.Entry<Integer, HashMap<String, AdvancedSearchCondition>> entry : advancedSearch.entrySet()) {
			if (entry.getValue() != null)
				entry.getValue().clear();
		}
		advancedSearch.clear();
	}

	/**
	 * Returns the stored object itself, so changes made to it affect the next request.
	 */
	public AdvancedSearchCondition getAdvancedSearchCondition(int index, String attrName) {
		if (attrName != null && attrName.length() > 0) {
			if (advancedSearch.containsKey(index)) {
				HashMap<String, AdvancedSearchCondition> condition = advancedSearch.get(index);
				if (condition.containsKey(attrName)) {
					return condition.get(attrName);
				}
			}
		}
		return null;
	}

	public AdvancedSearchCondition getAdvancedSearchCondition(String attrName) {
		return getAdvancedSearchCondition(0, attrName);
	}

	public XHResult getList(int nowPage, boolean cache) {
		return getList(nowPage, -1, -1, cache);
	}

	public XHResult getList(int nowPage, int preLoadPage, int maxPage, boolean cache) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && docType != null && docType.length() > 0) {
			JSONObject requestData = new JSONObject();
			try {
				// sort_mode is sent only together with sort_by.
				if (sortBy != null && sortBy.length() > 0) {
					requestData.put(PARAM_SORT_BY, sortBy);
					requestData.put(PARAM_SORT_MODE, sortMode.toString());
				}
				if (mSearch != null && mSearch.length() > 0) {
					requestData.put(PARAM_M_SEARCH, mSearch);
				}
				if (visible != null && visible.length() > 0) {
					requestData.put(PARAM_VISIBLE, visible);
				}
				if (!TextUtils.isEmpty(properties)) {
					requestData.put(PARAM_PROPERTIES, properties);
				}
			}
			catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			JSONArray searchFilter = new JSONArray();
			// Each group becomes one string element of searchFilter, for example group 0 {age gt
			// 30, name lk Tom} gives "age=30&age_op=gt&name=Tom&name_op=lk". Because these are
			// HashMaps, neither group order nor condition order within a group is guaranteed, and
			// empty groups are omitted.
			for (Map.Entry<Integer, HashMap<String, AdvancedSearchCondition>> entry : advancedSearch.entrySet()) {
				HashMap<String, AdvancedSearchCondition> condition = entry.getValue();
				String tString = "";
				for (Iterator<Map.Entry<String, AdvancedSearchCondition>> iterator = condition.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, AdvancedSearchCondition> entry2 = iterator.next();
					// Stored conditions always have a non-empty name, because
					// setAdvancedSearchCondition rejects empty names, so toPostString returns text
					// here.
					tString += "&" + entry2.getValue().toPostString();
				}
				if(!TextUtils.isEmpty(tString)){
					searchFilter.put(tString.substring(1));
				}
			}
			// requestData and searchFilter are handed to the inherited PageList.getList, which
			// sends the POST for the requested page.
			xhr.xhrResponse response = getList(nowPage, preLoadPage, maxPage, "POST", "/search/contents/" + docType, requestData, null, searchFilter, null, cache);
			xhResult.setResponse(response);
			// Success requires a successful response and a non-empty body that parses as a JSON
			// array; otherwise isSuccess stays false.
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					_list = new JSONArray(response.result);
					xhResult.setIsSuccess(true);
				}
				catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}

		}

		return xhResult;
	}

	/**
	 * Uses the properties argument, not the field. Only group 0 filters are sent, as flat name and
	 * name_op fields, instead of the searchFilter array that getList uses.
	 */
	public XHResult getPropertyValues(final String properties, final boolean cache) {
		XHResult result = new XHResult(false);
		if (mUser != null && !TextUtils.isEmpty(docType)) {
			JSONObject requestData = new JSONObject();
			try {
				requestData.put("properties", properties);
				if (sortBy != null && sortBy.length() > 0) {
					requestData.put(PARAM_SORT_BY, sortBy);
					requestData.put(PARAM_SORT_MODE, sortMode.toString());
				}
				if (mSearch != null && mSearch.length() > 0) {
					requestData.put(PARAM_M_SEARCH, mSearch);
				}
				if (visible != null && visible.length() > 0) {
					requestData.put(PARAM_VISIBLE, visible);
				}
				// start and end come from inherited PageList state rather than from arguments.
				requestData.put("start", start);
				requestData.put("end", end);
			}
			catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// Only index 0 is read, so conditions stored under any other index are not sent by
			// this request.
			final HashMap<String, AdvancedSearchCondition> condition = advancedSearch.get(0);
			if (condition != null) {
				Object[] keys = condition.keySet().toArray();
				for (int i = 0; i < keys.length; i++) {
					condition.get(keys[i]).setParameterToJSONObject(requestData);
				}
			}
			// Sent directly through the user object as a GET, bypassing PageList.getList.
			final xhr.xhrResponse response = mUser.getXhrResponse("GET", "/search/general/property_values/" + docType, requestData, null, null, cache);
			result.setResponse(response);
			if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					_list = new JSONArray(response.result);
					result.setIsSuccess(true);
				}
				catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return result;
	}
}
