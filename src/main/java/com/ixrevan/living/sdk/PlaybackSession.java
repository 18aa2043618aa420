/*
 * Holds the stream URLs and play-time bookkeeping for one playback. signUrl appends a time-limited
 * auth_key to a stream URL.
 */
package com.ixrevan.living.sdk;

import android.os.SystemClock;

import com.ixrevan.living.sdk.api.LiveSdkTool;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaybackSession
{
  public String channelCode;
  public String programCode;
  public String programBackStreamUrl;
  public String programLiveStreamUrl;
  public String channelLiveStreamUrl;
  public String channelMoveStreamUrl;
  /**
   * getPlayedTime subtracts resumeTime from SystemClock.elapsedRealtime, so resumeTime must be
   * read from that clock.
   */
  public long accumulatedTime;
  public long resumeTime;
  public long endTime;
  public long startTime;

  public static String signUrl(String originalUrl, long startTime)
  {
    long liveEndTime = startTime / 1000L + 172800L;
    Pattern p = Pattern.compile("^(http://|https://)?([^/?]+)(/[^?]*)?(\\\\?.*)?$");
    Matcher m = p.matcher(originalUrl);
    String protocol = "";
    String host = "";
    String path = "";
    String params = "";
    if (m.find())
    {
      String group1 = m.group(1);
      protocol = group1 == null ? "http://" : m.group(1);
      String group2 = m.group(2);
      host = group2 == null ? "" : m.group(2);
      String group3 = m.group(3);
      path = group3 == null ? "/" : m.group(3);
      String group4 = m.group(4);
      params = group4 == null ? "" : m.group(4);
    }
    else
    {
      System.out.println("NO MATCH");
    }
    String rand = UUID.randomUUID().toString().replace("-", "");
    String str1 = String.format("%s-%s-%s-%s-", new Object[] { path,
      Long.valueOf(liveEndTime), rand, "0" });
    String str2 = LiveSdkTool.getSign(str1);
    String auth_key = String.format("%s-%s-%s-%s", new Object[] {
      Long.valueOf(liveEndTime), rand, "0", str2 });
    if (params.isEmpty()) {
      originalUrl = String.format("%s%s%s%s?auth_key=%s", new Object[] {
        protocol, host, path, params, auth_key });
    } else {
      originalUrl = String.format("%s%s%s%s&auth_key=%s", new Object[] {
        protocol, host, path, params, auth_key });
    }
    return originalUrl;
  }

  public long getPlayedTime()
  {
    long delta = 0L;
    // The server time of the response plus the local time since it came. A resumeTime of 0 or
    // less adds no delta. elapsedRealtime is monotonic, so clock changes do not affect the delta.
    if (this.resumeTime > 0L) {
      delta = SystemClock.elapsedRealtime() - this.resumeTime;
      LiveLog.debug("play--", "time delta=" + delta);
    }
    return this.accumulatedTime + delta;
  }
}
