/*
 * Fetches a filtered list of homework from the server and caches it for callers. Callers set the
 * public filter fields, then call getList(boolean), which sends GET /homework with the non-empty
 * filters and rebuilds the cache from the JSON array reply. Later, getList(ArrayList) hands out a
 * copy of that cache. Both methods synchronize on the cache list, so a reader never sees it
 * half-rebuilt.
 */
package com.syterix.mylibaquapaas.assignment;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkQuery {
	private static Logger Log = Logger.getLogger(HomeworkQuery.class);

	public static final String QUERY_HOMEWORK_ID = "homework_id";
	public static final String QUERY_HOMEWORK_TYPE = "homework_type";
	public static final String QUERY_SUBJECT = "subject";
	public static final String QUERY_SOURCE = "source";
	public static final String QUERY_CREATE_TEACHER = "create_teacher";
	public static final String QUERY_PUBLISH_STATUS = "publish_status";
	public static final String QUERY_PUBLISH_TEACHER_ID = "publish_teacher_id";
	
	public User mUser = null;
	public String homework_id = null;
	public String homework_type = null;
	public String subject= null;
	public String source = null;
	public String create_teacher = null;
	public String publish_status = null;
	public String publish_teacher_id = null;
	
	/**
	 * Cache shared by both getList overloads. It is written only by getList(boolean) while that
	 * method holds this list's lock.
	 */
	private final ArrayList<Homework> list = new ArrayList<Homework>();
	
	/**
	 * Only the user and homework id are set here. The other filters are public fields that must be
	 * set before calling getList(boolean).
	 */
	public HomeworkQuery(User user,String homeworkId){
		mUser = user;
		homework_id = homeworkId;
	}
	
	/**
	 * 从服务器获取作业列表
	 */
	public XHResult getList(boolean onlyNoResult){
		// Starts as a failure. It turns true only once the reply body parses as a JSON array.
		XHResult rightRes = new XHResult(false);
		JSONObject jsonTemp = null;
		// With no user, no request is sent, the cache is left as it was, and a failed result comes
		// back.
		if(null != mUser){
			JSONObject types = new JSONObject();
			try{
				// TextUtils.isEmpty treats null and "" alike, so both leave a filter out of the
				// query.
				if(!TextUtils.isEmpty(homework_id))types.put(QUERY_HOMEWORK_ID, homework_id);
				if(!TextUtils.isEmpty(homework_type))types.put(QUERY_HOMEWORK_TYPE, homework_type);
				if(!TextUtils.isEmpty(subject))types.put(QUERY_SUBJECT, subject);
				if(!TextUtils.isEmpty(source))types.put(QUERY_SOURCE, source);
				if(!TextUtils.isEmpty(create_teacher))types.put(QUERY_CREATE_TEACHER, create_teacher);
				if(!TextUtils.isEmpty(publish_status))types.put(QUERY_PUBLISH_STATUS, publish_status);
				if(!TextUtils.isEmpty(publish_teacher_id))types.put(QUERY_PUBLISH_TEACHER_ID, publish_teacher_id);
				xhr.xhrResponse response = mUser.getXhrResponse("GET", "/homework", types, null, null, true);
				rightRes.setResponse(response);
				synchronized (list) {
					// The cache is cleared before parsing. A failed request or a bad reply
					// therefore leaves it empty, not holding the previous results.
					list.clear();
					if(rightRes.isResponseSuccess() && !TextUtils.isEmpty(response.result)){								
						try {
							JSONArray jsonAs = new JSONArray(response.result);	
							if(jsonAs.length() > 0){
								for(int i=0; i<jsonAs.length(); i++){
									jsonTemp=jsonAs.optJSONObject(i);
									// Array elements that are not JSON objects are skipped without
									// counting as an error.
									if(jsonTemp != null){
										list.add(new Homework(mUser,jsonTemp));
									}
								}
							}
							// An empty array still counts as success, with an empty cache.
							rightRes.setIsSuccess(true);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e,Log);
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return rightRes;
	}
	
	/**
	 * 获取从服务器获取到的作业列表，在这之前必须调用getList方法发送回去请求。
	 * @param out 如果null时，新建一个ArrayList<Homework>，不为空，清空out，再把从服务器获取到的作业列表复制到out
	 * @return out
	 */
	public ArrayList<Homework> getList(ArrayList<Homework> out){
		if(out == null){
			out = new ArrayList<Homework>();
		}else{
			out.clear();
		}
		synchronized (list) {
			// addAll copies references only, so callers share the Homework objects held in the
			// cache.
			out.addAll(list);
		}
		return out;
	}
	
	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();
	}
	
}
