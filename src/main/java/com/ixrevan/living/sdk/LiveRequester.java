/*
 * Fetches live-TV data over HTTP on executor threads and hands the results back on the main
 * thread. It covers the category and channel list, a playback session for a channel or program,
 * and per-channel schedules, plus event reports that expect no answer. Each kind of fetch keeps an
 * in-flight marker: the requesting flag, pendingStreamRequest, or an entry in programRequests. A
 * repeat call while a fetch is in flight only swaps in the new listener, so the last listener
 * given gets the result. Results are cached for 30 minutes of elapsed realtime, and category and
 * stream cache hits are answered at once on the caller's thread.
 */
package com.ixrevan.living.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixrevan.living.sdk.api.interfaces.CategoryListener;
import com.ixrevan.living.sdk.api.interfaces.ProgramListener;
import com.ixrevan.living.sdk.api.model.CategoryItem;
import com.ixrevan.living.sdk.api.model.ChannelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRequester implements LiveApi {
    /**
     * True from the start of a category fetch until its result task runs on the main thread. While
     * it is set, requestCategories only replaces categoryListener.
     */
    public volatile boolean requesting = false;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Groups from successful category responses, keyed by category code. A later response with the
     * same code overwrites the entry.
     */
    public Map<String, ChannelGroup> categoryCache = new HashMap<>();
    public List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
    /**
     * elapsedRealtime of the last successful category response, and -1 until the first one.
     */
    public long categoriesTimestamp = -1;
    public CategoryListener categoryListener;
    /**
     * Schedules keyed by channelId + date. ProgramFetchTask writes an entry only when a response
     * has at least one day.
     */
    public Map<String, ScheduleWrapper> programCache = new HashMap<>();
    /**
     * Program loads in flight, keyed the same way. The result task removes the entry after calling
     * its listener.
     */
    public Map<String, CacheEntry<ProgramListener>> programRequests = new HashMap<>();
    /**
     * Session from the last successful stream fetch. StreamFetchTask sets it and clears it when a
     * fetch fails, and requestProgram reuses it for 30 minutes.
     */
    public PlaybackSession currentStream = null;
    /**
     * The one stream request waiting for a result. A request with another key replaces it, and
     * StreamResultTask then drops the older fetch's result.
     */
    public CacheEntry<StreamCallback> pendingStreamRequest;

    /**
     * Uses elapsedRealtime, so time in deep sleep counts and wall-clock changes have no effect.
     * The window is 30 × 60 × 1000 = 1,800,000 ms, so a timestamp from 29 minutes ago is valid and
     * one from 31 minutes ago is not.
     */
    public final boolean isCacheValid(long cacheTimestamp) {
        return SystemClock.elapsedRealtime() - cacheTimestamp < 30 * 60 * 1000L;
    }

    @Override
    public void requestCategories(CategoryListener listener) {
        // A second call during a fetch takes over the listener slot, so only the last listener is
        // told and the earlier one gets no callback.
        if (requesting) {
            LiveLog.debug("liveRequester", "requestCategory is requesting, return");
            this.categoryListener = listener;
            return;
        }

        // A cache hit answers synchronously, on the calling thread, with the shared list itself.
        if (categoryItems.size() > 0 && isCacheValid(categoriesTimestamp)) {
            LiveLog.debug("liveRequester", "requestCategory cache is validate");
            if (listener != null) {
                listener.onGetSuccess(categoryItems);
            }
            return;
        }

        LiveLog.debug("liveRequester", "requestCategory start");
        requesting = true;
        categoryListener = listener;
        // The executor runs the Thread object's run(), which calls the Runnable below; the Thread
        // itself is never started.
        ExecutorHolder.getExecutor().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBuilder builder = new RequestBuilder();
                String url = "http://liveapi.example/live/channel/epg";
                String body = builder.build();
                RequestContext.prepare();
                String resp = HttpPoster.post(url, body);
                JSONObject ret;
                // A body that is not JSON becomes {message: body, status: -1}, so the status check
                // below treats it like any other failed status.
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

                String message = "";
                final int status = ret.optInt("status", -1);
                // Only status 200 touches the cache; any other status leaves categoryItems and its
                // timestamp as they were.
                if (status == 200) {
                    // an expired cache is replaced, not appended to
                    final List<CategoryItem> newItems = new ArrayList<CategoryItem>();
                    JSONObject rdata = ret.optJSONObject("data");
                    JSONArray cats = rdata == null ? null : rdata.optJSONArray("categories");
                    // A missing data or categories field gives an empty list, which is then
                    // reported as a failure with the text "_200".
                    for (int index = 0; cats != null && index < cats.length(); index++) {
                        JSONObject jo = cats.optJSONObject(index);
                        final ChannelGroup group = new ChannelGroup();
                        group.groupCode = jo.optString("categoryCode");
                        group.groupName = jo.optString("categoryDisplayName");
                        group.groupSort = jo.optInt("categorySort");
                        JSONArray channels = jo.optJSONArray("channels");
                        if (channels != null) {
                            for (int chi = 0; chi < channels.length(); chi++) {
                                try {
                                    JSONObject chin = channels.getJSONObject(chi);
                                    Channel2 cinfo = Channel2.fromJson(chin);
                                    group.channels.put(cinfo.channelCode, cinfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        categoryCache.put(group.groupCode, group);
                        CategoryItem categoryItem = new CategoryItem();
                        categoryItem.id = group.groupCode;
                        categoryItem.name = group.groupName;
                        categoryItem.sort = group.groupSort;
                        // Each channel becomes a ChannelItem, with its fields copied one by one
                        // into the category's channelList.
                        for (Channel2 c2 : group.channels.values()) {
                            List<ChannelItem> channelList = categoryItem.channelList;
                            ChannelItem channelItem = new ChannelItem();
                            channelItem.id = c2.channelCode;
                            channelItem.name = c2.displayName;
                            channelItem.displayNum = c2.displayNum;
                            channelItem.sort = c2.sort;
                            channelItem.tvPicUrl = c2.picUrl;
                            channelItem.isSupportMove = c2.supportMove;
                            channelItem.currentProgramCode = c2.currentProgramCode;
                            channelItem.currentProgramDisplayName = c2.currentProgramName;
                            channelItem.boundary = c2.boundary;
                            channelList.add(channelItem);
                        }
                        newItems.add(categoryItem);
                    }
                    // Restarts the 30-minute window. An empty list still forces a refetch, because
                    // the cache check needs entries.
                    categoryItems = newItems;
                    categoriesTimestamp = SystemClock.elapsedRealtime();
                } else {
                    message = ret.optString("message");
                }

                final String finalMessage = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread. Calls made during the fetch may have swapped
                        // categoryListener by now.
                        requesting = false;
                        if (categoryListener == null) {
                            return;
                        }

                        // Success or failure is decided by the list, not the status: after a
                        // failed refresh, an earlier list that still has entries is delivered as
                        // success. With nothing cached, the failure text is message + "_" +
                        // status, e.g. "timeout_-1".
                        if (categoryItems.size() > 0) {
                            categoryListener.onGetSuccess(categoryItems);
                        } else {
                            categoryListener.onGetFailed(finalMessage + "_" + status);
                        }
                    }
                });
            }
        }, "liveRequester"));
    }

    @Override
    public void requestProgram(ProgramKey programKey, StreamCallback listener) {
        String requestId = programKey.getKey();
        // The same key is already in flight: the new callback replaces the old one, which gets no
        // answer.
        if (pendingStreamRequest != null && TextUtils.equals(pendingStreamRequest.key, requestId)) {
            this.pendingStreamRequest.value = listener;
            return;
        }

        // Reuses the last session when the channel matches, the program matches, and the session
        // was fetched within 30 minutes. Two empty program ids count as a match, e.g. "" and null.
        // The callback then runs synchronously on the caller's thread.
        if (currentStream != null && TextUtils.equals(currentStream.channelCode, programKey.channelId)) {
            if ((TextUtils.isEmpty(currentStream.programCode) && TextUtils.isEmpty(programKey.programId))
                    || TextUtils.equals(currentStream.programCode, programKey.programId)) {
                if (isCacheValid(currentStream.resumeTime)) {
                    if (listener != null) {
                        listener.onStreamReady(currentStream, requestId);
                    }
                    return;
                }
            }
        }

        // Any earlier pending request with another key is replaced here, so only this key's result
        // is delivered.
        pendingStreamRequest = new CacheEntry<>(requestId, listener);
        ExecutorHolder.getExecutor().execute(new Thread(new StreamFetchTask(this, programKey, requestId), "liveRequester"));
    }

    @Override
    public void loadPrograms(String channelId, String date, ProgramListener listener) {
        // Plain concatenation, e.g. "cctv1" + "20200520" gives "cctv120200520".
        String key = channelId + date;
        // A load for the same channel and date is in flight: replace its listener and skip a
        // second fetch.
        CacheEntry<ProgramListener> pRequest = programRequests.get(key);
        if (pRequest != null) {
            LiveLog.debug("liveRequester", "requestPrograms is requesting, return, key" + key);
            pRequest.value = listener;
            return;
        }

        // Registered before the task starts, so the result task can find the listener by key.
        programRequests.put(key, new CacheEntry<>(key, listener));
        ExecutorHolder.getExecutor().execute(new Thread(new ProgramFetchTask(this, key, channelId, date), "liveRequester"));
    }

    @Override
    public void reportEvent(final String eventId, final String eventNetStatus, final String eventBusinessStatus, final String eventMassage) {
        // The response of the report post is ignored, and no callback is made.
        ExecutorHolder.getExecutor().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                EventRequestBuilder builder = new EventRequestBuilder();
                builder.put("eventId", eventId);
                builder.put("eventNetStatus", eventNetStatus);
                builder.put("eventBusinessStatus", eventBusinessStatus);
                builder.put("eventMassage", eventMassage);
                HttpPoster.post("http://liveapi.example/statistics/report", builder.build());
            }
        }, "liveRequester"));

    }

    /**
     * Pairs a request key with the listener that should get its result. value is reassigned when a
     * duplicate request arrives.
     */
    public class CacheEntry<T> {
        public String key;
        public T value;

        public CacheEntry(String key, T value) {
            this.key = key;
            this.value = value;
        }
    }
}
