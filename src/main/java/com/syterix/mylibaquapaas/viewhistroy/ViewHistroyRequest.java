/*
 * Fetches a subscriber's view-history records through the AquaPaaS request layer and builds a
 * "suspend list" that enriches those records with full VOD movie data. getVODMovieSuspendListSync
 * runs a history query with fixed filters, joins each record's provider_id and provider_asset_id
 * into one comma-separated id string, fetches the matching movies in a second request, and
 * attaches each movie to its record by comparing both ids. The async variants pass the work to the
 * inherited requestList; for the suspend list, the sync method is looked up by reflection first.
 * The history parameter class fixes the HTTP method, path, query parameters, accept header and the
 * "details" JSON path that results are read from.
 */
package com.syterix.mylibaquapaas.viewhistroy;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.vod.VODMovieEx;
import com.syterix.mylibaquapaas.vod.VODMovieRequest;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ViewHistroyRequest extends AquaPaaSRequest {
	/**
	 * Used only to print the stack trace when the reflective method lookup fails.
	 */
	static private Logger Log = Logger.getLogger(ViewHistroyRequest.class);

	/**
	 * Blocking call that fills datas with records of type cls and returns the request result;
	 * getPayload is passed through unchanged to requestListSync.
	 */
	static public <T extends ViewHistroyDetail> XHResult getViewHistroyDetailListSync(User user,
			GetViewHistroyDetailListReqParam param, Class<T> cls, ArrayList<T> datas,
			boolean getPayload) {
		return requestListSync(user, param, cls, datas, getPayload);
	}

	/**
	 * Non-blocking form of the history query; the filled list is delivered through callback.
	 */
	static public <T extends ViewHistroyDetail> void getViewHistroyDetailList(User user,
			GetViewHistroyDetailListReqParam param, Class<T> cls,
			Callback<ArrayList<T>> callback) {
		requestList(user, param, callback, cls);
	}

	/**
	 * Two-step blocking lookup. Only the caller's card id and date range are used, and the other
	 * filters are fixed: eventtype "0", all potypes, grouped by pid and paid, view_delete_flag
	 * "true", newest first. If this request fails or returns no records, its result is returned as
	 * is and no movies are fetched.
	 */
	static public <T extends ViewHistroyDetail> XHResult getVODMovieSuspendListSync(User user,
			GetVODMovieSuspendListReqParam param, Class<T> cls, ArrayList<T> datas,
			boolean getPayload) {
		XHResult xhResult = getViewHistroyDetailListSync(user,
				new GetViewHistroyDetailListReqParam.Builder().smard_card_id(param.smard_card_id)
						.start_date(param.start_date).end_date(param.end_date).eventtype("0")
						.potypes("all").extraaction("groupbypidandpaid").view_delete_flag("true")
						.orderbytime("desc").build(), cls, datas, getPayload);
		if (xhResult.isSuccess() && datas.size() > 0) {
			// Each qualifying record appends ",pid_assetid", so the string always starts with a
			// comma. For example, records (P1,A1) and (P2,A2) give ",P1_A1,P2_A2", and
			// substring(1) below turns this into "P1_A1,P2_A2". Null entries and records missing
			// either id are skipped, and duplicate pairs are sent as they are.
			String ids = "";
			for (int i = 0; i < datas.size(); i++) {
				ViewHistroyDetail viewHistroyDetail = datas.get(i);
				if (viewHistroyDetail != null && !TextUtils.isEmpty(viewHistroyDetail.provider_id)
						&& !TextUtils.isEmpty(viewHistroyDetail.provider_asset_id)) {
					ids += "," + viewHistroyDetail.provider_id + "_"
							+ viewHistroyDetail.provider_asset_id;
				}
			}
			// If no record had both ids, ids stays empty and the history result is returned
			// without a movie request.
			if (!TextUtils.isEmpty(ids)) {
				ArrayList<VODMovieEx> vodMovieExs = new ArrayList<VODMovieEx>();
				// xhResult is replaced by the movie request's result, so the caller sees the movie
				// lookup's status even though datas already holds the history records.
				xhResult = VODMovieRequest.getVODMovieByIdsSync(user,
						new VODMovieRequest.GetVODMovieByIdsParam.Builder().ids(
								ids.substring(1)).build(), VODMovieEx.class, vodMovieExs,
						getPayload);
				// A successful movie request that returns no movies leaves every record without a
				// movie attached.
				if (xhResult.isSuccess() && vodMovieExs.size() > 0) {
					// attach the first movie matching provider_id and provider_asset_id to each record
					for (int i = 0; i < datas.size(); i++) {
						ViewHistroyDetail viewHistroyDetail = datas.get(i);
						if (viewHistroyDetail != null
								&& !TextUtils.isEmpty(viewHistroyDetail.provider_id)
								&& !TextUtils.isEmpty(viewHistroyDetail.provider_asset_id)) {
							// The movie list is scanned from its start for each record, so the
							// work grows with records times movies. The break keeps only the first
							// match, and a record with no match is left untouched. contentEquals
							// compares exact characters, so ids that differ only in case do not
							// match.
							Iterator<VODMovieEx> iterator = vodMovieExs.iterator();
							VODMovieEx vodMovieEx;
							while (iterator.hasNext()) {
								vodMovieEx = iterator.next();
								if (vodMovieEx != null && !TextUtils.isEmpty(vodMovieEx.provider_id)
										&& !TextUtils.isEmpty(vodMovieEx.provider_asset_id)) {
									if (vodMovieEx.provider_id.contentEquals(viewHistroyDetail.provider_id)
											&& vodMovieEx.provider_asset_id
													.contentEquals(viewHistroyDetail.provider_asset_id)) {
										viewHistroyDetail.vodMovie = vodMovieEx;
										break;
									}
								}

							}
						}
					}
				}
			}
		}
		// This is the movie request's result when one ran, and the history result otherwise.
		return xhResult;
	}

	/**
	 * The sync method is found by reflection and handed to the inherited requestList together with
	 * param, cls and callback. The listed parameter types must match getVODMovieSuspendListSync
	 * exactly, using Class and ArrayList because of generic erasure. If the signature changes,
	 * NoSuchMethodException is only logged and this method never calls requestList.
	 */
	static public <T extends ViewHistroyDetail> void getVODMovieSuspendList(User user,
			GetVODMovieSuspendListReqParam param, Class<T> cls,
			Callback<ArrayList<T>> callback) {
		try {
			requestList(
					user,
					param,
					cls,
					callback,
					ViewHistroyRequest.class.getMethod("getVODMovieSuspendListSync", User.class,
							GetVODMovieSuspendListReqParam.class, Class.class, ArrayList.class,
							boolean.class));
		} catch (NoSuchMethodException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * Query options for the subscriber view-history endpoint. All values are strings and are sent
	 * only when non-empty.
	 */
	public static class GetViewHistroyDetailListReqParam extends ReqParam {
		private String smard_card_id;
		private String start_date;
		private String end_date;
		private String potypes;
		private String poids;
		private String nostatistics;
		private String eventtype;
		private String extraaction;
		private String providerid;
		private String providerassetid;
		private String pofolder;
		private String purchase_type;
		private String servicepackageids;
		private String view_failure;
		private String purchase_failure;
		private String view_delete_flag;
		private String orderbytime;

		/**
		 * Copies every builder field, then sets GET and a path ending in the card id. A null id is
		 * concatenated as the text "null", and checkValid returns false in that case.
		 */
		private GetViewHistroyDetailListReqParam(Builder builder) {
			this.smard_card_id = builder.smard_card_id;
			this.start_date = builder.start_date;
			this.end_date = builder.end_date;
			this.potypes = builder.potypes;
			this.poids = builder.poids;
			this.nostatistics = builder.nostatistics;
			this.eventtype = builder.eventtype;
			this.extraaction = builder.extraaction;
			this.providerid = builder.providerid;
			this.providerassetid = builder.providerassetid;
			this.pofolder = builder.pofolder;
			this.purchase_type = builder.purchase_type;
			this.servicepackageids = builder.servicepackageids;
			this.view_failure = builder.view_failure;
			this.purchase_failure = builder.purchase_failure;
			this.view_delete_flag = builder.view_delete_flag;
			this.orderbytime = builder.orderbytime;

			method = "GET";
			url = "/multiapp/viewhistory/subscriber/" + this.smard_card_id;
		}

		@Override
		public boolean checkValid() {
			// The card id and both dates are required and super.checkValid() must also pass; every
			// other field is optional.
			return super.checkValid() && !TextUtils.isEmpty(smard_card_id)
					&& !TextUtils.isEmpty(start_date) && !TextUtils.isEmpty(end_date);
		}

		@Override
		protected JSONObject getUrlParameter() {
			// start_date and end_date are always added. Each optional field is added only when
			// non-empty, so an empty string behaves the same as leaving it unset.
			JSONObject urlParameter = new JSONObject();
			JSONUtils.put(urlParameter, "start_date", start_date);
			JSONUtils.put(urlParameter, "end_date", end_date);
			if (!TextUtils.isEmpty(potypes)) {
				JSONUtils.put(urlParameter, "potypes", potypes);
			}
			if (!TextUtils.isEmpty(poids)) {
				JSONUtils.put(urlParameter, "poids", poids);
			}
			if (!TextUtils.isEmpty(nostatistics)) {
				JSONUtils.put(urlParameter, "nostatistics", nostatistics);
			}
			if (!TextUtils.isEmpty(eventtype)) {
				JSONUtils.put(urlParameter, "eventtype", eventtype);
			}
			if (!TextUtils.isEmpty(extraaction)) {
				JSONUtils.put(urlParameter, "extraaction", extraaction);
			}
			if (!TextUtils.isEmpty(providerid)) {
				JSONUtils.put(urlParameter, "providerid", providerid);
			}
			if (!TextUtils.isEmpty(providerassetid)) {
				JSONUtils.put(urlParameter, "providerassetid", providerassetid);
			}
			if (!TextUtils.isEmpty(pofolder)) {
				JSONUtils.put(urlParameter, "pofolder", pofolder);
			}
			if (!TextUtils.isEmpty(purchase_type)) {
				JSONUtils.put(urlParameter, "purchase_type", purchase_type);
			}
			if (!TextUtils.isEmpty(servicepackageids)) {
				JSONUtils.put(urlParameter, "servicepackageids", servicepackageids);
			}
			if (!TextUtils.isEmpty(view_failure)) {
				JSONUtils.put(urlParameter, "view_failure", view_failure);
			}
			if (!TextUtils.isEmpty(purchase_failure)) {
				JSONUtils.put(urlParameter, "purchase_failure", purchase_failure);
			}
			if (!TextUtils.isEmpty(view_delete_flag)) {
				JSONUtils.put(urlParameter, "view_delete_flag", view_delete_flag);
			}
			if (!TextUtils.isEmpty(orderbytime)) {
				JSONUtils.put(urlParameter, "orderbytime", orderbytime);
			}
			return urlParameter;
		}

		@Override
		protected ArrayList<Map<String, String>> getRequestHeaders() {
			// Each header is a map with "field" and "value" keys. Only the accept header for the
			// view-history media type is sent.
			ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
			Map<String, String> requestHeadersAccept = new HashMap<String, String>();
			requestHeadersAccept.put("field", "accept");
			requestHeadersAccept.put("value", "application/multiapp-viewhistory");
			requestHeaders.add(requestHeadersAccept);

			return requestHeaders;
		}

		@Override
		protected String resultJsonPath() {
			// Result records are read from the "details" entry of the response.
			return "details";
		}

		/**
		 * All fields start as null and each setter returns the builder for chaining. build()
		 * copies the current values into a new param, so later setter calls do not change a param
		 * that was already built.
		 */
		public static final class Builder {
			private String smard_card_id;
			private String start_date;
			private String end_date;
			private String potypes;
			private String poids;
			private String nostatistics;
			private String eventtype;
			private String extraaction;
			private String providerid;
			private String providerassetid;
			private String pofolder;
			private String purchase_type;
			private String servicepackageids;
			private String view_failure;
			private String purchase_failure;
			private String view_delete_flag;
			private String orderbytime;

			public Builder() {
			}

			/**
			 * Starts from an existing param's values, so one or two filters can be changed and a
			 * new param built.
			 */
			public Builder(GetViewHistroyDetailListReqParam copy) {
				this.smard_card_id = copy.smard_card_id;
				this.start_date = copy.start_date;
				this.end_date = copy.end_date;
				this.potypes = copy.potypes;
				this.poids = copy.poids;
				this.nostatistics = copy.nostatistics;
				this.eventtype = copy.eventtype;
				this.extraaction = copy.extraaction;
				this.providerid = copy.providerid;
				this.providerassetid = copy.providerassetid;
				this.pofolder = copy.pofolder;
				this.purchase_type = copy.purchase_type;
				this.servicepackageids = copy.servicepackageids;
				this.view_failure = copy.view_failure;
				this.purchase_failure = copy.purchase_failure;
				this.view_delete_flag = copy.view_delete_flag;
				this.orderbytime = copy.orderbytime;
			}

			public Builder smard_card_id(String val) {
				smard_card_id = val;
				return this;
			}

			public Builder start_date(String val) {
				start_date = val;
				return this;
			}

			public Builder end_date(String val) {
				end_date = val;
				return this;
			}

			public Builder potypes(String val) {
				potypes = val;
				return this;
			}

			public Builder poids(String val) {
				poids = val;
				return this;
			}

			public Builder nostatistics(String val) {
				nostatistics = val;
				return this;
			}

			public Builder eventtype(String val) {
				eventtype = val;
				return this;
			}

			public Builder extraaction(String val) {
				extraaction = val;
				return this;
			}

			public Builder providerid(String val) {
				providerid = val;
				return this;
			}

			public Builder providerassetid(String val) {
				providerassetid = val;
				return this;
			}

			public Builder pofolder(String val) {
				pofolder = val;
				return this;
			}

			public Builder purchase_type(String val) {
				purchase_type = val;
				return this;
			}

			public Builder servicepackageids(String val) {
				servicepackageids = val;
				return this;
			}

			public Builder view_failure(String val) {
				view_failure = val;
				return this;
			}

			public Builder purchase_failure(String val) {
				purchase_failure = val;
				return this;
			}

			public Builder view_delete_flag(String val) {
				view_delete_flag = val;
				return this;
			}

			public Builder orderbytime(String val) {
				orderbytime = val;
				return this;
			}

			public GetViewHistroyDetailListReqParam build() {
				return new GetViewHistroyDetailListReqParam(this);
			}
		}

	}

	/**
	 * Holds only the card id and date range. getVODMovieSuspendListSync copies them into a history
	 * parameter, and this class sets no method or url of its own.
	 */
	public static class GetVODMovieSuspendListReqParam extends ReqParam {
		private String smard_card_id;
		private String start_date;
		private String end_date;

		private GetVODMovieSuspendListReqParam(Builder builder) {
			this.smard_card_id = builder.smard_card_id;
			this.start_date = builder.start_date;
			this.end_date = builder.end_date;
		}

		@Override
		public boolean checkValid() {
			// Unlike the history parameters, this does not call super.checkValid(), so only these
			// three fields are checked.
			return !TextUtils.isEmpty(smard_card_id) && !TextUtils.isEmpty(start_date)
					&& !TextUtils.isEmpty(end_date);
		}

		public static final class Builder {
			private String smard_card_id;
			private String start_date;
			private String end_date;

			public Builder() {
			}

			public Builder(GetVODMovieSuspendListReqParam copy) {
				this.smard_card_id = copy.smard_card_id;
				this.start_date = copy.start_date;
				this.end_date = copy.end_date;
			}

			public Builder smard_card_id(String val) {
				smard_card_id = val;
				return this;
			}

			public Builder start_date(String val) {
				start_date = val;
				return this;
			}

			public Builder end_date(String val) {
				end_date = val;
				return this;
			}

			public GetVODMovieSuspendListReqParam build() {
				return new GetVODMovieSuspendListReqParam(this);
			}
		}

	}
}
