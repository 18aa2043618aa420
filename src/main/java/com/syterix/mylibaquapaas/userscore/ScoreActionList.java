/*
 * Loads a user's score history for one score type from /score/{user_id}/{score_type}/history,
 * keeps the non-zero entries sorted by time string, and hands out copies. The public update runs
 * the fetch on the shared thread pool and posts the result as a Message to the given Handler.
 * getList reads the same list under its lock, and the clear, refill and sort all happen under that
 * lock, so a reader sees either the old list or the finished new one.
 */
package com.syterix.mylibaquapaas.userscore;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActionList {

	private static Logger Log = Logger.getLogger(ScoreActionList.class);
	public static final String SCORE_TYPE_POINTS = "points";
	private User mUser = null;
	private String score_type = null; // 查询的分数类型
	private long start_time = -1;
	private long end_time = -1;
	private final ArrayList<ScoreAction> list = new ArrayList<ScoreAction>();

	public ScoreActionList(User p_user, String p_score_type) {
		mUser = p_user;
		score_type = p_score_type;
	}

	/**
	 * Runs the blocking fetch on AquaPaas.fixedThreadPool so the caller's thread is not held;
	 * p_wHandler receives the XHResult as a Message when the fetch ends.
	 */
	public void update(Handler p_wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(p_wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(ScoreActionList.this.update(true).toMessage());
			}
		});
	}

	/**
	 * The list is cleared even when the request fails, so a failed update leaves it empty. JSON
	 * null elements are skipped, and entries whose number is 0, including those with no number,
	 * are dropped.
	 */
	private XHResult update(boolean p_isSync) {
		XHResult result = new XHResult(false);
		if (mUser.getIsLogin()) {
			JSONObject jsonParam = new JSONObject();
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/score/"
					+ mUser.user_id + "/" + score_type + "/history",
					jsonParam, null, null, p_isSync);
			result.setResponse(response);
			synchronized (list) {
				list.clear();
				if (result.isResponseSuccess()
						&& !TextUtils.isEmpty(response.result)) {
					try {
						JSONArray all_time_actions = new JSONArray(
								response.result);
						for (int i = 0; i < all_time_actions.length(); i++) {
							if (!all_time_actions.isNull(i)) {
								ScoreAction scoreAction = new ScoreAction(
										all_time_actions.getJSONObject(i));
								if (scoreAction.actionNumber != 0) {
									list.add(scoreAction);
								}
							}
						}
						result.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				// newest first; null entries and empty times go last
				Collections.sort(list, new Comparator<ScoreAction>() {
					@Override
					public int compare(ScoreAction lhs, ScoreAction rhs) {
						if (lhs == null || rhs == null) {
							if (lhs == null) {
								return rhs != null ? 1 : 0;
							} else {
								return -1;
							}
						}
						String lh_createTime = lhs.createTime;
						String rh_createTime = rhs.createTime;
						if (TextUtils.isEmpty(lh_createTime)
								|| TextUtils.isEmpty(rh_createTime)) {
							if (TextUtils.isEmpty(lh_createTime)) {
								return TextUtils.isEmpty(rh_createTime) ? 0 : 1;
							} else {
								return -1;
							}
						}
						// The ordering is a reversed plain string comparison, so it follows time
						// order only when all times share one fixed-width format; for example "9"
						// sorts ahead of "10".
						return 0 - lh_createTime.compareTo(rh_createTime);
					}
				});
			}
		}
		return result;
	}

	/**
	 * Fills p_list after clearing it, or a new list when p_list is null, copying the entries under
	 * the list's lock; the ScoreAction objects themselves are shared rather than copied.
	 */
	public ArrayList<ScoreAction> getList(ArrayList<ScoreAction> p_list) {
		ArrayList<ScoreAction> rtn = p_list;
		if (rtn == null) {
			rtn = new ArrayList<ScoreAction>();
		} else {
			rtn.clear();
		}
		synchronized (list) {
			rtn.addAll(list);
		}
		return rtn;
	}
}
