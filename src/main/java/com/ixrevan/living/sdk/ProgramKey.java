/*
 * Identifies one program by channel id and program id.
 */
package com.ixrevan.living.sdk;

import android.text.TextUtils;

public class ProgramKey
{
  public String channelId;
  public String programId;
  public String cachedKey;

  public ProgramKey(String channelId, String programId)
  {
    this.channelId = channelId;
    this.programId = programId;
  }

  /**
   * Concatenates channelId and programId on first use and caches the result, so later changes to
   * either id are not reflected. A null id contributes "null": "c1" and null give "c1null".
   */
  public String getKey() {
    if (TextUtils.isEmpty(this.cachedKey)) {
      this.cachedKey = (this.channelId + this.programId);
    }
    return this.cachedKey;
  }

  public String toString()
  {
    StringBuilder b = new StringBuilder("channelId=");
    b.append(this.channelId).append(", programId=").append(this.programId);
    return b.toString();
  }
}
