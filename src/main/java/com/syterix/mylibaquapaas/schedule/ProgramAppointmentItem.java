/*
 * A booking entry (a FavoriteItem subclass) that wraps a Program. It is built either from a
 * Program, whose fields are copied into metadata, or from server JSON, whose metadata is parsed
 * back into a Program. startTimer schedules a single reminder one minute before the program starts
 * and passes the item to ProgramAppointment.timerCallback. update and delete call updateEx or
 * deleteEx on AquaPaas.fixedThreadPool, reload the singleton list on success, and post the
 * XHResult to the handler.
 */
package com.syterix.mylibaquapaas.schedule;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.favorite.FavoriteItem;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import org.json.JSONObject;

public class ProgramAppointmentItem extends FavoriteItem {
	private static Logger Log = Logger.getLogger(ProgramAppointmentItem.class);
	public Program program = null;
	/**
	 * One timer per item, reused and cancelled whenever the timer is restarted or the item is
	 * deleted.
	 */
	private final MyTimer timer = new MyTimer("ProgramAppointment");

	/**
	 * The program argument is dereferenced at once, so it must not be null.
	 */
	public ProgramAppointmentItem(User user, String type, Program program) {
		super(user, type);
		this.program = program;
		// Only the listed fields go into metadata, so a Program rebuilt from the server later has
		// no provider_id, asset_id, summary_short, rum_time, assetrecommendclass or file_path.
		metadata = new JSONObject();
		JSONUtils.put(metadata, "_id", this.program._id);
		JSONUtils.put(metadata, "channel_id", this.program.channel_id);
		JSONUtils.put(metadata, "channel_name", this.program.channel_name);
		JSONUtils.put(metadata, "channel_background", this.program.channel_background);
		JSONUtils.put(metadata, "program_name", this.program.program_name);
		JSONUtils.put(metadata, "start", this.program.start);
		JSONUtils.put(metadata, "end", this.program.end);
		JSONUtils.put(metadata, "title", this.program.title);
		JSONUtils.put(metadata, "blank", this.program.blank);
		JSONUtils.put(metadata, "blankpost", this.program.blankpost);
		JSONUtils.put(metadata, "posterboard", this.program.posterboard);
		JSONUtils.put(metadata, "estatus", this.program.estatus);
		// These come from the program, so they are empty for a program that is not yet booked.
		favoriteItemId = program.favoriteItemId;
		createTime = program.favoriteCreateTime;
		title = program.program_name;
	}

	public ProgramAppointmentItem(User user, String type, JSONObject params) {
		super(user, type);
		setByJSONObject(params);
	}

	// 在节目开始前一分钟提醒
	public void startTimer() {
		if (program != null && !TextUtils.isEmpty(program.start)) {
			// The delay is the start time minus now minus 60000 ms; for example, a start 90 s away
			// gives 30000 ms. At one minute or less before the start the delay is zero or
			// negative, so no timer is set.
			long startTime = AquaPaas.strDateToLong(program.start) - TimeUtil.currentTimeMillis() - 1000 * 60;
			if (startTime > 0) {
				// Cancelling first makes sure a restart leaves only one reminder pending.
				timer.cancel();
				timer.schedule(new MyRunnable() {
					@Override
					public void run() {
						Log.info("提醒：" + ProgramAppointmentItem.this.title + "节目，时间到。");
						if (ProgramAppointment.timerCallback != null) {
							ProgramAppointment.timerCallback.callback(ProgramAppointmentItem.this);
						}
					}
				}, startTime);
			}
		}
	}

	public void cancelTimer() {
		timer.cancel();
	}

	@Override
	public void setByJSONObject(JSONObject params) {
		super.setByJSONObject(params);
		// When the parsed item has no metadata, program stays null and startTimer does nothing.
		if (metadata != null) {
			program = new Program(mUser, metadata);
			// Copies the booking fields onto the rebuilt program so it reports itself as booked.
			program.favoriteType = type;
			program.favoriteItemId = favoriteItemId;
			program.favoriteCreateTime = createTime;
		}
	}

	// 预约/取消预约节目
	public void update(Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				XHResult result = ProgramAppointmentItem.this.updateEx(true);
				if (result.isSuccess() && ProgramAppointment.programAppointment != null) {
					ProgramAppointment.programAppointment.getList();
				}
				wHandler.sendMessage(result.toMessage());
			}
		});
	}

	// 取消预约节目
	public void delete(Handler handler) {
		// Without a favoriteItemId nothing runs and the handler gets no message.
		if (!TextUtils.isEmpty(favoriteItemId)) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
				@Override
				public void run() {
					XHResult result = ProgramAppointmentItem.this.deleteEx(true);
					if (result.isSuccess()) {
						// The timer is cancelled only after a successful delete; the reload that
						// follows then builds a new list without this item.
						ProgramAppointmentItem.this.timer.cancel();
						if (ProgramAppointment.programAppointment != null) {
							ProgramAppointment.programAppointment.getList();
						}
					}
					wHandler.sendMessage(result.toMessage());
				}
			});
		}
	}

	@Override
	protected void finalize() throws Throwable {
		timer.cancel();
		super.finalize();
	}
}
