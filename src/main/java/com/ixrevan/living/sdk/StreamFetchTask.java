/*
 * Fetches a playback session on a worker thread, either for a channel or for one program on it.
 * The response is parsed into a PlaybackSession, which becomes the owner's currentStream on
 * success. The outcome goes to the main thread as a StreamResultTask tagged with the request key.
 */
package com.ixrevan.living.sdk;

import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamFetchTask implements Runnable {
    public final LiveRequester owner;
    public final ProgramKey programKey;
    public final String cacheKey;

    public StreamFetchTask(LiveRequester owner, ProgramKey programKey, String cacheKey) {
        this.owner = owner;
        this.programKey = programKey;
        this.cacheKey = cacheKey;
    }

    @Override
    public void run() {
        RequestBuilder builder = new RequestBuilder();
        builder.put("channelCode", programKey.channelId);
        // The program code is sent, and the program endpoint used, only when programId is
        // non-empty. Otherwise the channel endpoint gets the channel code alone.
        if (!TextUtils.isEmpty(programKey.programId)) {
            builder.put("programCode", programKey.programId);
        }

        String stream_url = "http://liveapi.example/live/program/stream";
        String programCode = programKey.programId;
        if (TextUtils.isEmpty(programCode)) {
            stream_url = "http://liveapi.example/live/channel/stream";
        }

        String body = builder.build();
        RequestContext.prepare();
        String resp = HttpPoster.post(stream_url, body);
        JSONObject ret;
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
        int status = ret.optInt("status", -1);
        PlaybackSession playbackSession = null;
        if (status == 200) {
            JSONObject data = ret.optJSONObject("data");
            // A 200 response without data still builds a session, with every field at its default.
            // The URL check below then turns it into a failure.
            if (data == null) data = new JSONObject();
            playbackSession = new PlaybackSession();
            // Taken from the top level of the response, not from data.
            playbackSession.accumulatedTime = ret.optLong("systemTimestamp");
            playbackSession.channelCode = data.optString("channelCode");
            playbackSession.programCode = data.optString("programCode");
            playbackSession.programLiveStreamUrl = data.optString("programLiveStreamUri");
            playbackSession.programBackStreamUrl = data.optString("programBackStreamUri");
            playbackSession.channelLiveStreamUrl = data.optString("channelLiveStreamUri");
            playbackSession.channelMoveStreamUrl = data.optString("channelMoveStreamUri");
            playbackSession.startTime = data.optLong("programStartTime");
            playbackSession.endTime = data.optLong("programEndTime");
            // Marks when the session was fetched; requestProgram reuses the session while
            // isCacheValid holds for this time.
            playbackSession.resumeTime = SystemClock.elapsedRealtime();

            // A session needs at least one of the four URLs. With none, status becomes -2 and the
            // error text names the key, e.g. "failed to get play data, <key>_-2".
            if (TextUtils.isEmpty(playbackSession.programLiveStreamUrl)
                    && TextUtils.isEmpty(playbackSession.programBackStreamUrl)
                    && TextUtils.isEmpty(playbackSession.channelLiveStreamUrl)
                    && TextUtils.isEmpty(playbackSession.channelMoveStreamUrl)) {
                status = -2;
                message = "failed to get play data, " + programKey.toString();
            }
        } else {
            message = ret.optString("message");
        }

        boolean isSucc = status == 200;
        String err = message + "_" + status;
        // Set from the worker thread before posting. A failure clears the reused session, so the
        // next request fetches again.
        owner.currentStream = isSucc ? playbackSession : null;
        owner.mainHandler.post(new StreamResultTask(this, isSucc, playbackSession, err));
    }
}
