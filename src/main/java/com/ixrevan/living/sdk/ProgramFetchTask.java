/*
 * Loads one channel's schedule for a date on a worker thread. A cached schedule younger than 30
 * minutes is turned into day items without a request. Otherwise the program endpoint is posted and
 * each returned day is parsed into a DaySchedule of TaskRecords. Either way, the day items go back
 * to the main thread in a task that looks up the owner's programRequests by key. A successful
 * parse with at least one day is stored in programCache for later calls.
 */
package com.ixrevan.living.sdk;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramFetchTask implements Runnable{
    public final LiveRequester owner;
    public final String key;
    public final String channelId;
    public final String date;

    public ProgramFetchTask(LiveRequester owner, String key, String channelId, String date) {
        this.owner = owner;
        this.key = key;
        this.channelId = channelId;
        this.date = date;
    }

    @Override
    public void run() {
        // The cache is checked on the worker thread, so a hit still reaches the listener through a
        // main-thread task.
        ScheduleWrapper target = owner.programCache.get(key);
        if (target != null && owner.isCacheValid(target.timestamp)) {
            final List dayProgramItems = new ArrayList<>();
            for (int i = 0; i < target.days.size(); i++) {
                // Day items are rebuilt from the cached DaySchedules on each hit.
                dayProgramItems.add(target.days.get(i).toOneDayProgramItem());
            }
            owner.mainHandler.post(new ProgramCacheHitTask(this, dayProgramItems));
            return;
        }

        RequestBuilder builder = new RequestBuilder();
        builder.put("channelCode", channelId);
        builder.put("date", date);
        String body = builder.build();
        RequestContext.prepare();
        String resp = HttpPoster.post("http://liveapi.example/live/channel/program", body);
        JSONObject ret;
        // A non-JSON body becomes a status -1 object carrying the body as its message.
        try {
            ret = new JSONObject(resp);
        } catch (Exception e) {
            ret = new JSONObject();
            try {
                ret.put("message", resp);
                ret.put("status", -1);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        LiveLog.debug("liveRequester", "response=" + ret);
        List dayProgramItemList = new ArrayList<>();

        String message = "";
        final int status = ret.optInt("status", -1);
        // Any other status sends an empty list and the server's message, which the result task
        // reports as a failure.
        if (status == 200) {
            JSONObject dataJsonObject = ret.optJSONObject("data");
            JSONArray datas = dataJsonObject == null ? null : dataJsonObject.optJSONArray("programs");
            ScheduleWrapper scheduleWrapper = new ScheduleWrapper();
            scheduleWrapper.timestamp = SystemClock.elapsedRealtime();
            scheduleWrapper.days = new ArrayList<>();
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject record = datas.optJSONObject(i);
                DaySchedule scheduleItem = new DaySchedule();
                // Missing fields default through the opt calls: "" for strings and 0 for numbers.
                scheduleItem.date = record.optString("dateStr");
                scheduleItem.timestamp = record.optLong("timestamp");
                JSONArray programDatas = record.optJSONArray("programData");
                if (programDatas != null) {
                    for (int pi = 0; pi < programDatas.length(); pi++) {
                        // A program entry that fails to parse is skipped, and the rest of the day
                        // is kept.
                        try {
                            JSONObject programJson = programDatas.getJSONObject(pi);
                            TaskRecord program = new TaskRecord();
                            program.code = programJson.optString("programCode");
                            program.displayName = programJson.optString("programDisplayName");
                            program.startTime = programJson.optLong("programStartTime");
                            program.endTime = programJson.optLong("programEndTime");
                            scheduleItem.programs.add(program);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A day is added even when it has no programs, so its item can be empty.
                dayProgramItemList.add(scheduleItem.toOneDayProgramItem());
                scheduleWrapper.days.add(scheduleItem);
            }
            // An empty response does not overwrite an older cached schedule.
            if (scheduleWrapper.days.size() > 0) {
                owner.programCache.put(key, scheduleWrapper);
            }
        } else {
            message = ret.optString("message");
        }

        // Posted whenever the cache was not hit, so the result task clears the key's in-flight
        // entry.
        owner.mainHandler.post(new ProgramFetchResultTask(this, dayProgramItemList, message, status));
    }
}
