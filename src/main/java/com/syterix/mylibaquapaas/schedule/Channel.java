/*
 * Represents one live channel for a user: it builds the channel's live-stream address and loads
 * the channel's program schedule into a list guarded by that list's own lock. getProgramList(long,
 * long) sends the schedule request and turns each returned item into a Program. For each Program
 * it copies the booking fields from any matching item in the ProgramAppointment.programAppointment
 * singleton. The Handler overload runs the same fetch on AquaPaas.fixedThreadPool and posts the
 * XHResult as a message. The list overload copies the current list for callers.
 */
package com.syterix.mylibaquapaas.schedule;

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

/** 频道
 * @ClassName: Channel
 */
public class Channel {
	private static Logger Log = Logger.getLogger(Channel.class);
	/**
	 * Taken from System.nanoTime() when the object is built, not from the server, so it is
	 * unrelated to channel_id.
	 */
	public long _id = System.nanoTime();
	public String channel_name = null;
	public String channel_id = null;
	public String poster = null;
	public String background = null;
	/** 直播地址 **/
	public String m3u8Url = null;
	// 节目列表
	private final ArrayList<Program> programs = new ArrayList<Program>();
	/**
	 * Supplies the server address and sends requests; when null, no stream address is built and
	 * the fetch returns a failed result without a request.
	 */
	protected User mUser;

	public Channel(User user) {
		mUser = user;
	}

	public Channel(User user, String channel_id) {
		this(user);
		this.channel_id = channel_id;
		// The live address is built only when both an id and a user exist; otherwise m3u8Url stays
		// null. It is the user's AquaPaas address followed by the path
		// /aquapaas/rest/scheduletv/channel/<channel_id>/live.m3u8.
		if (!TextUtils.isEmpty(channel_id) && mUser != null) {
			m3u8Url = mUser.getAquaPaasAddress() + "/aquapaas/rest/scheduletv/channel/" + channel_id + "/live.m3u8";
		}
	}

	public Channel(User user, String channel_id, String channel_name) {
		this(user, channel_id);
		this.channel_name = channel_name;
	}

	public Channel(User user, String channel_id, String channel_name, String background) {
		this(user, channel_id, channel_name);
		this.background = background;
	}

	// 获取节目列表
	public XHResult getProgramList(long startTime, long endTime) {
		// Starts as failed and becomes successful only after the whole response array has been
		// parsed.
		XHResult reslut = new XHResult(false);
		String startTimeString = null;
		String endTimeString = null;
		if (mUser != null && !TextUtils.isEmpty(channel_id)) {
			// A time of zero or less means no bound, so its key is left out of the query; the
			// Handler overload passes -1 when a time is missing.
			if (startTime > 0) {
				startTimeString = AquaPaas.LongTimeToAquaTime(startTime);
			}
			if (endTime > 0) {
				endTimeString = AquaPaas.LongTimeToAquaTime(endTime);
			}
			JSONObject param = new JSONObject();
			try {
				param.put("channel_ids", channel_id);
				if (!TextUtils.isEmpty(startTimeString))
					param.put("start_time_range_start", startTimeString);
				if (!TextUtils.isEmpty(endTimeString))
					param.put("start_time_range_end", endTimeString);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// The list is cleared and refilled under the lock, so snapshot readers wait for a
			// complete list; if the request fails, the list is left empty.
			synchronized (programs) {
				programs.clear();
				xhr.xhrResponse response = mUser.getXhrResponse("GET", "/scheduletv/channel/schedule", param, null, null, true);
				reslut.setResponse(response);
				if (reslut.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
					// Bookings are copied once per fetch, and each program is then matched against
					// them one by one.
					ArrayList<ProgramAppointmentItem> favoriteItems = new ArrayList<ProgramAppointmentItem>();
					if (ProgramAppointment.programAppointment != null) {
						ProgramAppointment.programAppointment.getList(favoriteItems);
					}
					JSONArray items = null;
					try {
						items = new JSONArray(response.result);
						for (int i = 0; i < items.length(); i++) {
							Program program = new Program(mUser, JSONUtils.getJSONObject(items, i));
							// Replaces any channel_background parsed from the item with this
							// channel's own background.
							program.channel_background = background;
							for (ProgramAppointmentItem favoriteItem : favoriteItems) {
								// Programs are matched to bookings by _id, and the first match
								// wins because of the break.
								if (favoriteItem.program._id.contentEquals(program._id)) {
									program.favoriteCreateTime = favoriteItem.createTime;
									program.favoriteItemId = favoriteItem.favoriteItemId;
									program.favoriteType = favoriteItem.type;
									break;
								}
							}
							programs.add(program);
						}
						// If parsing throws partway through, the programs added so far stay in the
						// list but the result remains failed.
						reslut.setIsSuccess(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					favoriteItems.clear();
				}
			}
		}
		return reslut;
	}

	// 获取节目列表
	public void getProgramList(final long startTime, final long endTime, Handler handler) {
		// The times travel to the worker thread inside a JSON object and are read back with -1 as
		// the default.
		JSONObject params = new JSONObject();
		try {
			params.put("startTime", startTime);
			params.put("endTime", endTime);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		AquaPaas.fixedThreadPool.execute(new MyRunnable(params, handler) {
			@Override
			public void run() {
				JSONObject JSONObjectparams = (JSONObject) obj;
				long startTime = JSONUtils.getLong(JSONObjectparams, "startTime", -1L);
				long endTime = JSONUtils.getLong(JSONObjectparams, "endTime", -1L);
				wHandler.sendMessage(Channel.this.getProgramList(startTime, endTime).toMessage());
			}
		});
	}

	/**
	 * A null argument gets a new list; otherwise the given list is cleared and reused. The Program
	 * objects themselves are shared with this channel, not copied.
	 */
	public ArrayList<Program> getProgramList(ArrayList<Program> programsReturn) {
		if (programsReturn == null) {
			programsReturn = new ArrayList<Program>();
		} else {
			programsReturn.clear();
		}
		synchronized (programs) {
			programsReturn.addAll(programs);
			return programsReturn;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		programs.clear();
		super.finalize();
	}
}
