/*
 * Builds the GET request for schedule entries and passes it to the inherited AquaPaaS list
 * helpers. Every value goes into the query: the channel list and time bounds only when non-empty,
 * and the start and end range on every call. A caller sets values on the Builder, calls build(),
 * and hands the param with a User to a static wrapper.
 */
package com.syterix.aquapass.schedule;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScheduleRequest extends AquaPaaSRequest {
	private static Logger Log = Logger.getLogger(ScheduleRequest.class);

	public static final class GetListReqParam extends ReqParam {

		private int start = 0;
		/**
		 * The 0 and 999 defaults only hold until a Builder's values are copied in. Builder starts
		 * with the same defaults, so build() without calling end() gives end 999.
		 */
		private int end = 999;
		/**
		 * Sent as one string exactly as given; unlike EPGRequest, no joining or filtering of empty
		 * entries is done here.
		 */
		private String channel_ids;
		private String start_time_range_start;
		private String end_time_range_end;

		private GetListReqParam(Builder builder) {
			channel_ids = builder.channel_ids;
			start_time_range_start = builder.start_time_range_start;
			end_time_range_end = builder.end_time_range_end;
			start = builder.start;
			end = builder.end;
			method = "GET";
			url = "/scheduletv/channel/schedule";
		}

		@Override
		protected JSONObject getUrlParameter() {
			// With only channel_ids "c1,c2" set, the query object is
			// {"channel_ids":"c1,c2","start":0,"end":999}.
			JSONObject obj = new JSONObject();
			if (!TextUtils.isEmpty(channel_ids)) {
				JSONUtils.put(obj, "channel_ids", channel_ids);
			}
			if (!TextUtils.isEmpty(start_time_range_start)) {
				JSONUtils.put(obj, "start_time_range_start", start_time_range_start);
			}
			if (!TextUtils.isEmpty(end_time_range_end)) {
				JSONUtils.put(obj, "end_time_range_end", end_time_range_end);
			}
			JSONUtils.put(obj, "start", start);
			JSONUtils.put(obj, "end", end);
			return obj;
		}

		public static final class Builder {
			private String channel_ids;
			private String start_time_range_start;
			private String end_time_range_end;
			private int start = 0;
			private int end = 999;

			public Builder() {
			}

			/**
			 * Copies every value back, including start and end, so a param can be changed and
			 * rebuilt, since its fields have no setters.
			 */
			public Builder(GetListReqParam params) {
				channel_ids = params.channel_ids;
				start_time_range_start = params.start_time_range_start;
				end_time_range_end = params.end_time_range_end;
				start = params.start;
				end = params.end;

			}

			public Builder channel_ids(String channel_ids) {
				this.channel_ids = channel_ids;
				return this;
			}

			public Builder start_time_range_start(String start_time_range_start) {
				this.start_time_range_start = start_time_range_start;
				return this;
			}

			public Builder end_time_range_end(String end_time_range_end) {
				this.end_time_range_end = end_time_range_end;
				return this;
			}

			public Builder start(int start) {
				this.start = start;
				return this;
			}

			public Builder end(int end) {
				this.end = end;
				return this;
			}

			public GetListReqParam build() {
				return new GetListReqParam(this);
			}
		}
	}

	public static <T extends Schedule> XHResult getListScheduleSync(User user, GetListReqParam reqParam,
			ArrayList<T> resultObjs, boolean showMessage, Class<T> c) {
		// Writes a fixed tag line to standard output before delegating to the inherited typed list
		// helper.
		System.out.println("data_aquaPasS_schedule:1.0.0.3.h1");
		return requestListSync(user, reqParam, resultObjs, showMessage, c);
	}

	public static <T extends Schedule> long getListSchedule(User user, GetListReqParam reqParam,
			Callback<ArrayList<T>> callback, Class<T> c) {
		// Returns the long from the inherited asynchronous helper; the callback is typed for a
		// list of the given class.
		return requestList(user, reqParam, callback, c);
	}
}
