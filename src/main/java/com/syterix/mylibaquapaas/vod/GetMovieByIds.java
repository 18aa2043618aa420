/*
 * Looks up a comma-separated list of VOD document ids on the server and keeps the matching assets
 * and bundles, marked with any favorite data. update(boolean) splits the ids into batches and
 * sends one search request per batch. It turns each returned object into an Asset or Bundle and
 * copies favorite fields from the shared VODFavorite.vodFavorite list. update(Handler) runs the
 * same work on the shared thread pool and posts the result, and getList copies the stored movies
 * out under the same lock that update holds while filling them.
 */
package com.syterix.mylibaquapaas.vod;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMovieByIds {
	private static Logger Log = Logger.getLogger(GetMovieByIds.class);

	/**
	 * Number of ids sent in one search request; update splits the id list into batches of this
	 * size.
	 */
	private static final int GET_ASSET_MAX_COUNT = 2;
	private User mUser = null;
	/**
	 * Results of the last lookup, guarded by its own monitor; cleared when a lookup starts, so it
	 * holds only the newest run.
	 */
	private final ArrayList<VODMovie> list = new ArrayList<VODMovie>();
	private String doc_ids = null;

	public GetMovieByIds(User user, String doc_ids) {
		mUser = user;
		this.doc_ids = doc_ids;
	}

	public void update(Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				wHandler.sendMessage(update(true).toMessage());
			}
		});
	}

	public XHResult update(boolean overTimeReLogin) {
		XHResult result = new XHResult(false);
		// With no logged-in user or no ids, nothing is requested and the untouched failed result
		// is returned.
		if ((mUser.getIsLogin()) && !TextUtils.isEmpty(this.doc_ids)) {
			String[] docIdsArray = this.doc_ids.split(",");
			if (docIdsArray != null && docIdsArray.length > 0) {
				// Ceiling division: for "a,b,c", 3/2 gives 1, plus 1 for the remainder, so two
				// batches, filled below as ",a,b" and ",c"; the leading comma is cut off before
				// sending.
				int arrayCount = docIdsArray.length / GET_ASSET_MAX_COUNT + (docIdsArray.length % GET_ASSET_MAX_COUNT == 0 ? 0 : 1);
				String[] arrays = new String[arrayCount];
				for (int i = 0; i < arrayCount; i++) {
					arrays[i] = "";
				}
				for (int i = 0; i < docIdsArray.length; i++) {
					arrays[i / GET_ASSET_MAX_COUNT] += "," + docIdsArray[i];
				}
				//先获取收藏列表
				ArrayList<VODFavoriteItem> vodfavoriteItems = new ArrayList<VODFavoriteItem>();
				// Snapshot of the global favorite list, taken only if that instance exists, so the
				// matching below needs no lock on it.
				if (VODFavorite.vodFavorite != null) {
					VODFavorite.vodFavorite.getList(vodfavoriteItems);
				}
				synchronized (list) {
					list.clear();
					for (int j = 0; j < arrayCount; j++) {
						String doc_ids = arrays[j];
						if (!TextUtils.isEmpty(doc_ids)) {
							doc_ids = doc_ids.substring(1);
							JSONObject data = new JSONObject();
							JSONUtils.put(data, "ids", doc_ids);
							xhr.xhrResponse response = mUser.getXhrResponse("GET", "/search/content_by_id/vod", data, null, null, overTimeReLogin);
							result.setResponse(response);
							if (result.isResponseSuccess()) {
								if (!TextUtils.isEmpty(response.result)) {
									JSONArray jsonArray;
									try {
										jsonArray = new JSONArray(response.result);
										// Walks every requested id, not only this batch, so
										// results keep the order of the input ids; ids already
										// found in an earlier batch were set to null and are
										// skipped.
										for (int i = 0; i < docIdsArray.length; i++) {
											if (!TextUtils.isEmpty(docIdsArray[i])) {
												JSONObject jo = null;
												for (int k = 0; k < jsonArray.length(); k++) {
													if (!jsonArray.isNull(k)) {
														jo = JSONUtils.getJSONObject(jsonArray, k);
														String doc_id = JSONUtils.getString(jo, "doc_id");
														if (!TextUtils.isEmpty(doc_id) && docIdsArray[i].equals(doc_id)) {
															String doc_type = JSONUtils.getString(jo, "doc_type");
															if (!TextUtils.isEmpty(doc_type) && doc_type.equals("asset")) {
																Asset a = new Asset(mUser, jo);
																list.add(a);
															} else if (!TextUtils.isEmpty(doc_type) && doc_type.equals("bundle")) {
																Bundle b = new Bundle(mUser, jo);
																list.add(b);
															}
															// Blanking the used reply entry and the id means
															// each id and each reply object is matched at most
															// once, even with duplicates.
															JSONUtils.put(jsonArray, k, JSONObject.NULL);
															docIdsArray[i] = null;
															break;
														}
													}
												}
											}
										}
										//如果收藏列表和列表都不为空，则查找是否有收藏影片，有则处理vodMovie中的特定值。
										if (vodfavoriteItems.size() > 0 && list.size() > 0) {
											// Runs after each batch over the whole list, so
											// earlier movies are matched again; only the first
											// favorite with the same doc_id is copied.
											for (VODMovie vodMovie : list) {
												for (VODFavoriteItem vfi : vodfavoriteItems) {
													if (vfi.vodMovie != null && vodMovie.doc_id.contentEquals(vfi.vodMovie.doc_id)) {
														vodMovie.favoriteCreateTime = vfi.createTime;
														vodMovie.favoriteItemId = vfi.favoriteItemId;
														vodMovie.favoriteType = vfi.type;
														break;
													}
												}
											}
										}
										result.setIsSuccess(true);
									} catch (JSONException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
								}
							}
						}
					}
				}
				vodfavoriteItems.clear();
			}
		}
		return result;
	}

	/**
	 * Fills the caller's list, or a new one when given null, with a copy of the current results;
	 * the caller's previous contents are dropped.
	 */
	public ArrayList<VODMovie> getList(ArrayList<VODMovie> list) {
		if (list == null) {
			list = new ArrayList<VODMovie>();
		} else {
			list.clear();
		}
		synchronized (this.list) {
			list.addAll(this.list);
		}
		return list;
	}

}
