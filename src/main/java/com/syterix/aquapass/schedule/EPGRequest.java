/*
 * Builds the POST search for program events and passes it to the inherited AquaPaaS list helpers.
 * A Builder collects sorts, query options and filters, and build() splits the sorts into two
 * parallel arrays. getUrlParameter turns the sorts, properties, m_search and visible into query
 * values. getPutJSONArrayData makes the body: the caller's condition group, if any, plus one
 * string of "&"-joined field=value and field_op pairs for the time, channel and title filters.
 */
package com.syterix.aquapass.schedule;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.search.SearchConditionOrGroup;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.StringUtils;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EPGRequest extends AquaPaaSRequest {
	private static Logger Log = Logger.getLogger(EPGRequest.class);

	public static final class GetListReqParam extends ReqParam {
		/**
		 * toString returns the short code rather than the constant name, so the string forms of
		 * the modes are "a" and "d".
		 */
		public static enum SortMode {
			asc("a"), desc("d");
			public String value;

			private SortMode(String value) {
				this.value = value;
			}

			@Override
			public String toString() {
				return value;
			}
		}

		/**
		 * Pairs one sort field with its direction; the Builder keeps these in the order they are
		 * added.
		 */
		public static class Sort {
			private String sortField;
			private SortMode sortMode;

			public Sort(String sortField, SortMode sortMode) {
				this.sortField = sortField;
				this.sortMode = sortMode;
			}
		}

		private String sort_by[];
		private SortMode sort_mode[];
		private String properties;// 多个属性拼接
		private String m_search;
		private boolean visible;
		private SearchConditionOrGroup searchConditionOrGroup;
		private String event_start_time;
		private String event_end_time;
		private String channel_id;
		private String titleabbreviation;

		/**
		 * sort_by and sort_mode always have the same length, and index i of each comes from the
		 * same Sort. With no sorts both stay null and neither query key is sent; sorts (title,
		 * asc) then (event_start_time, desc) are joined with commas into "title,event_start_time"
		 * and the modes a and d.
		 */
		private GetListReqParam(Builder builder) {
			if (builder.sorts.size() > 0) {
				sort_by = new String[builder.sorts.size()];
				sort_mode = new SortMode[builder.sorts.size()];
				for (int i = 0; i < builder.sorts.size(); i++) {
					sort_by[i] = builder.sorts.get(i).sortField;
					sort_mode[i] = builder.sorts.get(i).sortMode;
				}
			}
			properties = builder.properties;
			m_search = builder.m_search;
			visible = builder.visible;
			searchConditionOrGroup = builder.searchConditionOrGroup;
			event_end_time = builder.event_end_time;
			event_start_time = builder.event_start_time;
			channel_id = builder.channel_id;
			titleabbreviation = builder.titleabbreviation;

			method = "POST";
			url = "/search/contents/event";
		}

		@Override
		protected JSONObject getUrlParameter() {
			JSONObject urlParameter = new JSONObject();
			if (sort_by != null && sort_by.length > 0) {
				JSONUtils.put(urlParameter, "sort_by", StringUtils.join(sort_by, ","));
			}
			if (sort_mode != null && sort_mode.length > 0) {
				JSONUtils.put(urlParameter, "sort_mode", StringUtils.join(sort_mode, ","));
			}
			if (!TextUtils.isEmpty(properties)) {
				JSONUtils.put(urlParameter, "properties", properties);
			}
			if (!TextUtils.isEmpty(m_search)) {
				JSONUtils.put(urlParameter, "m_search", m_search);
			}
			// visible is sent on every call and is true unless the Builder was told otherwise.
			JSONUtils.put(urlParameter, "visible", visible);
			return urlParameter;
		}

		@Override
		protected JSONArray getPutJSONArrayData() {
			JSONArray array = new JSONArray();
			if (searchConditionOrGroup != null) {
				array = searchConditionOrGroup.toJSONArray();
			}
			// Each condition is prefixed with "&", and the first one is cut off below. For
			// example, channels c1,c2 plus title news give
			// "channel_id=c1,c2&channel_id_op=in&titleabbreviation=news&titleabbreviation_op=lk".
			// With no filters the string stays empty and nothing is appended.
			String s = "";
			if (!TextUtils.isEmpty(event_end_time)) {
				s += "&event_end_time=" + event_end_time + "&event_end_time_op=bt";
			}
			if (!TextUtils.isEmpty(event_start_time)) {
				s += "&event_start_time=" + event_start_time + "&event_start_time_op=bt";
			}
			if (!TextUtils.isEmpty(channel_id)) {
				s += "&channel_id=" + channel_id + "&channel_id_op=in";
			}
			if (!TextUtils.isEmpty(titleabbreviation)) {
				s += "&titleabbreviation=" + titleabbreviation + "&titleabbreviation_op=lk";
			}
			if (!TextUtils.isEmpty(s)) {
				JSONUtils.put(array, s.substring(1));
			}
			return array;
		}

		public static final class Builder {
			private ArrayList<Sort> sorts = new ArrayList<>();
			private String properties;
			private String m_search;
			/**
			 * Boxed, but only ever assigned from boolean values, so unboxing it in the constructor
			 * never meets null.
			 */
			private Boolean visible = true;
			private SearchConditionOrGroup searchConditionOrGroup;
			private String event_start_time;
			private String event_end_time;
			private String channel_id;
			private String titleabbreviation;

			public Builder() {
			}

			public Builder(GetListReqParam params) {
				sorts.clear();
				if (params.sort_by != null && params.sort_by.length > 0) {
					for (int i = 0; i < params.sort_by.length; i++) {
						// Reads sort_mode at the same index as sort_by, which relies on the equal
						// lengths the constructor guarantees.
						sorts.add(new Sort(params.sort_by[i], params.sort_mode[i]));
					}
				}
				properties = params.properties;
				m_search = params.m_search;
				visible = params.visible;
				searchConditionOrGroup = params.searchConditionOrGroup;
				event_start_time = params.event_start_time;
				event_end_time = params.event_end_time;
				channel_id = params.channel_id;
				titleabbreviation = params.titleabbreviation;
			}

			public Builder addSort(Sort sort) {
				// Rejected sorts are only logged, not thrown, so a call with nulls leaves the list
				// unchanged and the chain continues.
				if (sort == null || sort.sortMode == null || sort.sortField == null) {
					Log.info("sort is null.");
				} else {
					sorts.add(sort);
				}
				return this;
			}

			public Builder removeAllSort() {
				sorts.clear();
				return this;
			}

			public Builder properties(String properties) {
				this.properties = properties;
				return this;
			}

			public Builder m_search(String m_search) {
				this.m_search = m_search;
				return this;
			}

			public Builder visible(boolean visible) {
				this.visible = visible;
				return this;
			}

			/**
			 * Stored as "start,end" for the bt operator with no check of order or format;
			 * ("100","200") gives "100,200".
			 */
			public Builder event_start_time_between(String timestampStart, String timestampEnd) {
				this.event_start_time = timestampStart + "," + timestampEnd;
				return this;
			}

			public Builder event_end_time_BETWEEN(String timestampStart, String timestampEnd) {
				this.event_end_time = timestampStart + "," + timestampEnd;
				return this;
			}

			/**
			 * Joins non-empty IDs with commas for the in operator, so ("a","","b") gives "a,b". If
			 * every ID is empty the filter is cleared to null, while a null or empty argument list
			 * leaves any earlier value in place.
			 */
			public Builder channel_id_IN(String... channelId) {
				if (channelId != null && channelId.length > 0) {
					this.channel_id = "";
					for (String s : channelId) {
						if (!TextUtils.isEmpty(s)) {
							this.channel_id += "," + s;
						}
					}
					if (!TextUtils.isEmpty(this.channel_id)) {
						this.channel_id = this.channel_id.substring(1);
					} else {
						this.channel_id = null;
					}
				}
				return this;
			}

			public Builder titleabbreviation_LIKE(String titleabbreviation) {
				// An empty or null title keeps any earlier value, so this setter cannot clear the
				// filter.
				if (!TextUtils.isEmpty(titleabbreviation)) {
					this.titleabbreviation = titleabbreviation;
				}
				return this;
			}

			public Builder search(SearchConditionOrGroup searchConditionOrGroup) {
				this.searchConditionOrGroup = searchConditionOrGroup;
				return this;
			}

			public GetListReqParam build() {
				return new GetListReqParam(this);
			}
		}
	}

	public static <T extends EPG> XHResult getListEPGSync(User user, GetListReqParam reqParam,
			ArrayList<T> resultObjs, boolean showMessage, Class<T> c) {
		// Writes a fixed tag line to standard output before delegating to the inherited typed list
		// helper.
		System.out.println("data_aquaPasS_schedule:1.0.0.3.h1");
		return requestListSync(user, reqParam, resultObjs, showMessage, c);
	}

	public static <T extends EPG> long getListEPG(User user, GetListReqParam reqParam, Callback<ArrayList<T>> callback,
			Class<T> c) {
		return requestList(user, reqParam, callback, c);
	}
}
