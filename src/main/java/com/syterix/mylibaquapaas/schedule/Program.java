/*
 * Models one schedule entry, read from JSON and written back to JSON, together with its booking
 * (favorite) state. setByJSONObject reads every field by key and passes three image or path fields
 * through StringUtils.replaceAll using the static posterServerReplace. toJSONObject writes the
 * same keys back. addFavorite and deleteFavorite run on AquaPaas.fixedThreadPool: each builds a
 * ProgramAppointmentItem from this program, calls updateEx or deleteEx, and reloads the
 * ProgramAppointment singleton's list. It then updates this program's booking fields and posts the
 * XHResult to the handler.
 */
package com.syterix.mylibaquapaas.schedule;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.StringUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import org.json.JSONObject;

/** 节目
 * @ClassName: Program
 */
public class Program {
	private static Logger Log = Logger.getLogger(Program.class);
	public String _id = null;
	public String channel_id = null;
	public String channel_name = null;
	public String channel_background = null;
	public String program_name = null;
	public String start = null;
	public String end = null;
	public String title = null;
	public String blank = null;
	public String blankpost = null;
	public String provider_id = null;
	public String asset_id = null;
	public String summary_short = null;
	public String rum_time = null;
	public String assetrecommendclass = null;
	public String posterboard = null;
	public String file_path = null;
	public int estatus = 0;

	/**
	 * Shared by all instances and used only while parsing, so it must be set before programs are
	 * built for its substitutions to apply.
	 */
	public static String[] posterServerReplace;

	/**
	 * An empty favoriteItemId marks the program as not booked: addFavorite acts only when it is
	 * empty, and deleteFavorite acts only when it and favoriteType are both set.
	 */
	public String favoriteItemId = null;
	public String favoriteType = null;
	public String favoriteCreateTime = null;

	/**
	 * Used only by the booking operations, which pass it on to ProgramAppointmentItem.
	 */
	private User mUser;

	public Program(User user, JSONObject params) {
		mUser = user;
		setByJSONObject(params);
	}

	public void setByJSONObject(JSONObject params) {
		_id = JSONUtils.getString(params, "_id");
		channel_id = JSONUtils.getString(params, "channel_id");
		channel_name = JSONUtils.getString(params, "channel_name");
		channel_background = JSONUtils.getString(params, "channel_background");
		// The raw value is read first and then run through the shared replacement table;
		// posterboard and file_path are handled the same way.
		channel_background = StringUtils.replaceAll(channel_background, posterServerReplace);
		program_name = JSONUtils.getString(params, "program_name");
		start = JSONUtils.getString(params, "start");
		end = JSONUtils.getString(params, "end");
		title = JSONUtils.getString(params, "title");
		blank = JSONUtils.getString(params, "blank");
		blankpost = JSONUtils.getString(params, "blankpost");
		provider_id = JSONUtils.getString(params, "provider_id");
		asset_id = JSONUtils.getString(params, "asset_id");
		summary_short = JSONUtils.getString(params, "summary_short");
		rum_time = JSONUtils.getString(params, "rum_time");
		assetrecommendclass = JSONUtils.getString(params, "assetrecommendclass");
		posterboard = JSONUtils.getString(params, "posterboard");
		posterboard = StringUtils.replaceAll(posterboard, posterServerReplace);
		file_path = JSONUtils.getString(params, "file_path");
		file_path = StringUtils.replaceAll(file_path, posterServerReplace);
		// The current value is the default, so a missing key keeps the previous estatus (0 on a
		// new instance).
		estatus = JSONUtils.getInt(params, "estatus", estatus);
		favoriteItemId = JSONUtils.getString(params, "favoriteItemId");
		favoriteType = JSONUtils.getString(params, "favoriteType");
		favoriteCreateTime = JSONUtils.getString(params, "favoriteCreateTime");
	}

	/**
	 * Writes exactly the keys that setByJSONObject reads, so the output can be parsed back, though
	 * parsing applies posterServerReplace again.
	 */
	public JSONObject toJSONObject() {
		JSONObject params = new JSONObject();
		JSONUtils.put(params, "_id", _id);
		JSONUtils.put(params, "channel_id", channel_id);
		JSONUtils.put(params, "channel_name", channel_name);
		JSONUtils.put(params, "channel_background", channel_background);
		JSONUtils.put(params, "program_name", program_name);
		JSONUtils.put(params, "start", start);
		JSONUtils.put(params, "end", end);
		JSONUtils.put(params, "title", title);
		JSONUtils.put(params, "blank", blank);
		JSONUtils.put(params, "blankpost", blankpost);
		JSONUtils.put(params, "provider_id", provider_id);
		JSONUtils.put(params, "asset_id", asset_id);
		JSONUtils.put(params, "summary_short", summary_short);
		JSONUtils.put(params, "rum_time", rum_time);
		JSONUtils.put(params, "assetrecommendclass", assetrecommendclass);
		JSONUtils.put(params, "posterboard", posterboard);
		JSONUtils.put(params, "file_path", file_path);
		JSONUtils.put(params, "estatus", estatus);
		JSONUtils.put(params, "favoriteItemId", favoriteItemId);
		JSONUtils.put(params, "favoriteType", favoriteType);
		JSONUtils.put(params, "favoriteCreateTime", favoriteCreateTime);
		return params;
	}

	// 预约节目
	public void addFavorite(String favoritetype, Handler handler) {
		// When the program is already booked, nothing runs and the handler gets no message.
		if (TextUtils.isEmpty(favoriteItemId)) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(favoritetype, handler) {
				@Override
				public void run() {
					String favoritetype = (String) obj;
					// The new item takes its metadata, id and create time from this program; the
					// id is empty here because of the check above.
					ProgramAppointmentItem favoriteItem = new ProgramAppointmentItem(Program.this.mUser, favoritetype, Program.this);
					XHResult result = favoriteItem.updateEx(true);
					if (result.isSuccess()) {
						if (ProgramAppointment.programAppointment != null) {
							// Reloading the singleton list also cancels and restarts every
							// reminder timer, including the one for this new booking.
							ProgramAppointment.programAppointment.getList();
						}
						// The booking fields are copied from the item only on success, so a failed
						// request leaves the program unbooked.
						Program.this.favoriteType = favoriteItem.type;
						Program.this.favoriteItemId = favoriteItem.favoriteItemId;
						Program.this.favoriteCreateTime = favoriteItem.createTime;
					}
					wHandler.sendMessage(result.toMessage());
				}
			});
		}
	}

	// 取消预约节目
	public void deleteFavorite(Handler handler) {
		// Needs both the id and the type to rebuild the item; otherwise nothing runs and the
		// handler gets no message.
		if (!TextUtils.isEmpty(favoriteItemId) && !TextUtils.isEmpty(favoriteType)) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
				@Override
				public void run() {
					ProgramAppointmentItem favoriteItem = new ProgramAppointmentItem(Program.this.mUser, Program.this.favoriteType, Program.this);
					XHResult result = favoriteItem.deleteEx(true);

					if (result.isSuccess()) {
						if (ProgramAppointment.programAppointment != null) {
							ProgramAppointment.programAppointment.getList();
						}
						// Clearing these fields marks the program as unbooked, which lets
						// addFavorite run again.
						Program.this.favoriteType = null;
						Program.this.favoriteItemId = null;
						Program.this.favoriteCreateTime = null;
					}
					wHandler.sendMessage(result.toMessage());
				}
			});
		}
	}

}
