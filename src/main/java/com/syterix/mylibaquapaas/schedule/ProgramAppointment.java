/*
 * Holds one user's booked programs of a single favorite type, loaded from the server, each with
 * its own reminder timer. getList cancels all current timers and clears the list. It then fetches
 * /favorite/<type>/<user_id> and keeps only items whose program has not ended, starting their
 * timers; ended items are deleted on the server instead. Channel, Program and
 * ProgramAppointmentItem use the static programAppointment instance to match bookings and to
 * reload after a change. The static timerCallback receives the reminders.
 */
package com.syterix.mylibaquapaas.schedule;

import android.os.Handler;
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

import org.json.JSONArray;
import org.json.JSONException;

/** 预约
 * @ClassName: ProgramAppointment
 */
public class ProgramAppointment {
	private static Logger Log = Logger.getLogger(ProgramAppointment.class);
	// 预约节目提醒时间到时的回调
	public interface TimerCallback {
		public void callback(ProgramAppointmentItem programAppointmentItem);
	}

	/**
	 * One static callback serves all instances; while it is null, reminders are only logged.
	 */
	protected static TimerCallback timerCallback = null;

	public static void setTimerCallback(TimerCallback callback) {
		timerCallback = callback;
	}

	/**
	 * Callers check this for null and skip matching or reloading when it is unset.
	 */
	public static ProgramAppointment programAppointment = null;
	public String type;
	private final ArrayList<ProgramAppointmentItem> programAppointmentItems = new ArrayList<ProgramAppointmentItem>();
	private User mUser;

	public ProgramAppointment(User user, String type) {
		super();
		mUser = user;
		this.type = type;
	}

	// 获取预约列表
	public XHResult getList() {
		// Fails without a request if the user is null or the type is empty.
		XHResult result = new XHResult(false);
		if (mUser != null && !TextUtils.isEmpty(type)) {
			synchronized (programAppointmentItems) {
				// Timers are cancelled before the list is cleared, so items dropped from the list
				// cannot still fire.
				for (ProgramAppointmentItem programAppointmentItem : programAppointmentItems) {
					programAppointmentItem.cancelTimer();
				}
				programAppointmentItems.clear();
				xhr.xhrResponse response = mUser.getXhrResponse("GET", "/favorite/" + type + "/" + mUser.user_id, null, null, null, true);
				result.setResponse(response);
				if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
					JSONArray items = null;
					try {
						items = new JSONArray(response.result);
						for (int i = 0; i < items.length(); i++) {
							ProgramAppointmentItem programAppointmentItem = new ProgramAppointmentItem(mUser, type, JSONUtils.getJSONObject(items,
									i));
							// An item is kept only if the current time is before its program end.
							// For example, an end equal to the current time sends the item to
							// deleteEx and leaves it out of the list.
							long endTime = AquaPaas.strDateToLong(programAppointmentItem.program.end);
							if (TimeUtil.aquaCurrentTimeMillis() < endTime) {
								programAppointmentItem.startTimer();
								programAppointmentItems.add(programAppointmentItem);
							} else {
								// The result of the delete is ignored; the ended item is left out
								// of the list either way.
								programAppointmentItem.deleteEx(true);
							}
						}
						result.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return result;
	}

	// 获取预约列表
	public void getList(Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				wHandler.sendMessage(ProgramAppointment.this.getList().toMessage());
			}
		});
	}

	/**
	 * Returns a copy of the list's item references; a null argument gets a new list, otherwise the
	 * given list is cleared first.
	 */
	public ArrayList<ProgramAppointmentItem> getList(ArrayList<ProgramAppointmentItem> programAppointmentItemsReturn) {
		if (programAppointmentItemsReturn == null) {
			programAppointmentItemsReturn = new ArrayList<ProgramAppointmentItem>();
		} else {
			programAppointmentItemsReturn.clear();
		}
		synchronized (programAppointmentItems) {
			programAppointmentItemsReturn.addAll(programAppointmentItems);
			return programAppointmentItemsReturn;
		}
	}

	// 删除预约列表
	public void deleteAll(Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				XHResult result = new XHResult(false);
				// Each item is deleted in turn, but only the last result is kept; with an empty
				// list the handler receives the initial failed result.
				synchronized (ProgramAppointment.this.programAppointmentItems) {
					for (ProgramAppointmentItem programAppointmentItem : ProgramAppointment.this.programAppointmentItems) {
						result = programAppointmentItem.deleteEx(true);
					}
				}
				// Reloads from the server after the deletions; this also cancels and restarts the
				// timers.
				ProgramAppointment.this.getList();
				wHandler.sendMessage(result.toMessage());
			}
		});
	}

	@Override
	protected void finalize() throws Throwable {
		programAppointmentItems.clear();
		super.finalize();
	}
}
