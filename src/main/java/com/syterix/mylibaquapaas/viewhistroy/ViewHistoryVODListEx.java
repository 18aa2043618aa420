/*
 * Builds a paged view-history list on top of ViewHistoryVODList. update runs super.update to fill
 * _list, then copies it into dedupedList, keeping only the first record of each bundle. It cuts
 * the range start to end out of dedupedList into pageList, then requests catalogue detail for
 * those records from /search/content_by_id/vod in batches. Each result is written into the
 * matching HistoryVOD or into its Bundle. curStart and curEnd record the index range of the last
 * page, or -1 when there is none. The handler message also carries the size of dedupedList as the
 * total count.
 */
package com.syterix.mylibaquapaas.viewhistroy;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.vod.Bundle;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewHistoryVODListEx extends ViewHistoryVODList {
	private static Logger Log = Logger
			.getLogger(ViewHistoryVODListEx.class);

	/**
	 * Number of history records whose ids go into one search request.
	 */
	private static final int GET_ASSET_MAX_COUNT = 50;

	/**
	 * Bundle-deduplicated copy of _list, guarded by its own monitor.
	 */
	private final ArrayList<HistoryVOD> dedupedList = new ArrayList<HistoryVOD>();
	/**
	 * Records of the current page, enriched with search detail. getList returns a copy of this
	 * list.
	 */
	private final ArrayList<HistoryVOD> pageList = new ArrayList<HistoryVOD>();
	/**
	 * Inclusive indices into dedupedList of the current page, or -1 when no page is loaded.
	 */
	private int curStart = -1;
	private int curEnd = -1;

	public ViewHistoryVODListEx(User user, long start_date, long end_date) {
		super(user, start_date, end_date);
	}

	public int getCurStart() {
		return curStart;
	}

	public int getCurEnd() {
		return curEnd;
	}

	@Override
	protected void finalize() throws Throwable {
		dedupedList.clear();
		pageList.clear();
		curStart = -1;
		curEnd = -1;
		super.finalize();
	}

	/**
	 * Passes start and end to the worker through the MyRunnable object as JSON. The worker reads
	 * them back, falling back to 0 and 999.
	 */
	public void update(int start, int end, Handler wHandler) {
		JSONObject json = new JSONObject();
		JSONUtils.put(json, "start", start);
		JSONUtils.put(json, "end", end);
		AquaPaas.fixedThreadPool.execute(new MyRunnable(json, wHandler) {

			@Override
			public void run() {
				JSONObject json = (JSONObject) obj;
				int start = JSONUtils.getInt(json, "start", 0);
				int end = JSONUtils.getInt(json, "end", 999);
				Message msg = ViewHistoryVODListEx.this.update(start, end, true).toMessage();
				// dedupedList.size() is read after update returns, so the total counts every
				// deduplicated record, not just the page.
				msg.getData().putInt(XHResult.BUNDLE_KEY_AQUA_TOTAL_COUNT,
						dedupedList.size());
				wHandler.sendMessage(msg);
			}

		});
	}

	@Override
	public void update(Handler wHandler) {
		// Treats a plain update as a request for indices 0 to 999.
		update(0, 999, wHandler);
	}

	private XHResult update(int start, int end, boolean isAsync) {
		// The base class refreshes _list first. Nothing after it runs unless that request
		// succeeded.
		XHResult result = super.update(isAsync);
		if (result.isSuccess()) {
			// Keep one entry per bundle; entries without a bundle are all kept
			synchronized (dedupedList) {
				dedupedList.clear();
				// _list is read under its own lock, as in ViewHistoryVODList
				synchronized (_list) {
					if (_list.size() > 0) {
						// bidinfo holds ",pid_paid" tokens. Adding a trailing comma and searching
						// for ",pid_paid," matches whole tokens only. For example, with bidinfo
						// ",1_2", the key 1_2 is found, but 1_22 is not, because ",1_2," does not
						// contain ",1_22,".
						String bidinfo = "";
						for (int i = 0; i < _list.size(); i++) {
							HistoryVOD vod = _list.get(i);
							if (!TextUtils.isEmpty(vod.bundle_pid)
									&& !TextUtils.isEmpty(vod.bundle_paid)) {
								if (TextUtils.isEmpty(bidinfo)
										|| !(bidinfo + ",").contains("," + vod.bundle_pid
												+ "_" + vod.bundle_paid + ",")) {
									bidinfo = bidinfo + "," + vod.bundle_pid + "_"
											+ vod.bundle_paid;
									dedupedList.add(vod);
								}
							} else {
								dedupedList.add(vod);
							}
						}
					}
				}
			synchronized (pageList) {
				pageList.clear();
				if (dedupedList.size() > 0) {
					int tempEnd = 0;
					// The end index is clamped to the last index of dedupedList. For example, with 30
					// entries, start 10 and end 999, tempEnd is 29 and newTotal is 20. A negative
					// start, or a start past tempEnd, resets start to 0 and takes the whole list.
					if (end >= dedupedList.size()) {
						tempEnd = dedupedList.size() - 1;
					} else {
						tempEnd = end;
					}
					int newTotal = dedupedList.size();
					if (start >= 0 && tempEnd >= start) {
						newTotal = tempEnd - start + 1;
					} else {
						start = 0;
					}
					if (start + newTotal <= dedupedList.size()) {
						// Ids are requested in batches of GET_ASSET_MAX_COUNT
						int batchCount = newTotal / GET_ASSET_MAX_COUNT
								+ (newTotal % GET_ASSET_MAX_COUNT == 0 ? 0 : 1);
						String[] ids = new String[batchCount];
						for (int i = 0; i < ids.length; i++) {
							// Each batch starts empty so that ids can be appended to it.
							ids[i] = "";
						}
						// The range is set before records without provider ids are skipped.
						// pageList can therefore hold fewer than curEnd - curStart + 1 records.
						curStart = start;
						curEnd = start + newTotal - 1;
						for (int i = 0; i < newTotal; i++) {
							HistoryVOD vod = dedupedList.get(i + start);
							if (!TextUtils.isEmpty(vod.provider_id)
									&& !TextUtils
											.isEmpty(vod.provider_asset_id)) {
								String vodid = "," + vod.provider_id + "_"
										+ vod.provider_asset_id;
								if (!TextUtils.isEmpty(vod.bundle_pid)
										&& !TextUtils.isEmpty(vod.bundle_paid)) {
									vodid = vodid + "," + vod.bundle_pid + "_"
											+ vod.bundle_paid;
								}
								// The batch index counts only entries actually added to pageList.
								// Each entry can add both an asset id and a bundle id, so one
								// batch can carry up to 100 ids.
								ids[pageList.size() / GET_ASSET_MAX_COUNT] = ids[pageList
										.size() / GET_ASSET_MAX_COUNT] + vodid;
								pageList.add(vod);
							}
						}
						// Success is set before the searches run. A failed batch only replaces the
						// stored response; it does not undo this success.
						result.setIsSuccess(true);
						for (int i = 0; i < ids.length; i++) {
							if (!TextUtils.isEmpty(ids[i])) {
								// Drops the leading comma that every appended id carries.
								String ids_item = ids[i].substring(1);
								JSONObject json = new JSONObject();
								try {
									json.put("ids", ids_item);
								} catch (Exception e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
								xhr.xhrResponse response = mUser
										.getXhrResponse(
												"GET",
												"/search/content_by_id/vod",
												json, null, null, isAsync);
								// Each batch overwrites the stored response, so the final message
								// reflects the last batch sent.
								result.setResponse(response);
								if (result.isResponseSuccess()) {
									if (!TextUtils.isEmpty(response.result)) {
										JSONArray array = JSONUtils
												.string2JSONArray(response.result);
										for (int j = 0; j < array.length(); j++) {
											JSONObject json_item = JSONUtils
													.getJSONObject(array, j);
											if (json_item != null) {
												String doc_id = JSONUtils
														.getString(json_item,
																"doc_id");
												if (!TextUtils.isEmpty(doc_id)) {
													// Each doc_id is first compared with the asset id,
													// then with the bundle id. Only the first matching
													// entry in pageList is filled.
													for (HistoryVOD vod : pageList) {
														if (doc_id
																.equals(vod.provider_id
																		+ "_"
																		+ vod.provider_asset_id)) {
															vod.setByJSONObject(json_item);
															break;
														} else if (doc_id
																.equals(vod.bundle_pid
																		+ "_"
																		+ vod.bundle_paid)) {
															// The Bundle is created only when a bundle result
															// arrives, so records that were not matched keep a
															// null bundle.
															if (vod.bundle == null) {
																vod.bundle = new Bundle(
																		mUser);
															}
															vod.bundle
																	.setByJSONObject(json_item);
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
				}
				// Clears the range when no record in it had provider ids.
				if (pageList.size() == 0) {
					curStart = -1;
					curEnd = -1;
				}
			}
			}
		}
		return result;
	}

	@Override
	public ArrayList<HistoryVOD> getList(ArrayList<HistoryVOD> result) {
		if (result == null) {
			result = new ArrayList<HistoryVOD>();
		} else {
			result.clear();
		}
		synchronized (pageList) {
			result.addAll(pageList);
		}
		return result;
	}

	@Override
	public void deleteAll(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {

			@Override
			public void run() {
				// deleteAll(true) is the base method and clears _list. The subclass lists are
				// cleared here only when the delete succeeded.
				XHResult result = ViewHistoryVODListEx.this.deleteAll(true);
				if (result.isSuccess()) {
					synchronized (dedupedList) {
						dedupedList.clear();
					}
					synchronized (pageList) {
						pageList.clear();
					}
					curStart = -1;
					curEnd = -1;
				}
				wHandler.sendMessage(result.toMessage());
			}

		});
	}

}
