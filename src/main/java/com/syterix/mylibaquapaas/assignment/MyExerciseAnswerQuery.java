/*
 * Fetches the answers for an exercise in a homework from the server and caches them, newest start
 * time first. getList(boolean) turns the non-empty filters into AdvancedSearchCondition
 * parameters, sends GET /answer/answer, and rebuilds the cache from the JSON array reply.
 * getList(ArrayList) then copies that cache out. Both methods lock on the cache list, so the
 * clear, fill and sort steps are never seen half done.
 */
package com.syterix.mylibaquapaas.assignment;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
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

public class MyExerciseAnswerQuery {

	private static Logger Log = Logger.getLogger(MyExerciseAnswerQuery.class);
	public static final String QUERY_EXERCISE_ID = "exercise_id";
	public static final String QUERY_MY_HOMEWORK_ID = "my_homework_id";
	public static final String QUERY_PHASE_NAME = "phase_name";
	
	public User mUser = null;
	public String my_homework_id = null;
	public String exercise_id = null;
	public String phase_name = null;
	
	/**
	 * Cache shared by both getList overloads. It is rebuilt only inside getList(boolean) while
	 * that method holds this list's lock.
	 */
	private final ArrayList<MyExerciseAnswer> list = new ArrayList<MyExerciseAnswer>();
	
	public MyExerciseAnswerQuery(User user,String myHomeworkId,String exerciseId,String phaseName){
		mUser = user;
		my_homework_id = myHomeworkId;
		exercise_id = exerciseId;
		phase_name = phaseName;
	}
	
	/**
	 * 从服务器获取习题答案，按开始时间倒序排列
	 */
	public XHResult getList(boolean onlyNoResult){
		// Stays a failure unless the reply body parses as a JSON array.
		XHResult rightRes = new XHResult(false);
		JSONObject jsonTemp = null;
		// With no user, no request is sent and the cache keeps its previous contents.
		if(null != mUser){
			JSONObject types = new JSONObject();
			if(!TextUtils.isEmpty(exercise_id))new AdvancedSearchCondition(QUERY_EXERCISE_ID, exercise_id, AdvancedSearchCondition.Option.equal).setParameterToJSONObject(types);
			if(!TextUtils.isEmpty(my_homework_id))new AdvancedSearchCondition(QUERY_MY_HOMEWORK_ID, my_homework_id, AdvancedSearchCondition.Option.equal).setParameterToJSONObject(types);
			if(!TextUtils.isEmpty(phase_name)){
				// A phase_name containing a comma, such as "a,b", is sent with the between option.
				// A single name is sent with equal.
				if(phase_name.contains(",")){
					new AdvancedSearchCondition(QUERY_PHASE_NAME, phase_name, AdvancedSearchCondition.Option.between).setParameterToJSONObject(types);
				}else{
					new AdvancedSearchCondition(QUERY_PHASE_NAME, phase_name, AdvancedSearchCondition.Option.equal).setParameterToJSONObject(types);
				}
				
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/answer/answer", types, null, null, true);
			rightRes.setResponse(response);
			synchronized (list) {
				// The cache is cleared first, so a failed request or an unparseable reply leaves
				// it empty.
				list.clear();
				if(rightRes.isResponseSuccess() && !TextUtils.isEmpty(response.result)){								
					try {
						JSONArray jsonAs = new JSONArray(response.result);	
						if(jsonAs.length() > 0){
							for(int i=0; i<jsonAs.length(); i++){
								jsonTemp=jsonAs.optJSONObject(i);
								// Array elements that are not JSON objects are skipped.
								if(jsonTemp != null){
									list.add(new MyExerciseAnswer(mUser,jsonTemp));
								}
							}
						}
						// Compares start_time as strings with r before l, giving descending text
						// order. For example, "9" sorts ahead of "10" because text comparison
						// looks at "9" against "1".
						Collections.sort(list,new Comparator<MyExerciseAnswer>() { 
							@Override
							public int compare(MyExerciseAnswer l, MyExerciseAnswer r) { 
								return r.start_time.compareTo(l.start_time);
							} 
						}); 
						// An empty array is still a success, with an empty cache.
						rightRes.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e,Log);
					}
				}
			}
		}
		return rightRes;
		
	}
	
	/**
	 * 获取从服务器获取到的习题答案列表，在这之前必须调用getList方法发送回去请求。
	 * @param out 如果null时，新建一个ArrayList<MyExerciseAnswer>，不为空，清空out，再把从服务器获取到的答案列表复制到out
	 * @return out
	 */
	public ArrayList<MyExerciseAnswer> getList(ArrayList<MyExerciseAnswer> out){
		if(out == null){
			out = new ArrayList<MyExerciseAnswer>();
		}else{
			out.clear();
		}
		synchronized (list) {
			// Copies references only, so callers share the MyExerciseAnswer objects held in the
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
