/*
 * Builds a channel record from one JSON object of a channel list.
 */
package com.ixrevan.living.sdk;

import org.json.JSONObject;

public class Channel2
{
  public String channelCode;
  public String displayName;
  public int displayNum;
  public int sort;
  public String picUrl;
  public boolean supportMove;
  public String currentProgramCode;
  public String currentProgramName;
  public int boundary;

  /**
   * Missing keys become "" for strings and 0 for ints, so an empty object yields empty codes and
   * supportMove false. supportMove is true only when isSupportMove is exactly 1, and a null json
   * throws.
   */
  public static final Channel2 fromJson(JSONObject json)
  {
    Channel2 channel = new Channel2();
    channel.channelCode = json.optString("channelCode");
    channel.displayName = json.optString("channelDisplayName");
    channel.displayNum = json.optInt("channelDisplayNum", 0);
    channel.sort = json.optInt("channelSort");
    channel.picUrl = json.optString("tvPicUrl");
    channel.supportMove = (json.optInt("isSupportMove") == 1);
    channel.boundary = json.optInt("boundary");
    channel.currentProgramCode = json.optString("currentProgramCode");
    channel.currentProgramName = json.optString("currentProgramDisplayName");
    return channel;
  }
}
