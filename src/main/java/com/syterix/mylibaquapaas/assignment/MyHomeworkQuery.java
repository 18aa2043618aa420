/*
 * Fetches a student's homework records from GET /myhomework one page at a time and keeps them in
 * list, which each fetch replaces wholesale. After parsing, it makes two follow-up queries: a
 * HomeworkQuery over all collected homework ids to attach each record's Homework, and a nested
 * MyHomeworkQuery over the related ids of diagnose-type records to attach relatedMyHomework. The
 * page window comes from pageNumber and pageSize, and pageNumber and pageCount are recomputed
 * after a successful response. The Handler overload runs the fetch on AquaPaas.fixedThreadPool and
 * posts the result to the handler.
 */
package com.syterix.mylibaquapaas.assignment;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.PageList;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeworkQuery extends PageList {
	private static Logger Log = Logger.getLogger(MyHomeworkQuery.class);

	public static final String ORDER_BY_PUBLISH_TIME = "publish_time";
	public static final String ORDER_BY_SUGGEST_FINISH_TIME = "suggest_finish_time";
	public static final String ORDER_BY_LATEST_FINISH_TIME = "latest_finish_time";
	public static final String ORDER_METHOD_ASC = "asc";
	public static final String ORDER_METHOD_DESC = "desc";

	public static final String QUERY_HOMEWORK_ID = "homework_id";
	public static final String QUERY_SUBJECT = "subject";
	public static final String QUERY_MY_HOMEWORK_TYPE = "my_homework_type";
	public static final String QUERY_MY_HOMEWORK_ID = "my_homework_id";
	public static final String QUERY_ORDER_BY = "order_by";
	public static final String QUERY_ORDER_METHOD = "order_method";

	public String homework_id = null;
	public String subject = null;
	public String homework_type = null;
	public String my_homework_id = null;
	public String order_by = null;
	public String order_method = null;
	public final ArrayList<MyHomework> list = new ArrayList<MyHomework>();

	/**
	 * Looks up records by my homework id with a page size of 999, so one page holds the whole
	 * result. The nested related-homework query uses this form.
	 */
	public MyHomeworkQuery(User user, String _my_homework_id) {
		super(user);
		my_homework_id = _my_homework_id;
		pageSize = 999;
	}

	/**
	 * Listing form, filtered by type and sorted, with 24 records to a page.
	 */
	public MyHomeworkQuery(User user, String _homework_type, String _order_by, String _order_method) {
		super(user);
		homework_type = _homework_type;
		order_by = _order_by;
		order_method = _order_method;
		pageSize = 24;
	}

	/**
	 * Turns a 1-based page number into an inclusive window, so page 3 at size 24 gives start 48
	 * and end 71. A zero or negative page number asks for entries 0 to 999.
	 */
	public XHResult getList(int pageNumber, boolean async) {
		if (0 < pageNumber) {
			start = (pageNumber - 1) * pageSize;
			end = start + pageSize - 1;
		} else {
			start = 0;
			end = 999;
		}
		return getList(async);
	}

	/**
	 * Sets the same window as the blocking overload before handing the fetch to the pool, so the
	 * window is fixed by the time the call returns.
	 */
	public void getList(int pageNumber, final Handler handler) {
		if (0 < pageNumber) {
			start = (pageNumber - 1) * pageSize;
			end = start + pageSize - 1;
		} else {
			start = 0;
			end = 999;
		}
		MyRunnable mr = new MyRunnable(handler) {
			@Override
			public void run() {
				XHResult result = getList(true);
				wHandler.sendMessage(result.toMessage());
			}
		};
		AquaPaas.fixedThreadPool.execute(mr);
	}

	/**
	 * Each filter is sent only when non-empty, and ordering is sent only when both order_by and
	 * order_method are set. student_id is always sent.
	 */
	public XHResult getList(boolean async) {
		XHResult result = new XHResult(false);
		if (null != mUser) {
			JSONObject para = new JSONObject();
			try {
				if (!TextUtils.isEmpty(homework_id)) {
					para.put(QUERY_HOMEWORK_ID, homework_id);
				}
				if (!TextUtils.isEmpty(subject)) {
					para.put(QUERY_SUBJECT, subject);
				}
				if (!TextUtils.isEmpty(homework_type)) {
					para.put(QUERY_MY_HOMEWORK_TYPE, homework_type);
				}
				if (!TextUtils.isEmpty(my_homework_id)) {
					para.put(QUERY_MY_HOMEWORK_ID, my_homework_id);
				}
				para.put("student_id", mUser.user_id);
				if (!TextUtils.isEmpty(order_by) && !TextUtils.isEmpty(order_method)) {
					para.put(QUERY_ORDER_BY, order_by);
					para.put(QUERY_ORDER_METHOD, order_method);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse resp = getList("GET", "/myhomework", para, null, null, async);
			result.setResponse(resp);
			// The list is cleared first under its lock, so a failed response leaves it empty
			// rather than stale.
			synchronized (list) {
				list.clear();
				if (result.isResponseSuccess() && !TextUtils.isEmpty(resp.result)) {
					String homeworkIds = "";
					String editHomeworkIds = "";
					try {
						JSONArray jarray = new JSONArray(resp.result);
						if (0 < jarray.length()) {
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jobj = jarray.optJSONObject(i);
								if (null != jobj) {
									MyHomework myhomework = new MyHomework(mUser, jobj);
									// Ids are joined with a leading comma, which substring(1)
									// removes when the follow-up query is built.
									homeworkIds += "," + myhomework.homework_id;
									if (myhomework.my_homework_type.contentEquals("diagnose")
											&& !TextUtils.isEmpty(myhomework.related_my_homework_id)) {
										editHomeworkIds += "," + myhomework.related_my_homework_id;
									}
									list.add(myhomework);
								}
							}
						}
						// Success is set once the array parses, before the follow-up queries run,
						// so if they fail homework or relatedMyHomework stays unset but the result
						// does not fail.
						result.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}

					if (!TextUtils.isEmpty(homeworkIds)) {
						HomeworkQuery hq = new HomeworkQuery(mUser, homeworkIds.substring(1));
						XHResult r = hq.getList(true);
						if (r.isSuccess()) {
							ArrayList<Homework> homeworks = hq.getList(null);
							// Each record takes the first Homework whose id matches, and records
							// with empty ids are left unattached.
							for (MyHomework myhomework : list) {
								for (Homework h : homeworks) {
									if (!TextUtils.isEmpty(myhomework.homework_id)
											&& !TextUtils.isEmpty(h.homework_id)
											&& myhomework.homework_id.contentEquals(h.homework_id)) {
										myhomework.homework = h;
										break;
									}
								}
							}
							homeworks.clear();
						}
					}

					if (!TextUtils.isEmpty(editHomeworkIds)) {
						// This nested query can itself fetch further related records if its
						// results include diagnose entries with related ids.
						MyHomeworkQuery mhq = new MyHomeworkQuery(mUser, editHomeworkIds.substring(1));
						XHResult r = mhq.getList(true);
						if (r.isSuccess()) {
							ArrayList<MyHomework> eList = mhq.getList(null);
							for (MyHomework myhomework : list) {
								for (MyHomework eHomework : eList) {
									if (!TextUtils.isEmpty(myhomework.related_my_homework_id)
											&& myhomework.related_my_homework_id.contentEquals(eHomework.my_homework_id)) {
										myhomework.relatedMyHomework = eHomework;
										break;
									}
								}
							}
							eList.clear();
						}
					}

					// Derives the page from the window start, so start 48 at size 24 gives page 3.
					// With the inherited count at 50 and size 24, pageCount is 2 plus 1 for the
					// remainder, which makes 3.
					pageNumber = start / pageSize + 1;
					if (0 < count) {
						pageCount = count / pageSize + (count % pageSize > 0 ? 1 : 0);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Clears the given list and copies a snapshot into it under the lock, or into a new list when
	 * null is passed.
	 */
	public ArrayList<MyHomework> getList(ArrayList<MyHomework> _list) {
		if (null == _list) {
			_list = new ArrayList<MyHomework>();
		} else {
			_list.clear();
		}
		synchronized (list) {
			_list.addAll(list);
		}
		return _list;
	}

	/**
	 * Empties the list when the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();
	}
}
