package com.ixrevan.living.sdk;

import com.ixrevan.living.sdk.api.interfaces.CategoryListener;
import com.ixrevan.living.sdk.api.interfaces.ProgramListener;

/**
 * Entry points for live data. Results arrive through the given listeners and callbacks, not
 * through return values.
 */
public abstract interface LiveApi
{
  public abstract void requestPlayUrl(String channelCode, String programCode, String deviceId, String extraArgs);
  
  public abstract void setCategoryListener(CategoryListener categoryListener);
  
  public abstract void loadPrograms(String key, String programCode, ProgramListener programListener);
  
  public abstract void requestProgram(ProgramKey programKey, StreamCallback streamCallback);
}
