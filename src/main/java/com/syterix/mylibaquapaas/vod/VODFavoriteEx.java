/*
 * Adds paging to the favorite list: it reloads the full list through VODFavorite, keeps the slice
 * between start and end, and fills each kept item's movie with full details from the search
 * service in batches. The page lives in its own list with curStart and curEnd, beside the
 * inherited full list, and getList(ArrayList) returns the page only. The Handler form runs the
 * work on the shared thread pool and adds the full list's size to the posted message. deleteAll
 * deletes every item on the server and empties both lists locally.
 */
package com.syterix.mylibaquapaas.vod;

import android.os.Handler;
import android.os.Message;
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class VODFavoriteEx extends VODFavorite {
	private static Logger Log = Logger.getLogger(VODFavoriteEx.class);
	/**
	 * Most ids sent in one content_by_id request.
	 */
	private static final int GET_ASSET_MAX_COUNT = 50;
	private final ArrayList<VODFavoriteItem> vodFavoriteItems = new ArrayList<VODFavoriteItem>();
	/**
	 * Inclusive bounds of the current page in the full list, -1 when there is no page.
	 */
	private int curStart = -1, curEnd = -1;

	public VODFavoriteEx(User user, String type) {
		super(user, type);
	}

	public int getCurStart() {
		return curStart;
	}

	public int getCurEnd() {
		return curEnd;
	}

	private XHResult getList(int start, int end) {
		XHResult result = super.getList();
		if (result.isSuccess()) {
			synchronized (vodFavoriteItems) {
				vodFavoriteItems.clear();
				ArrayList<VODFavoriteItem> favoriteItems;
				synchronized (_vodFavoriteItems) {
					favoriteItems = new ArrayList<VODFavoriteItem>(_vodFavoriteItems);
				}
				if (favoriteItems.size() > 0) {
					int count = favoriteItems.size();
					// Clamping: with 120 items, start 10 and end 200, end becomes 119 and count
					// 110; a negative start or an end before start takes the whole list from index
					// 0.
					if (end >= favoriteItems.size()) {
						end = favoriteItems.size() - 1;
					}
					if (start < 0 || end < start) {
						start = 0;
					} else {
						count = end - start + 1;
					}
					if (start + count <= favoriteItems.size()) {
						// For 110 items, 110/50 is 2 plus 1 for the remainder, so three batches.
						int arrayCount = count / GET_ASSET_MAX_COUNT + (count % GET_ASSET_MAX_COUNT == 0 ? 0 : 1);
						String[] arrays = new String[arrayCount];
						for (int i = 0; i < arrayCount; i++) {
							arrays[i] = "";
						}
						curStart = start;
						curEnd = start + count - 1;
						for (int i = 0; i < count; i++) {
							VODFavoriteItem vfi = favoriteItems.get(i + start);
							// Items without both provider ids are left off the page, and the batch
							// index counts only kept items, so each batch gets up to 50 ids.
							if (vfi.vodMovie != null && !TextUtils.isEmpty(vfi.vodMovie.provider_id) && !TextUtils.isEmpty(vfi.vodMovie.provider_asset_id)) {
								// The search id is provider_id joined to provider_asset_id with an
								// underscore; the same form is rebuilt below to match replies.
								String doc_ids = "," + vfi.vodMovie.provider_id + "_" + vfi.vodMovie.provider_asset_id;
								arrays[vodFavoriteItems.size() / GET_ASSET_MAX_COUNT] += doc_ids;
								vodFavoriteItems.add(vfi);
							}
						}
						// Marked successful before the detail requests, which only refresh movies
						// already on the page.
						result.setIsSuccess(true);
						for (int j = 0; j < arrayCount; j++) {
							String doc_ids = arrays[j];
							if (!TextUtils.isEmpty(doc_ids)) {
								doc_ids = doc_ids.substring(1);
								JSONObject data = new JSONObject();
								try {
									data.put("ids", doc_ids);
								} catch (Exception e1) {
									ConfigureLog4J.printStackTrace(e1, Log);
								}
								xhr.xhrResponse response = mUser.getXhrResponse("GET", "/search/content_by_id/vod", data, null, null, true);
								result.setResponse(response);
								if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
									JSONArray jsonArray = JSONUtils.string2JSONArray(response.result);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jo = JSONUtils.getJSONObject(jsonArray, i);
										if (jo != null) {
											String doc_id = JSONUtils.getString(jo, "doc_id");
											if (!TextUtils.isEmpty(doc_id)) {
												for (VODFavoriteItem vfi : vodFavoriteItems) {
													String provider_doc_id = vfi.vodMovie.provider_id + "_" + vfi.vodMovie.provider_asset_id;
													if (doc_id.equals(provider_doc_id)) {
														// Only the first page item with that id is updated.
														vfi.vodMovie.setByJSONObject(jo);
														break;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// An empty page, whatever its cause, resets both bounds to -1.
				if (vodFavoriteItems.size() == 0) {
					curStart = -1;
					curEnd = -1;
				}
			}
		}
		return result;
	}

	public void getList(int start, int end, Handler handler) {
		JSONObject data = new JSONObject();
		// start and end travel to the worker inside a JSON object; 0 and 999 are used if either
		// cannot be read back.
		JSONUtils.put(data, "start", start);
		JSONUtils.put(data, "end", end);
		AquaPaas.fixedThreadPool.execute(new MyRunnable(data, handler) {
			@Override
			public void run() {
				JSONObject data = (JSONObject) obj;
				int start = JSONUtils.getInt(data, "start", 0);
				int end = JSONUtils.getInt(data, "end", 999);
				Message message = getList(start, end).toMessage();
				// The total is the size of the full favorite list, not the page.
				message.getData().putInt(XHResult.BUNDLE_KEY_AQUA_TOTAL_COUNT, _vodFavoriteItems.size());
				wHandler.sendMessage(message);
			}
		});
	}

	@Override
	public ArrayList<VODFavoriteItem> getList(ArrayList<VODFavoriteItem> list) {
		if (list == null) {
			list = new ArrayList<VODFavoriteItem>();
		} else {
			list.clear();
		}
		synchronized (vodFavoriteItems) {
			list.addAll(vodFavoriteItems);
		}
		return list;
	}

	@Override
	public void deleteAll(Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				XHResult result = new XHResult(false);
				// Unlike the base version, no reload follows: both the full list and the page are
				// emptied here and the bounds reset, and the message carries only the last
				// deletion's result.
				synchronized (_vodFavoriteItems) {
					Iterator<VODFavoriteItem> iterator = _vodFavoriteItems.iterator();
					while (iterator.hasNext()) {
						VODFavoriteItem vodFavoriteItem = iterator.next();
						result = vodFavoriteItem.deleteEx(true);
					}
					_vodFavoriteItems.clear();
				}
				{
					synchronized (vodFavoriteItems) {
						vodFavoriteItems.clear();
						curStart = -1;
						curEnd = -1;
					}
				}
				wHandler.sendMessage(result.toMessage());
			}
		});
	}

	@Override
	protected void finalize() throws Throwable {
		vodFavoriteItems.clear();
		curStart = -1;
		curEnd = -1;
		super.finalize();
	}
}
