/*
 * Holds one student's homework record parsed from JSON, with its ids, time strings, current phase
 * number, phase list and per-exercise status list, and answers questions about it such as
 * remaining time, phase durations, completion, counts and accuracy. Network work sits in private
 * methods that take a query flag and return an XHResult; public overloads taking a Handler run
 * them on AquaPaas.fixedThreadPool and post result.toMessage() back through the runnable's
 * wHandler. Loaded data is cached on the instance: the Homework definition, the exercise list
 * (guarded by alreadyGetExerciseList), related test libraries, fix-phase exercises and the related
 * MyHomework, so later calls reuse it. Phase logic compares phase names such as new, diagnose,
 * correct, repair, finish, all_correct_finish and fix. The fix and advanced methods read the
 * Homework's phases, so they give neutral answers until getHomework has succeeded.
 */
package com.syterix.mylibaquapaas.assignment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的作业对象
 *
 */
public class MyHomework {
	/**
	 * Shared logger that receives the stack traces of the JSONExceptions caught in the parsing and
	 * request methods below.
	 */
	private static Logger Log = Logger.getLogger(MyHomework.class);
	/**
	 * 系统预置我的作业类型： 诊断
	 */
	public final static String HOMEWORK_TYPE_DIAGNOSE = "diagnose";
	/**
	 * 系统预置我的作业类型： 提分
	 */
	public final static String HOMEWORK_TYPE_ADVANCED = "advanced";
	/**
	 * 成员变量： 我的作业id
	 */
	public final static String ATTR_MY_HOMEWORK_ID = "my_homework_id";
	/**
	 * 成员变量： 作业id
	 */
	public final static String ATTR_HOMEWORK_ID = "homework_id";
	/**
	 * 成员变量： 作业名称
	 */
	public final static String ATTR_HOMEWORK_NAME = "homework_name";
	/**
	 * 成员变量： 科目
	 */
	public final static String ATTR_SUBJECT = "subject";
	/**
	 * 成员变量： 我的作业类型
	 */
	public final static String ATTR_MY_HOMEWORK_TYPE = "my_homework_type";
	/**
	 * 成员变量： 相关我的作业id
	 */
	public final static String ATTR_RELATED_MY_HOMEWORK_ID = "related_my_homework_id";
	/**
	 * 成员变量： 群组id
	 */
	public final static String ATTR_GROUP_ID = "group_id";
	/**
	 * 成员变量： 群组类型
	 */
	public final static String ATTR_GROUP_TYPE = "group_type";
	/**
	 * 成员变量： 学生id
	 */
	public final static String ATTR_STUDENT_ID = "student_id";
	/**
	 * 成员变量： 布置作业的老师id
	 */
	public final static String ATTR_PUBLISH_TEACHER_ID = "publish_teacher_id";
	/**
	 * 成员变量： 布置作业的老师名称
	 */
	public final static String ATTR_PUBLISH_TEACHER_NICKNAME = "publish_teacher_nickName";
	/**
	 * 成员变量： 发布时间
	 */
	public final static String ATTR_PUBLISH_TIME = "publish_time";
	/**
	 * 成员变量： 建议完成时间
	 */
	public final static String ATTR_SUGGEST_FINISH_TIME = "suggest_finish_time";
	/**
	 * 成员变量： 最晚完成时间
	 */
	public final static String ATTR_LATEST_FINISH_TIME = "latest_finish_time";
	/**
	 * 成员变量： 当前阶段编号
	 */
	public final static String ATTR_CURRENT_PHASE_NO = "current_phase_no";
	/**
	 * 成员变量： 我的作业的阶段
	 */
	public final static String ATTR_PHASES = "phases";
	/**
	 * 成员变量： 我的作业的习题的状态
	 */
	public final static String ATTR_EXERCISE_STATUS_LIST = "exercise_status_list";
	/**
	 * 成员变量： 我的作业id
	 */
	public String my_homework_id = null;
	/**
	 * 成员变量： 作业id
	 */
	public String homework_id = null;
	/**
	 * 成员变量： 作业名称
	 */
	public String homework_name = null;
	/**
	 * 成员变量： 科目
	 */
	public String subject = null;
	/**
	 * 成员变量： 我的作业类型
	 */
	public String my_homework_type = null;
	/**
	 * 成员变量： 相关我的作业id
	 */
	public String related_my_homework_id = null;
	/**
	 * 成员变量： 群组id
	 */
	public String group_id = null;
	/**
	 * 成员变量： 群组类型
	 */
	public String group_type = null;
	/**
	 * 成员变量： 学生id
	 */
	public String student_id = null;
	/**
	 * 成员变量： 布置作业的老师id
	 */
	public String publish_teacher_id = null;
	/**
	 * 成员变量： 布置作业的老师名称
	 */
	public String publish_teacher_nickName = null;
	/**
	 * 成员变量： 发布时间
	 */
	public String publish_time = null;
	/**
	 * 成员变量： 建议完成时间
	 */
	public String suggest_finish_time = null;
	/**
	 * 成员变量： 最晚完成时间
	 */
	public String latest_finish_time = null;
	/**
	 * 成员变量： 当前阶段编号
	 */
	private int current_phase_no = 0;
	/**
	 * 成员变量： 我的作业的阶段
	 */
	public final ArrayList<MyHomeworkPhase> phases = new ArrayList<MyHomeworkPhase>();
	/**
	 * 成员变量： 我的作业的习题的状态
	 */
	public final ArrayList<MyExerciseStatus> exercise_status_list = new ArrayList<MyExerciseStatus>();
	/**
	 * 成员变量：绑定的User对象
	 */
	public User mUser = null;
	/**
	 * 成员变量：绑定的作业对象
	 */
	public Homework homework = null;
	/**
	 * 成员变量：关联的我的作业
	 */
	public MyHomework relatedMyHomework = null;
	/**
	 * 成员变量： 是否已经获取过我的作业习题列表
	 */
	private boolean alreadyGetExerciseList = false;
	/**
	 * 成员变量：测试题练习中的测试题库
	 */
	private final ArrayList<TextLibrary> relatedTestLibrarys = new ArrayList<TextLibrary>();
	/**
	 * 成员变量：测试题库id
	 */
	private String relatedTestLibraryIds = "";
	/**
	 * 成员变量：修正阶段的习题
	 */
	private final ArrayList<Exercise> fixPhaseExercises = new ArrayList<Exercise>();

	/**
	 * 构造方法
	 * 
	 * @param iUser
	 *            用户对象
	 * @param jsonObject
	 *            JSONObject对象
	 */
	public MyHomework(User iUser, JSONObject jsonObject) {
		// The user has to be assigned before parsing, because getByJSONObject hands mUser to every
		// MyExerciseStatus it builds.
		mUser = iUser;
		getByJSONObject(jsonObject);
	}

	/**
	 * 根据当前阶段编号获取阶段对象
	 * 
	 * @return 当前阶段对象
	 */
	public MyHomeworkPhase getCurrentPhase() {
		// Scans from the last phase to the first and returns the first whose no equals
		// current_phase_no, so with duplicate numbers the later entry wins; null entries are
		// skipped and null is returned when nothing matches or the list is empty.
		MyHomeworkPhase result = null;
		if (phases != null) {
			for (int i = phases.size() - 1; i >= 0; i--) {
				MyHomeworkPhase phase = phases.get(i);
				if (phase != null) {
					if (phase.no == current_phase_no) {
						result = phase;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 根据阶段名称获取阶段
	 * 
	 * @param phasesName
	 *            阶段名称
	 * @return 阶段
	 */
	public MyHomeworkPhase getPhaseByPhaseName(String phasesName) {
		MyHomeworkPhase result = null;
		// An empty or null name returns null without scanning; because the scan runs backwards,
		// when two phases share a name the later one in the list is returned.
		if (!TextUtils.isEmpty(phasesName) && phases != null) {
			for (int i = phases.size() - 1; i >= 0; i--) {
				MyHomeworkPhase phase = phases.get(i);
				if (phase != null) {
					if (phase.name.contentEquals(phasesName)) {
						result = phase;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 将传入的JSONObject对象为类成员赋值
	 * 
	 * @param jsonObject
	 *            存放类成员数据的JSONObject
	 */
	public void getByJSONObject(JSONObject jsonObject) {
		// Scalar fields are overwritten, but phases and exercise_status_list are only appended to
		// below, so parsing a second object into the same instance adds entries rather than
		// replacing them.
		my_homework_id = JSONUtils.getString(jsonObject, ATTR_MY_HOMEWORK_ID);
		homework_id = JSONUtils.getString(jsonObject, ATTR_HOMEWORK_ID);
		homework_name = JSONUtils.getString(jsonObject, ATTR_HOMEWORK_NAME);
		subject = JSONUtils.getString(jsonObject, ATTR_SUBJECT);
		my_homework_type = JSONUtils.getString(jsonObject, ATTR_MY_HOMEWORK_TYPE);
		related_my_homework_id = JSONUtils.getString(jsonObject, ATTR_RELATED_MY_HOMEWORK_ID);
		group_id = JSONUtils.getString(jsonObject, ATTR_GROUP_ID);
		group_type = JSONUtils.getString(jsonObject, ATTR_GROUP_TYPE);
		student_id = JSONUtils.getString(jsonObject, ATTR_STUDENT_ID);
		publish_teacher_id = JSONUtils.getString(jsonObject, ATTR_PUBLISH_TEACHER_ID);
		publish_teacher_nickName = JSONUtils.getString(jsonObject, ATTR_PUBLISH_TEACHER_NICKNAME);
		publish_time = JSONUtils.getString(jsonObject, ATTR_PUBLISH_TIME);
		suggest_finish_time = JSONUtils.getString(jsonObject, ATTR_SUGGEST_FINISH_TIME);
		latest_finish_time = JSONUtils.getString(jsonObject, ATTR_LATEST_FINISH_TIME);
		// optInt gives 0 when the key is missing or not numeric, so such a record has current
		// phase number 0 and getCurrentPhase looks for a phase numbered 0.
		current_phase_no = jsonObject.optInt(ATTR_CURRENT_PHASE_NO);
		JSONArray phasesArray = jsonObject.optJSONArray(ATTR_PHASES);
		if (phasesArray != null && phasesArray.length() > 0) {
			for (int i = 0; i < phasesArray.length(); i++) {
				// optJSONObject returns null for elements that are not objects, so those entries
				// are skipped and the phase list can be shorter than the array.
				JSONObject phaseItem = phasesArray.optJSONObject(i);
				if (phaseItem != null) {
					phases.add(new MyHomeworkPhase(phaseItem));
				}
			}
		}

		// my_homework_id must already be set above, since each status is built with it; the array
		// index is passed too, so a skipped element leaves a gap, e.g. [obj, 5, obj] gives
		// statuses with indexes 0 and 2.
		JSONArray exerciseStatusArray = jsonObject.optJSONArray(ATTR_EXERCISE_STATUS_LIST);
		if (exerciseStatusArray != null && exerciseStatusArray.length() > 0) {
			for (int i = 0; i < exerciseStatusArray.length(); i++) {
				JSONObject exerciseStatusItem = exerciseStatusArray.optJSONObject(i);
				if (exerciseStatusItem != null) {
					exercise_status_list.add(new MyExerciseStatus(mUser, my_homework_id, exerciseStatusItem, i));
				}
			}
		}
	}

	/**
	 * 获取剩余时间： 计数方式 秒
	 * 
	 * @return 剩余时间： 计数方式 秒
	 */
	public long getRemainTime() {
		// The deadline minus now is divided by 1000 and truncated toward zero, e.g. 90 500 ahead
		// gives 90; a passed deadline gives a negative value and an empty deadline gives 0.
		long result = 0L;
		if (!TextUtils.isEmpty(latest_finish_time)) {
			long latestFinishTime = AquaPaas.strDateToLong(latest_finish_time);
			Long curTS = TimeUtil.aquaCurrentTimeMillis();
			result = (latestFinishTime - curTS) / 1000L;
		}
		return result;
	}

	/**
	 * 获取阶段时长
	 * 
	 * @param phaseName
	 *            阶段名称，为空时取当前阶段
	 * @return 阶段时长
	 */
	public long getPhaseDuration(String phaseName) {
		long result = 0L;
		// An empty name measures the current phase from its start_time up to now; without a
		// current phase or start time the result stays 0.
		if (TextUtils.isEmpty(phaseName)) {//当前阶段
			MyHomeworkPhase phase = getCurrentPhase();
			if (phase != null && !TextUtils.isEmpty(phase.start_time)) {
				result = (TimeUtil.aquaCurrentTimeMillis() - AquaPaas.strDateToLong(phase.start_time)) / 1000L;
			}
		} else {
			for (MyHomeworkPhase phase : phases) {
				if (phase.name.contentEquals(phaseName)) {
					// A named phase with no finish_time counts as still running and is measured up
					// to now; only the first phase with that name in list order is used, while
					// getPhaseByPhaseName picks the last.
					long finish_time = !TextUtils.isEmpty(phase.finish_time) ? AquaPaas.strDateToLong(phase.finish_time) : TimeUtil
							.aquaCurrentTimeMillis();
					long start_time = AquaPaas.strDateToLong(phase.start_time);
					result = (finish_time - start_time) / 1000L;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * 获取阶段的总答题用时
	 * 
	 * @param phaseName
	 *            阶段名称
	 * @return 阶段的总答题用时
	 */
	public long getPhaseTotalAnswerUseTime(String phaseName) {
		long result = 0L;
		// Returns the stored total_answer_use_time of the first phase with that name, or 0 for an
		// empty name or no match.
		if (!TextUtils.isEmpty(phaseName)) {
			for (MyHomeworkPhase phase : phases) {
				if (phase.name.contentEquals(phaseName)) {
					result = phase.total_answer_use_time;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 是否已经完成
	 * 
	 * @return 是否已经完成
	 */
	public boolean isAlreadyFinish() {
		// Finished means any phase in the list, not only the current one, is named finish or
		// all_correct_finish.
		boolean result = false;
		if (phases != null && phases.size() > 0) {
			for (MyHomeworkPhase phase : phases) {
				if (phase.name.contentEquals("finish") || phase.name.contentEquals("all_correct_finish")) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * 获取完成阶段的开始时间
	 * 
	 * @return 完成阶段的开始时间
	 */
	public String getFinishPhaseFinishTime() {
		// Returns the start_time of the first finish or all_correct_finish phase, not its
		// finish_time, and null when the record has neither.
		if (phases != null && phases.size() > 0) {
			for (MyHomeworkPhase phase : phases) {
				if (phase.name.contentEquals("finish") || phase.name.contentEquals("all_correct_finish")) {
					return phase.start_time;
				}
			}
		}
		return null;
	}

	/**
	 * 获取表情
	 * 
	 * @return 表情
	 */
	public int getFace() {
		// Gives 1 while the current phase is correct or repair; once finished, gives 2 or 3
		// depending on whether finish or all_correct_finish comes first in the list; otherwise 0.
		// Example: phases new, diagnose, all_correct_finish with the last one current gives 3.
		int result = 0;
		if (getCurrentPhase() != null && (getCurrentPhase().name.contentEquals("correct") || getCurrentPhase().name.contentEquals("repair"))) {
			result = 1;
		} else if (isAlreadyFinish()) {
			for (MyHomeworkPhase phase : phases) {
				if (phase.name.contentEquals("finish")) {
					result = 2;
					break;
				} else if (phase.name.contentEquals("all_correct_finish")) {
					result = 3;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 获取我的作业的作业对象
	 * 
	 * @return 获取结果
	 */
	private XHResult getHomework(boolean query) {
		// The Homework is looked up by homework_id only while it is unset; the query flag goes to
		// HomeworkQuery.getList and the first returned item is kept.
		XHResult result = new XHResult(false);
		if (homework == null) {
			HomeworkQuery homeworkQuery = new HomeworkQuery(mUser, homework_id);
			result = homeworkQuery.getList(query);
			if (result.isSuccess()) {
				ArrayList<Homework> homeworkList = homeworkQuery.getList(null);
				if (homeworkList.size() > 0) {
					homework = homeworkList.get(0);
				}
				homeworkList.clear();
			}
		}
		// Success is recomputed from the cached object, so a successful request that returns no
		// homework becomes a failure, and a cached homework reports success without any request.
		if (homework != null) {
			result.setIsSuccess(true);
		} else {
			result.setIsSuccess(false);
		}

		return result;
	}

	/**
	 * 获取我的作业的习题列表
	 * 
	 * @return 获取结果
	 */
	private XHResult getMyHomeworkExerciseList(boolean query) {
		// The check and load run under the exercise_status_list lock, so a second caller waits and
		// then finds alreadyGetExerciseList set and sends no further request.
		XHResult result = new XHResult(false);
		synchronized (exercise_status_list) {
			if (!alreadyGetExerciseList) {

				// The Homework is loaded first, always with true here, and exercise ids are
				// collected only when it has at least one phase.
				result = this.getHomework(true);

				// ids is built with a leading comma, e.g. statuses e1 and e2 give ",e1,e2", and
				// substring(1) below sends "e1,e2".
				String ids = "";
				if (homework != null && homework.phases.size() > 0) {
					for (MyExerciseStatus status : exercise_status_list) {
						ids += "," + status.exercise_id;
					}
				}
				if (!TextUtils.isEmpty(ids)) {
					ExerciseQuery exerciseQuery = new ExerciseQuery(mUser, ids.substring(1));
					result = exerciseQuery.getList(true);
					if (result.isSuccess()) {
						ArrayList<Exercise> exerciseList = exerciseQuery.getList(null);
						// Each status gets the first fetched Exercise whose id matches and
						// unmatched statuses keep their previous exercise; an empty result stops
						// the loop at once but still marks the list as loaded.
						for (MyExerciseStatus status : exercise_status_list) {
							if (exerciseList.size() > 0) {
								for (Exercise exercise : exerciseList) {
									if (exercise.exercise_id.contentEquals(status.exercise_id)) {
										status.exercise = exercise;
										break;
									}
								}
							} else {
								break;
							}
						}
						exerciseList.clear();
						alreadyGetExerciseList = true;
					}
				}
			}
		}
		// The returned success follows only the cached flag, so a record with no statuses reports
		// failure, and a call after loading reports success with no request.
		if (alreadyGetExerciseList) {
			result.setIsSuccess(true);
		} else {

			result.setIsSuccess(false);
		}

		return result;
	}

	/**
	 * 获取我的作业的习题列表
	 * 
	 * @param iHandler
	 *            回调
	 */
	public void getMyHomeworkExerciseList(final Handler iHandler) {
		// When already loaded, the handler gets an empty message with what 0 instead of a result
		// message; the flag is read without the lock, so a task started during a load waits on it
		// and then finds the flag set.
		if (!alreadyGetExerciseList) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(iHandler) {

				@Override
				public void run() {
					XHResult result = getMyHomeworkExerciseList(true);
					wHandler.sendMessage(result.toMessage());
				}

			});
		} else {
			if (iHandler != null) {
				iHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 获取诊断阶段的习题状态
	 * 
	 * @return 诊断阶段的习题状态
	 */
	public ArrayList<MyExerciseStatus> getDiagnoseExerciseStatus(ArrayList<MyExerciseStatus> exerciseStatus) {
		// The caller's list is cleared and reused, or created for null, and returned. What is
		// copied depends on this record's current phase: all statuses for new, statuses whose own
		// current phase is new or diagnose for diagnose, and equal phase names for correct and
		// repair; any other phase or none leaves it empty.
		if (exerciseStatus == null) {
			exerciseStatus = new ArrayList<MyExerciseStatus>();
		} else {
			exerciseStatus.clear();
		}
		if (getCurrentPhase() != null && getCurrentPhase().name.contentEquals("new")) {
			exerciseStatus.addAll(exercise_status_list);
		} else if (getCurrentPhase() != null && getCurrentPhase().name.contentEquals("diagnose")) {
			synchronized (exercise_status_list) {
				for (MyExerciseStatus item : exercise_status_list) {
					if (item.getCurrentPhase() != null && (item.getCurrentPhase().name.contentEquals("new") || item.getCurrentPhase().name.contentEquals("diagnose"))) {
						exerciseStatus.add(item);
					}
				}
			}

		} else if (getCurrentPhase() != null && getCurrentPhase().name.contentEquals("correct")) {
			synchronized (exercise_status_list) {

				for (MyExerciseStatus item : exercise_status_list) {
					if (item.getCurrentPhase() != null && item.getCurrentPhase().name.contentEquals("correct")) {
						exerciseStatus.add(item);
					}
				}

			}
		} else if (getCurrentPhase() != null && getCurrentPhase().name.contentEquals("repair")) {
			synchronized (exercise_status_list) {

				for (MyExerciseStatus item : exercise_status_list) {
					if (item.getCurrentPhase() != null && item.getCurrentPhase().name.contentEquals("repair")) {
						exerciseStatus.add(item);
					}
				}
			}
		}

		return exerciseStatus;
	}

	/**
	 * 获取诊断阶段的习题数量
	 * 
	 * @return 诊断阶段的习题数量
	 */
	public int getDiagnoseExerciseStatusCount() {
		// Counts with the same phase rules as getDiagnoseExerciseStatus, so it matches the size of
		// the list that method would return at the same moment.
		int count = 0;
		if (getCurrentPhase() != null && getCurrentPhase().name.contentEquals("new")) {
			count = exercise_status_list.size();
		} else if (getCurrentPhase() != null && getCurrentPhase().name.contentEquals("diagnose")) {
			synchronized (exercise_status_list) {

				for (MyExerciseStatus item : exercise_status_list) {
					if (item.getCurrentPhase() != null && (item.getCurrentPhase().name.contentEquals("new") || item.getCurrentPhase().name.contentEquals("diagnose"))) {
						count += 1;
					}
				}
			}
		} else if (getCurrentPhase() != null && getCurrentPhase().name.contentEquals("correct")) {
			synchronized (exercise_status_list) {

				for (MyExerciseStatus item : exercise_status_list) {
					if (item.getCurrentPhase() != null && item.getCurrentPhase().name.contentEquals("correct")) {
						count += 1;
					}
				}
			}
		} else if (getCurrentPhase() != null && getCurrentPhase().name.contentEquals("repair")) {
			synchronized (exercise_status_list) {

				for (MyExerciseStatus item : exercise_status_list) {
					if (item.getCurrentPhase() != null && item.getCurrentPhase().name.contentEquals("repair")) {
						count += 1;
					}
				}
			}
		}

		return count;
	}

	/**
	 * 更新阶段列表
	 * 
	 * @return 获取结果
	 */
	private XHResult updatePhase(boolean query) {
		// Sends one GET /myhomework for this record and, when set, the related record, with the
		// ids joined by a comma, e.g. "a1,b2". Each returned object is parsed into a temporary
		// MyHomework and only its current_phase_no and phases are copied back; all other fields
		// stay as they were.
		XHResult result = new XHResult(false);
		if (mUser != null) {
			JSONObject parameters = new JSONObject();
			try {
				String ids = my_homework_id;
				if (relatedMyHomework != null) {
					ids += "," + relatedMyHomework.my_homework_id;
				}
				parameters.put("my_homework_id", ids);
				xhr.xhrResponse response = mUser.getXhrResponse("GET", "/myhomework", parameters, null, null, true);
				result.setResponse(response);
				if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
					try {
						JSONArray array = new JSONArray(response.result);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.optJSONObject(i);
								if (jsonObject != null) {
									MyHomework myHomework = new MyHomework(mUser, jsonObject);
									if (!TextUtils.isEmpty(myHomework.my_homework_id)) {
										if (myHomework.my_homework_id.contentEquals(my_homework_id)) {
											// Success is set only when this record's own id comes
											// back, so a reply that carries just the related
											// record still reports failure.
											current_phase_no = myHomework.current_phase_no;
											phases.clear();
											phases.addAll(myHomework.phases);
											result.setIsSuccess(true);
										}else if(this.relatedMyHomework!=null&&myHomework.my_homework_id.contentEquals(this.relatedMyHomework.my_homework_id))
										{
											// The related record is updated in place, including
											// its private current_phase_no, which this class may
											// reach because both objects share the type.
											this.relatedMyHomework.current_phase_no = myHomework.current_phase_no;
											this.relatedMyHomework.phases.clear();
											this.relatedMyHomework.phases.addAll(myHomework.phases);										
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	/**
	 * 更新阶段列表
	 * 
	 * @param iHandler
	 *            返回消息队列
	 */
	public void updatePhase(final Handler iHandler) {
		// The task always posts its result, including when mUser is null, which gives a failed
		// result without any request.
		AquaPaas.fixedThreadPool.execute(new MyRunnable(iHandler) {

			@Override
			public void run() {
				XHResult result = updatePhase(true);
				wHandler.sendMessage(result.toMessage());
			}

		});
	}

	/**
	 * 获取已经做过的题目的数量
	 * 
	 * @return 已经做过的题目的数量
	 */
	public int getDoExerciseCount() {
		// Counts statuses whose current phase is neither new nor diagnose: a name equal to
		// diagnose can never also equal advanced, so the second test drops every diagnose status.
		// Example: statuses in new, diagnose, correct and repair give 2. Each status is expected
		// to have a current phase, since its result is used directly.
		int count = 0;
		for (MyExerciseStatus status : exercise_status_list) {
			if (status.getCurrentPhase().name.contentEquals("new")) {
				continue;
			}
			if (status.getCurrentPhase().name.contentEquals("diagnose") && !status.getCurrentPhase().name.contentEquals("advanced")) {
				continue;
			}
			count += 1;
		}
		return count;
	}

	/**
	 * 获取答对的题目数量
	 * 
	 * @return 答对的题目数量
	 */
	public int getCorrectExerciseCount() {
		// A status counts once as soon as any of its phases is named once_finish; the break keeps
		// a status with several such phases from counting twice.
		int count = 0;
		for (MyExerciseStatus status : exercise_status_list) {
			for (MyExercisePhase phase : status.phases) {
				if (phase.name.contentEquals("once_finish")) {
					count += 1;
					break;
				}
			}
		}
		return count;
	}

	/**
	 * 获取正确率
	 * 
	 * @return 正确率
	 */
	public float getAccuracy() {
		// Returns a percentage: the denominator counts answered statuses by the getDoExerciseCount
		// rule, the numerator counts statuses with a once_finish phase, checked separately from
		// that rule. Example: 4 answered and 3 correct give 75.0; with no answered or no correct
		// statuses the result is 0.
		float result = 0f;
		float countAll = 0f;
		float countCorrect = 0f;
		for (MyExerciseStatus status : exercise_status_list) {
			if (!status.getCurrentPhase().name.contentEquals("new")
					&& (!status.getCurrentPhase().name.contentEquals("diagnose") || status.getCurrentPhase().name.contentEquals("advanced"))) {
				countAll += 1f;
			}

			for (MyExercisePhase phase : status.phases) {
				if (phase.name.contentEquals("once_finish")) {
					countCorrect += 1f;
					break;
				}
			}
		}

		if (countAll > 0f && countCorrect > 0f) {
			result = countCorrect * 100f / countAll;
		}

		return result;
	}

	/**
	 * 今天剩余答题次数
	 * 
	 * @param myExerciseStatus
	 *            习题状态
	 * @return 今天剩余答题次数
	 */
	public int getRepairTodayRemineTimes(MyExerciseStatus myExerciseStatus) {
		// -999 marks an answer that cannot be worked out: no loaded homework, a periodic_limit of
		// 0 or less, or no repair phase in the homework or in the given status. Otherwise it is
		// the limit minus the status's total_answer_times, e.g. limit 5 and 3 answers give 2, and
		// it may go negative. Only the homework's first repair phase is examined.
		int result = -999;
		if (homework != null && homework.phases.size() > 0) {
			for (HomeworkPhase phase : homework.phases) {
				if (phase.name.contentEquals("repair")) {
					if (phase.periodic_limit > 0) {
						for (MyExercisePhase exercisePhase : myExerciseStatus.phases) {
							if (exercisePhase.name.contentEquals("repair")) {
								result = phase.periodic_limit - exercisePhase.total_answer_times;
								break;
							}
						}
					}
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 获取修正阶段的习题数
	 * 
	 * @return 修正阶段的习题数
	 */
	public int getRepairPhaseExerciseNumber() {

		// Reads exercise_number from the loaded homework's first repair phase; -1 means no
		// homework is loaded or it has no repair phase.
		if (homework != null) {
			for (HomeworkPhase phase : homework.phases) {
				if (phase.name.contentEquals("repair")) {
					return phase.exercise_number;
				}
			}
		}
		return -1;
	}

	/**
	 * 获取修正阶段的限时时长
	 * 
	 * @return 修正阶段的限时时长
	 */
	public int getRepairPhaseTimeLimit() {

		// Reads time_limit from the loaded homework's first repair phase, with -1 under the same
		// conditions as the exercise number above.
		if (homework != null) {
			for (HomeworkPhase phase : homework.phases) {
				if (phase.name.contentEquals("repair")) {
					return phase.time_limit;
				}
			}
		}
		return -1;
	}

	/**
	 * 获取测试题库的id
	 * 
	 * @return 测试题库的id
	 */
	synchronized private String getRelatedTestLibraryIds() {
		// Builds the comma-joined library ids once from the exercises attached to the statuses and
		// caches the string; the method is synchronized so two threads do not append together.
		// Statuses without an exercise or ids are skipped, e.g. "L1" and "L2,L3" give "L1,L2,L3",
		// and repeated ids stay. An empty result is rebuilt on each call, so it is only filled
		// after the exercise list has loaded.
		if (TextUtils.isEmpty(relatedTestLibraryIds)) {
			for (MyExerciseStatus status : exercise_status_list) {
				if (status.exercise != null && !TextUtils.isEmpty(status.exercise.related_test_library_ids)) {
					relatedTestLibraryIds += "," + status.exercise.related_test_library_ids;
				}
			}
			if (!TextUtils.isEmpty(relatedTestLibraryIds)) {
				relatedTestLibraryIds = relatedTestLibraryIds.substring(1);
			}
		}
		return relatedTestLibraryIds;
	}

	/**
	 * 获取本次测试的相关测试题库
	 * 
	 * @return 获取结果
	 */
	private XHResult getRelatedTestLibrarys(boolean query) {
		// Starts as success so a filled cache returns success with no request; otherwise, under
		// the relatedTestLibrarys lock, it loads the exercise list, then queries the libraries for
		// the cached ids and passes the cache list to textLibraryQuery.getList.
		XHResult result = new XHResult(true);
		if (relatedTestLibrarys.size() == 0) {
			synchronized (relatedTestLibrarys) {
				result = getMyHomeworkExerciseList(query);
				if (result.isSuccess()) {
					// Reset to failure here, so that an empty id string ends as failure even
					// though the exercise list loaded.
					result.setIsSuccess(false);
					if (!TextUtils.isEmpty(this.getRelatedTestLibraryIds())) {
						TextLibraryQuery textLibraryQuery = new TextLibraryQuery(mUser, this.getRelatedTestLibraryIds());
						result = textLibraryQuery.getList(query);
						if (result.isSuccess()) {
							textLibraryQuery.getList(this.relatedTestLibrarys);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取本次测试的相关测试题库
	 * 
	 * @param iHandler
	 *            回调
	 */
	public void getRelatedTestLibrarys(final Handler iHandler) {
		// A filled cache is answered with an empty message whose what is 0; otherwise the load
		// runs on the pool and posts its result.
		if (relatedTestLibrarys.size() > 0) {
			if (iHandler != null) {
				iHandler.sendEmptyMessage(0);
			}
		} else {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(iHandler) {

				@Override
				public void run() {
					XHResult result = getRelatedTestLibrarys(true);
					wHandler.sendMessage(result.toMessage());
				}

			});
		}
	}

	/**
	 * 获取当前测试的相关测试题库
	 * 
	 * @param textLibrarys
	 *            相关题库List
	 * @return 获取结果
	 */
	public ArrayList<TextLibrary> getRelatedTestLibrarys(ArrayList<TextLibrary> textLibrarys) {
		// Copies the cached libraries under their lock into the caller's cleared list, or a new
		// list for null, so the caller never holds the internal list.
		if (textLibrarys == null) {
			textLibrarys = new ArrayList<TextLibrary>();
		} else {
			textLibrarys.clear();
		}
		synchronized (relatedTestLibrarys) {
			textLibrarys.addAll(relatedTestLibrarys);

		}
		return textLibrarys;
	}

	/**
	 * 判断修正练习
	 * 
	 * @return 判断修正练习结果
	 */
	public boolean getHasFixExercise() {
		// True only when the loaded Homework defines a phase named fix, so it stays false until
		// the homework has been loaded.
		boolean result = false;
		if (homework != null && homework.phases.size() > 0) {
			for (HomeworkPhase phase : homework.phases) {
				if (phase.name.contentEquals("fix")) {
					result = true;
					break;
				}
			}
		}
		return result;

	}

	/**
	 * 获取为你精选已经答题的习题的数量
	 * 
	 * @return 为你精选已经答题的习题的数量
	 */
	public int getFixExerciseAnswerCount() {

		// Reads total_answer_times from this record's first fix phase, 0 when it has none.
		int result = 0;
		for (MyHomeworkPhase phase : phases) {
			if (phase.name.contentEquals("fix")) {
				result = phase.total_answer_times;
				break;
			}
		}
		return result;
	}

	/**
	 * 获取为你精选答题正确的题目数量
	 * 
	 * @param iHandler
	 */
	public void getFixExerciseCorrectCount(final Handler iHandler) {

		// Queries this record's answers for the fix phase on the pool and adds correctCount and
		// count to the message's data Bundle; both stay 0 when the query fails or is empty, e.g. 5
		// answers with 3 whether_right give correctCount 3 and count 5.
		AquaPaas.fixedThreadPool.execute(new MyRunnable(iHandler) {

			@Override
			public void run() {
				int count = 0;
				int allCount = 0;
				MyExerciseAnswerQuery myExerciseAnswerQuery = new MyExerciseAnswerQuery(mUser, my_homework_id, null, "fix");
				XHResult result = myExerciseAnswerQuery.getList(true);
				if (result.isSuccess()) {
					ArrayList<MyExerciseAnswer> answers = myExerciseAnswerQuery.getList(null);
					if (answers != null && answers.size() > 0) {
						allCount = answers.size();
						for (MyExerciseAnswer answer : answers) {
							if (answer.whether_right) {
								count += 1;
							}
						}
						answers.clear();
					}
				}
				Message msg = result.toMessage();
				msg.getData().putInt("correctCount", count);
				msg.getData().putInt("count", allCount);
				wHandler.sendMessage(msg);
			}

		});

	}

	/**
	 * 获取为你精选今日剩余
	 * 
	 * @return 为你精选今日剩余
	 */
	public int getFixPhaseTodayRemainder() {
		// Prefers need_todo_number from this record's fix phase, even when it is 0; only when the
		// record has no fix phase does it fall back to the Homework's fix exercise_number, and it
		// gives 0 when neither exists.
		int result = 0;
		boolean hasPhase = false;
		for (MyHomeworkPhase phase : phases) {
			if (phase.name.contentEquals("fix")) {
				result = phase.need_todo_number;
				hasPhase = true;
				break;
			}
		}
		if (hasPhase == false && homework != null && homework.phases.size() > 0) {
			for (HomeworkPhase phase : homework.phases) {
				if (phase.name.contentEquals("fix")) {
					result = phase.exercise_number;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 加载修正阶段的习题
	 * 
	 * @param libraryIds
	 *            题库
	 * @param iHandler
	 *            回调
	 */
	public void getFixPhaseExercises(final String libraryIds, final Handler iHandler) {
		// libraryIds travels to the task as the MyRunnable payload and is read back from obj.
		AquaPaas.fixedThreadPool.execute(new MyRunnable(libraryIds, iHandler) {

			@Override
			public void run() {

				String libIds = (String) obj;
				// An empty library id falls back to the ids gathered from the loaded exercises,
				// which is empty until the exercise list has loaded.
				if (TextUtils.isEmpty(libIds)) {
					libIds = getRelatedTestLibraryIds();
				}
				// The Homework is loaded so the remainder can fall back to its fix phase; the
				// result is then forced to failure, so the posted result fails unless the draw
				// below runs.
				XHResult result = getHomework(true);
				result.setIsSuccess(false);
				int remainder = getFixPhaseTodayRemainder();

				// Draws up to remainder exercises from the libraries under the fixPhaseExercises
				// lock, then hands the internal list to exerciseQueryN.getList whether or not the
				// query succeeded.
				if (remainder > 0 && !TextUtils.isEmpty(libIds)) {
					synchronized (fixPhaseExercises) {
						ExerciseQueryN exerciseQueryN = new ExerciseQueryN(mUser, libIds, null, remainder);
						result = exerciseQueryN.getList(true);
						exerciseQueryN.getList(fixPhaseExercises);
					}
				}

				wHandler.sendMessage(result.toMessage());
			}

		});
	}

	/**
	 * 获取为你精选习题
	 * 
	 * @param fixPhaseExercises
	 *            习题列表
	 * @return 习题列表
	 */
	public ArrayList<Exercise> getFixPhaseExercises(ArrayList<Exercise> fixPhaseExercises) {
		// The parameter shadows the field, so this.fixPhaseExercises names the cache and the bare
		// name the caller's list, which is cleared or created and then filled with a snapshot.
		if (fixPhaseExercises == null) {
			fixPhaseExercises = new ArrayList<Exercise>();
		} else {
			fixPhaseExercises.clear();
		}
		synchronized (this.fixPhaseExercises) {
			fixPhaseExercises.addAll(this.fixPhaseExercises);

		}
		return fixPhaseExercises;
	}

	/**
	 * 修正习题答题
	 * 
	 * @param exercise
	 *            修正习题
	 * @return 修正习题答题结果
	 */
	private XHResult answerFixExercise(Exercise exercise, int useTime, boolean query) {
		// Posts one answer to /answer with the exercise id, this record's id,
		// whether_update_status true and the use time as parameters, passing the student's answer
		// groups as the next argument. A non-empty successful reply stores whether_right on the
		// exercise, false when absent, and reports success; a null exercise or user gives failure
		// without a request.
		XHResult result = new XHResult(false);
		try {
			if (exercise != null && mUser != null) {
				JSONObject parameters = new JSONObject();

				parameters.put("exercise_id", exercise.exercise_id);
				parameters.put("my_homework_id", my_homework_id);
				parameters.put("whether_update_status", true);
				parameters.put("use_time", useTime);
				JSONObject answerGroups = exercise.getStudentAnswerGroups();
				xhr.xhrResponse response = mUser.getXhrResponse("POST", "/answer", parameters, answerGroups, null, query);
				result.setResponse(response);
				if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
					try {
						JSONObject jsonObject = new JSONObject(response.result);
						exercise.studentIsCorrectAnswer = jsonObject.optBoolean("whether_right");
						result.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return result;
	}

	/**
	 * 修正习题答题
	 * 
	 * @param exercise
	 *            修正习题
	 * @param useTime
	 *            答题用时
	 * @param iHandler
	 *            回调
	 */
	public void answerFixExercise(Exercise exercise, int useTime, final Handler iHandler) {
		// The exercise and time are packed into a JSONObject only to carry both through the
		// MyRunnable payload, and are read back with opt and a cast; a null exercise leaves no
		// key, so the task receives null and reports failure.
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("exercise", exercise);
			parameters.put("useTime", useTime);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		AquaPaas.fixedThreadPool.execute(new MyRunnable(parameters, iHandler) {

			@Override
			public void run() {
				JSONObject parameters = (JSONObject) obj;
				Exercise exercise = (Exercise) parameters.opt("exercise");
				int useTime = parameters.optInt("useTime");
				XHResult result = answerFixExercise(exercise, useTime, true);
				wHandler.sendMessage(result.toMessage());
			}

		});
	}

	/**
	 * 获取是否有提分习题
	 * 
	 * @return 是否有提分习题
	 */
	public boolean getHasAdvancedExercise() {
		// True when the loaded Homework has a phase named advanced1 or advanced2; false before the
		// homework is loaded.
		boolean result = false;
		if (homework != null && homework.phases.size() > 0) {
			for (HomeworkPhase phase : homework.phases) {
				if (phase.name.contentEquals("advanced1") || phase.name.contentEquals("advanced2")) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 是否能获取提分习题
	 * 
	 * @return 是否能获取提分习题
	 */
	public boolean getCanDrawAdvancedExercise() {
		// A draw is allowed when advanced phases exist, unless a status in the related record has
		// its first phase started on the current day, judged by the first ten characters of both
		// time strings. Each related status needs at least one phase whose start_time has ten or
		// more characters.
		boolean result = false;

		if (this.getHasAdvancedExercise()) {
			result = true;
			if (relatedMyHomework != null && relatedMyHomework.exercise_status_list.size() > 0) {
				for (MyExerciseStatus status : relatedMyHomework.exercise_status_list) {
					String startTime = status.phases.get(0).start_time;
					String toDay = AquaPaas.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis());
					if (startTime.substring(0, 10).contentEquals(toDay.substring(0, 10))) {
						result = false;
						break;
					}
				}
			}

		}
		return result;
	}

	/**
	 * 获取关联我的作业
	 * 
	 * @param query
	 *            是否通过网络获取
	 * @return 关联我的作业
	 */
	private XHResult getRelatedMyHomework(boolean query) {
		// Loads the record named by related_my_homework_id once and gives it this record's
		// homework. With no related id, or one already loaded, it succeeds without a request, so
		// success does not mean relatedMyHomework is set.
		XHResult result = new XHResult(false);
		if (!TextUtils.isEmpty(related_my_homework_id) && relatedMyHomework == null) {
			MyHomeworkQuery relatedHomeworkQuery = new MyHomeworkQuery(mUser, related_my_homework_id);
			result = relatedHomeworkQuery.getList(query);
			if (result.isSuccess()) {
				result.setIsSuccess(false);
				ArrayList<MyHomework> myHomeworks = relatedHomeworkQuery.getList(null);
				if (myHomeworks != null) {
					if (myHomeworks.size() > 0) {
						relatedMyHomework = myHomeworks.get(0);
						relatedMyHomework.homework = this.homework;
						result.setIsSuccess(true);
					}
					myHomeworks.clear();
				}
			}
		} else {
			result.setIsSuccess(true);
		}
		return result;
	}

	/**
	 * 获取更多提分练习题
	 * 
	 * @return 获取结果
	 */
	private XHResult getAdvancedMoreExerciseList(boolean query) {
		// Draws a new batch of advanced exercises for a finished homework: it loads the related
		// record, checks that a draw is allowed today, excludes exercises already drawn, picks
		// library and count from the Homework phase that matches how this record finished, draws,
		// and registers the batch with POST /myhomework/getadvanced. Every failed step leaves
		// success false.
		XHResult result = new XHResult(false);
		if (this.isAlreadyFinish() && this.getHasAdvancedExercise()) {

			result = this.getRelatedMyHomework(query);
			if (result.isSuccess() && this.getCanDrawAdvancedExercise()) {
				result.setIsSuccess(false);
				String excludedIds = null;
				// Excluded ids reuse the leading-comma pattern, e.g. related statuses x and y give
				// "x,y", so exercises already drawn are not drawn again.
				if (!TextUtils.isEmpty(this.related_my_homework_id) && this.relatedMyHomework != null) {
					String ids = "";
					for (MyExerciseStatus status : this.relatedMyHomework.exercise_status_list) {
						ids += "," + status.exercise_id;
					}
					if (!TextUtils.isEmpty(ids)) {
						ids = ids.substring(1);
					}
					excludedIds = ids;

				}
				String libraryIds = null;
				int drawNumber = 0;
				// The first finish or all_correct_finish phase in list order decides: finish reads
				// advanced1, while all_correct_finish reads advanced2 and falls back to advanced1
				// when that gave neither library nor count. Only phases whose way_to_draw is
				// library supply values, and homework must be loaded since its phases are read
				// directly.
				for (MyHomeworkPhase phase : phases) {
					if (phase.name.contentEquals("finish")) {
						for (HomeworkPhase homeworkPhase : homework.phases) {
							if (homeworkPhase.name.contentEquals("advanced1")) {
								if (homeworkPhase.way_to_draw.contentEquals("library")) {
									libraryIds = homeworkPhase.exercise_id;
									drawNumber = homeworkPhase.exercise_number;
									break;
								}
							}
						}
						break;
					} else if (phase.name.contentEquals("all_correct_finish")) {
						for (HomeworkPhase homeworkPhase : homework.phases) {
							if (homeworkPhase.name.contentEquals("advanced2")) {
								if (homeworkPhase.way_to_draw.contentEquals("library")) {
									libraryIds = homeworkPhase.exercise_id;
									drawNumber = homeworkPhase.exercise_number;
									break;
								}
							}
						}
						if (TextUtils.isEmpty(libraryIds) && drawNumber == 0) {
							for (HomeworkPhase homeworkPhase : homework.phases) {
								if (homeworkPhase.name.contentEquals("advanced1")) {
									if (homeworkPhase.way_to_draw.contentEquals("library")) {
										libraryIds = homeworkPhase.exercise_id;
										drawNumber = homeworkPhase.exercise_number;
										break;
									}
								}
							}
						}
						break;
					}
				}
				// Nothing is drawn unless a library id was found and the count is positive, which
				// leaves the result failed.
				if (!TextUtils.isEmpty(libraryIds) && drawNumber > 0) {
					ExerciseQueryN exerciseQueryN = new ExerciseQueryN(mUser, libraryIds, excludedIds, drawNumber);
					result = exerciseQueryN.getList(query);
					if (result.isSuccess()) {
						result.setIsSuccess(false);
						ArrayList<Exercise> exercises = exerciseQueryN.getList(null);
						if (exercises != null && exercises.size() > 0) {
							// excludedIds is reused for the newly drawn ids with a leading comma,
							// e.g. ",e7,e8", and substring(1) sends "e7,e8".
							excludedIds = "";
							for (Exercise exercise : exercises) {
								excludedIds += "," + exercise.exercise_id;
							}
							if (!TextUtils.isEmpty(excludedIds) && mUser != null) {
								JSONObject parameters = new JSONObject();
								try {
									parameters.put("my_homework_id", my_homework_id);
									parameters.put("exercise_id", excludedIds.substring(1));
									xhr.xhrResponse response = mUser.getXhrResponse("POST", "/myhomework/getadvanced", parameters, null, null, query);
									result.setResponse(response);
									if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
										try {
											JSONObject jsonObject = new JSONObject(response.result);
											MyHomework getMyHomework = new MyHomework(mUser, jsonObject);
											if (!TextUtils.isEmpty(getMyHomework.my_homework_id)) {
												for (MyExerciseStatus status : getMyHomework.exercise_status_list) {
													// Adding a comma on both sides makes the test match
													// whole ids: ",e7,e8," contains ",e7," but
													// ",e70,e8," does not.
													if ((excludedIds + ",").contains("," + status.exercise_id + ",")) {
														// Matching statuses are appended to the related
														// record and linked to the drawn Exercise objects;
														// statuses for other exercises in the reply are
														// ignored.
														if (this.relatedMyHomework != null) {
															this.relatedMyHomework.exercise_status_list.add(status);
														}
														for (Exercise exercise : exercises) {
															if (exercise.exercise_id.contentEquals(status.exercise_id)) {
																status.exercise = exercise;
																break;
															}
														}
													}
												}

												// With no related record yet, the server's reply
												// itself becomes the related record, holding the
												// statuses linked above.
												if (TextUtils.isEmpty(this.related_my_homework_id)) {
													this.related_my_homework_id = getMyHomework.my_homework_id;
													this.relatedMyHomework = getMyHomework;
												}
												result.setIsSuccess(true);
											}
										} catch (JSONException e) {
											ConfigureLog4J.printStackTrace(e, Log);
										}
									}
								} catch (JSONException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							}
							exercises.clear();
						} else {
							// An empty draw is marked with code 404 (HTTP_NOT_FOUND) while success
							// stays false.
							result.setCode(HttpURLConnection.HTTP_NOT_FOUND);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取更多提分练习题
	 * 
	 * @param iHandler
	 *            回调
	 */
	public void getAdvancedMoreExerciseList(final Handler iHandler) {
		// Each call may draw and register a fresh batch; repeat draws on the same day are held
		// back only by getCanDrawAdvancedExercise.
		AquaPaas.fixedThreadPool.execute(new MyRunnable(iHandler) {

			@Override
			public void run() {
				XHResult result = getAdvancedMoreExerciseList(true);
				wHandler.sendMessage(result.toMessage());
			}

		});
	}

	/**
	 * 获取提分的题目列表
	 * 
	 * @param iHandler
	 *            回调
	 */
	public void getAdvancedExerciseList(final Handler iHandler) {
		// When the homework is unfinished or has no advanced phases, the handler gets an empty
		// message with what 1 and no task runs; the task checks again because phases may change
		// before it runs.
		if (isAlreadyFinish() && this.getHasAdvancedExercise()) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(iHandler) {

				@Override
				public void run() {
					XHResult result = new XHResult(false);
					if (isAlreadyFinish() && getHasAdvancedExercise()) {

						// An existing related record only needs its exercise list loaded; without
						// one, a first batch is drawn, which also creates the related record.
						result = getRelatedMyHomework(true);
						if (result.isSuccess()) {
							if (relatedMyHomework != null) {
								result = relatedMyHomework.getMyHomeworkExerciseList(true);
							} else {
								result = getAdvancedMoreExerciseList(true);
							}
						}
					}
					wHandler.sendMessage(result.toMessage());
				}

			});
		} else {
			if (iHandler != null) {
				iHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 获取提分的题目列表
	 * 
	 * @param myExerciseStatuss
	 * @return 获取结果
	 */
	public ArrayList<MyExerciseStatus> getAdvancedExerciseList(ArrayList<MyExerciseStatus> myExerciseStatuss) {
		// Copies the related record's statuses under their lock into the caller's cleared list, or
		// returns it empty when there is no related record; drawn exercises appear only after
		// getAdvancedExerciseList has finished.
		if (myExerciseStatuss == null) {
			myExerciseStatuss = new ArrayList<MyExerciseStatus>();
		} else {
			myExerciseStatuss.clear();
		}
		if (relatedMyHomework != null) {
			synchronized (relatedMyHomework.exercise_status_list) {

				myExerciseStatuss.addAll(relatedMyHomework.exercise_status_list);
			}

		}
		return myExerciseStatuss;
	}

	@Override
	protected void finalize() throws Throwable {
		// Clears the internal lists when the object is collected; lists handed out by the copy
		// methods are separate objects and keep their contents.
		phases.clear();
		fixPhaseExercises.clear();
		relatedTestLibrarys.clear();
		exercise_status_list.clear();
		super.finalize();
	}
}
