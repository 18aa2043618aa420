/*
 * Tracks one student's progress on a single exercise within a homework: the phase list and current
 * phase number parsed from server JSON, the main exercise, a growing pool of repair exercises and
 * the last fetched answer. Update and answer calls post to the server and, when the reply carries
 * a non-empty phase list, replace the phases and current phase number in place, so later phase
 * checks see the new state. Each Handler-taking method runs its blocking counterpart on
 * AquaPaas.fixedThreadPool and posts the XHResult to the handler as a Message. The repair pool is
 * read and written under its own lock, since background fetches append to it while other threads
 * copy or score it.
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

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyExerciseStatus {
	private static Logger Log = Logger.getLogger(MyExerciseStatus.class);

	public static final String ATTR_EXERCISE_ID = "exercise_id";
	public static final String ATTR_CURRENT_PHASE_NO = "current_phase_no";
	public static final String ATTR_PHASES = "phases";

	/**
	 * Passed unchanged to the statuses rebuilt from server replies.
	 */
	public int index = 0;
	public User mUser = null;
	public String myHomeworkId = null;
	public String exercise_id = null;
	/**
	 * Matched against each phase's no by getCurrentPhase, and changed only when a server reply
	 * supplies a non-empty phase list.
	 */
	private int current_phase_no = 0;
	public final ArrayList<MyExercisePhase> phases = new ArrayList<MyExercisePhase>();
	public Exercise exercise = null;
	public MyExerciseAnswer myLastAnswer = null;
	/**
	 * Grows page by page through getRepairExercises, and its own monitor guards every read and
	 * append.
	 */
	private final ArrayList<Exercise> repairExercises = new ArrayList<Exercise>();
	/**
	 * Set once a fetch returns fewer than 10 exercises or none, and nothing here clears it.
	 */
	private boolean noMore = false;

	/**
	 * A missing current_phase_no reads as 0 through optInt. Null or non-object entries in the
	 * phases array are skipped, and an absent or empty array leaves phases empty.
	 */
	public MyExerciseStatus(User user, String myHomeworkId, JSONObject jobj, int index) {
		mUser = user;
		this.myHomeworkId = myHomeworkId;
		this.index = index;
		exercise_id = JSONUtils.getString(jobj, ATTR_EXERCISE_ID);
		current_phase_no = jobj.optInt(ATTR_CURRENT_PHASE_NO);

		JSONArray phasesArray = jobj.optJSONArray(ATTR_PHASES);
		if (null != phasesArray && 0 < phasesArray.length()) {
			for (int i = 0; i < phasesArray.length(); i++) {
				JSONObject phaseObj = phasesArray.optJSONObject(i);
				if (null != phaseObj) {
					phases.add(new MyExercisePhase(phaseObj));
				}
			}
		}
	}

	/**
	 * Scans from the end, so if two phases share a number the later one wins. Returns null when no
	 * phase matches current_phase_no.
	 */
	public MyExercisePhase getCurrentPhase() {
		MyExercisePhase currentPhase = null;
		for (int i = phases.size() - 1; i >= 0; i--) {
			MyExercisePhase p = phases.get(i);
			if (null != p && current_phase_no == p.no) {
				currentPhase = p;
				break;
			}
		}
		return currentPhase;
	}

	/**
	 * Posts the current phase name to /myhomework/update_exercise. answer_use_time is sent only
	 * when positive, and the answer time and result are sent only in the repair phase. The reply
	 * is parsed as a full status, and its phases and phase number are adopted, with success set,
	 * only when it lists at least one phase; a valid reply with no phases yields a failed result.
	 */
	private XHResult update(int useTime, boolean isRight, boolean async) {
		XHResult result = new XHResult(false);
		if (null != mUser) {
			JSONObject para = new JSONObject();
			try {
				para.put("my_homework_id", myHomeworkId);
				para.put(ATTR_EXERCISE_ID, exercise_id);
				para.put("current_phase", getCurrentPhase().name);
				para.put("phase_start_time", AquaPaas.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis()));
				if (0 < useTime) {
					para.put("answer_use_time", useTime);
				}
				if (getCurrentPhase().name.contentEquals(MyHomeworkPhase.NAME_REPAIR)) {
					para.put("answer_time", AquaPaas.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis()));
					para.put("answer_result", isRight);
				}
				xhr.xhrResponse resp = mUser.getXhrResponse("POST", "/myhomework/update_exercise", para, null, null, async);
				result.setResponse(resp);
				if (result.isResponseSuccess() && !TextUtils.isEmpty(resp.result)) {
					try {
						JSONObject jobj = new JSONObject(resp.result);
						MyExerciseStatus status = new MyExerciseStatus(mUser, myHomeworkId, jobj, index);
						if (0 < status.phases.size()) {
							phases.clear();
							phases.addAll(status.phases);
							current_phase_no = status.current_phase_no;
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
		return result;
	}

	/**
	 * Outside the repair phase nothing is sent, and the handler gets an empty message with what 1
	 * on the calling thread. The arguments travel to the worker inside a JSONObject that is read
	 * back through the runnable's obj.
	 */
	public void updateRepairPhase(final int useTime, final boolean isRight, final Handler handler) {
		if (getCurrentPhase().name.contentEquals(MyHomeworkPhase.NAME_REPAIR)) {
			JSONObject data = new JSONObject();
			try {
				data.put("answer_use_time", useTime);
				data.put("answer_result", isRight);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			MyRunnable mr = new MyRunnable(data, handler) {
				@Override
				public void run() {
					JSONObject jobj = (JSONObject) obj;
					int answer_use_time = jobj.optInt("answer_use_time");
					boolean answer_result = jobj.optBoolean("answer_result");
					XHResult result = update(answer_use_time, answer_result, true);
					wHandler.sendMessage(result.toMessage());
				}
			};
			AquaPaas.fixedThreadPool.execute(mr);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Sends useTime 0, so answer_use_time is left out of the request. Outside the new phase the
	 * handler gets what 0 at once.
	 */
	public void updateNewPhase(final Handler handler) {
		if (getCurrentPhase().name.contentEquals(MyHomeworkPhase.NAME_NEW)) {
			MyRunnable mr = new MyRunnable(handler) {
				@Override
				public void run() {
					XHResult result = update(0, true, true);
					wHandler.sendMessage(result.toMessage());
				}
			};
			AquaPaas.fixedThreadPool.execute(mr);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Asks for up to 10 exercises from the main exercise's related test libraries and excludes
	 * every id already pooled. For pooled ids a and b the loop builds ",a,b" and the substring
	 * drops the leading comma to give "a,b", while an empty pool passes null. Fewer than 10
	 * results, or none, sets noMore. Without an exercise, a repair phase and non-empty library
	 * ids, it returns a failed result and makes no request.
	 */
	public XHResult getRepairExercises(boolean async) {
		XHResult result = new XHResult(false);
		if (null != exercise && getCurrentPhase().name.contentEquals(MyHomeworkPhase.NAME_REPAIR)
				&& !TextUtils.isEmpty(exercise.related_test_library_ids)) {
			String noExerciseIds = "";
			for (Exercise e : repairExercises) {
				noExerciseIds += "," + e.exercise_id;
			}
			if (!TextUtils.isEmpty(noExerciseIds)) {
				noExerciseIds = noExerciseIds.substring(1);
			} else {
				noExerciseIds = null;
			}

			ExerciseQueryN eq = new ExerciseQueryN(mUser, exercise.related_test_library_ids, noExerciseIds, 10);
			result = eq.getList(async);
			if (result.isSuccess()) {
				ArrayList<Exercise> exercises = eq.getList(null);
				if (null != exercises && 0 < exercises.size()) {
					if (exercises.size() < 10) {
						noMore = true;
					}
					synchronized (repairExercises) {
						repairExercises.addAll(exercises);
					}
				} else {
					noMore = true;
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the message's what with 2 when the fetch succeeded and noMore is set, including
	 * when this fetch itself came back short. When the preconditions fail, a non-null handler gets
	 * what 1.
	 */
	public void getRepairExercises(final Handler handler) {
		if (null != exercise && getCurrentPhase().name.contentEquals(MyHomeworkPhase.NAME_REPAIR)
				&& !TextUtils.isEmpty(exercise.related_test_library_ids)) {
			MyRunnable mr = new MyRunnable(handler) {
				@Override
				public void run() {
					XHResult result = getRepairExercises(true);
					Message msg = result.toMessage();
					if (result.isSuccess() && noMore) {
						msg.what = 2;
					}
					wHandler.sendMessage(msg);
				}
			};
			AquaPaas.fixedThreadPool.execute(mr);
		} else {
			if (null != handler) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Clears the given list and copies a snapshot of the pool into it, or into a new list when
	 * null is passed, so callers never hold the shared list.
	 */
	public ArrayList<Exercise> getRepairExercises(ArrayList<Exercise> list) {
		if (null == list) {
			list = new ArrayList<Exercise>();
		} else {
			list.clear();
		}
		synchronized (repairExercises) {
			list.addAll(repairExercises);
		}
		return list;
	}

	/**
	 * Resets every pooled exercise's correctness flag, which restarts the run counted by
	 * maxContinuousRightExcerciseNumber.
	 */
	public void initRepairExercises() {
		synchronized (repairExercises) {
			for (Exercise e : repairExercises) {
				e.studentIsCorrectAnswer = false;
			}
		}
	}

	/**
	 * Returns the longest run of consecutive correct exercises in pool order. For flags
	 * T,T,F,T,T,T the loop records 2 at the F, and the check after the loop catches the trailing
	 * run of 3.
	 */
	public int maxContinuousRightExcerciseNumber() {
		int result = 0;
		int continuousNum = 0;
		synchronized (repairExercises) {
			for (Exercise e : repairExercises) {
				if (e.studentIsCorrectAnswer) {
					continuousNum++;
				} else {
					if (result < continuousNum) {
						result = continuousNum;
					}
					continuousNum = 0;
				}
			}
		}
		// Needed because a run that reaches the end of the pool is never closed by a false entry.
		if (result < continuousNum) {
			result = continuousNum;
		}
		return result;
	}

	/**
	 * A repair-phase answer to an exercise other than the main one, compared by reference, is
	 * tagged with the main exercise's id and asks the server not to update status; any other
	 * answer asks it to. The whether_right flag is stored on the answered exercise, and outside
	 * repair a non-empty exerciseStatus phase list replaces the local phases. Success is set for
	 * any parsable reply, whether or not the phases changed.
	 */
	private XHResult answerExercise(Exercise exercise, int useTime, boolean async) {
		XHResult result = new XHResult(false);
		if (null != exercise && null != mUser) {
			JSONObject para = new JSONObject();
			try {
				para.put(ATTR_EXERCISE_ID, exercise.exercise_id);
				para.put("my_homework_id", myHomeworkId);
				if (getCurrentPhase().name.contentEquals(MyHomeworkPhase.NAME_REPAIR)
						&& this.exercise != exercise) {
					para.put("diagnose_exercise_id", this.exercise.exercise_id);
					para.put("whether_update_status", false);
				} else {
					para.put("whether_update_status", true);
				}
				para.put("use_time", useTime);
				JSONObject data = exercise.getStudentAnswerGroups();
				xhr.xhrResponse resp = mUser.getXhrResponse("POST", "/answer", para, data, null, async);
				result.setResponse(resp);
				if (result.isResponseSuccess() && !TextUtils.isEmpty(resp.result)) {
					try {
						JSONObject jobj = new JSONObject(resp.result);
						exercise.studentIsCorrectAnswer = jobj.optBoolean("whether_right");
						if (!getCurrentPhase().name.contentEquals(MyHomeworkPhase.NAME_REPAIR)
								&& null != jobj.optJSONObject("exerciseStatus")) {
							MyExerciseStatus status = new MyExerciseStatus(mUser, myHomeworkId,
									jobj.optJSONObject("exerciseStatus"), index);
							if (0 < status.phases.size()) {
								phases.clear();
								phases.addAll(status.phases);
								current_phase_no = status.current_phase_no;
							}
						}
						result.setIsSuccess(true);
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
	 * The exercise and the time ride to the worker inside a JSONObject and are read back with opt
	 * and optInt.
	 */
	public void answerExercise(Exercise exercise, int useTime, final Handler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("exercise", exercise);
			data.put("useTime", useTime);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		MyRunnable mr = new MyRunnable(data, handler) {
			@Override
			public void run() {
				JSONObject jobj = (JSONObject) obj;
				Exercise exercise = (Exercise) jobj.opt("exercise");
				int useTime = jobj.optInt("useTime");
				XHResult result = answerExercise(exercise, useTime, true);
				wHandler.sendMessage(result.toMessage());
			}
		};
		AquaPaas.fixedThreadPool.execute(mr);
	}

	/**
	 * True when the current phase is finish, once_finish or repair.
	 */
	public boolean getIsCorrectAnswer() {
		return getCurrentPhase().name.contentEquals(MyHomeworkPhase.NAME_FINISH)
				|| getCurrentPhase().name.contentEquals("once_finish")
				|| getCurrentPhase().name.contentEquals(MyHomeworkPhase.NAME_REPAIR);
	}

	/**
	 * Looks across all phases, not only the current one, for a once_finish entry.
	 */
	public boolean getIsOnceFinish() {
		boolean result = false;
		for (MyExercisePhase p : phases) {
			if (p.name.contentEquals("once_finish")) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * True if any phase, current or past, is finish or once_finish. Empty phases give false.
	 */
	public boolean isAlreadyFinish() {
		boolean result = false;
		if (0 < phases.size()) {
			for (MyExercisePhase p : phases) {
				if (p.name.contentEquals(MyHomeworkPhase.NAME_FINISH)
						|| p.name.contentEquals("once_finish")) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Sums only the diagnose and correct phases. With diagnose 30, correct 45 and repair 20 the
	 * result is 75.
	 */
	public int getTotalAnswerUseTime() {
		int totalAnswerUseTime = 0;
		for (MyExercisePhase p : phases) {
			if (p.name.contentEquals(MyHomeworkPhase.NAME_DIAGNOSE)
					|| p.name.contentEquals(MyHomeworkPhase.NAME_CORRECT)) {
				totalAnswerUseTime += p.total_answer_use_time;
			}
		}
		return totalAnswerUseTime;
	}

	// Answer count of the first correct phase only.
	public int getCorrectTimes() {
		// With phases correct (3 answers), repair, correct (2 answers), the break after the first
		// match gives 3.
		int correctTimes = 0;
		for (MyExercisePhase p : phases) {
			if (p.name.contentEquals(MyHomeworkPhase.NAME_CORRECT)) {
				correctTimes += p.total_answer_times;
				break;
			}
		}
		return correctTimes;
	}

	/**
	 * Walks the phases from the newest back and collects each correct phase name until it meets an
	 * advanced or diagnose phase, which ends the list and triggers the query. For phases diagnose,
	 * correct, correct the types are "correct,correct,diagnose". With no such phase the handler
	 * gets what 1 and nothing is fetched. On success the last answer in the returned list becomes
	 * myLastAnswer.
	 */
	public void getMyLastExerciseAnswer(final Handler handler) {
		MyRunnable mr = new MyRunnable(handler) {

			@Override
			public void run() {
				MyExerciseAnswerQuery eaq = null;
				if (0 < phases.size()) {
					String types = "";
					for (int i = phases.size() - 1; i >= 0; i--) {
						if (phases.get(i).name.equals(MyHomeworkPhase.NAME_CORRECT)) {
							types = types + MyHomeworkPhase.NAME_CORRECT + ",";
						} else if (phases.get(i).name.equals(MyHomeworkPhase.NAME_ADVANCED)
								|| phases.get(i).name.equals(MyHomeworkPhase.NAME_DIAGNOSE)) {
							types = types + phases.get(i).name;
							eaq = new MyExerciseAnswerQuery(mUser, myHomeworkId, exercise_id, types);
							break;
						}
					}
				}
				if (null != eaq) {
					XHResult result = eaq.getList(true);
					if (result.isSuccess()) {
						ArrayList<MyExerciseAnswer> answers = eaq.getList(null);
						if (null != answers && 0 < answers.size()) {
							myLastAnswer = answers.get(answers.size() - 1);
							answers.clear();
						}
					}
					wHandler.sendMessage(result.toMessage());
				} else {
					wHandler.sendEmptyMessage(1);
				}
			}
		};
		AquaPaas.fixedThreadPool.execute(mr);
	}

	/**
	 * Empties both lists when the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		repairExercises.clear();
		phases.clear();
		super.finalize();
	}
}
